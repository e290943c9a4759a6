package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the remove emergency contact reply: the status or the error text.
 */
public class RemoveECResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error_desc")
    private String errorDesc;

    public String getStatus() {
        return status;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
