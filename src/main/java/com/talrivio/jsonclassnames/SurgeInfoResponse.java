package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the surge-info reply: the status and the data object, which nothing reads further.
 */
public class SurgeInfoResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("response_data")
    private Object responseData;

    public String getStatus() {
        return status;
    }

    public Object getResponseData() {
        return responseData;
    }
}
