package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the add/update emergency contact reply: the status, the saved contact's id, or
 * the error text.
 */
public class UpdateECResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("error_desc")
    private String errorDesc;
    @Expose
    @SerializedName("response_data")
    private ResponseData responseData;

    public String getStatus() {
        return status;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public static class ResponseData {
        @Expose
        @SerializedName("emergency_id")
        private String emergencyId;

        public String getEmergencyId() {
            return emergencyId;
        }
    }
}
