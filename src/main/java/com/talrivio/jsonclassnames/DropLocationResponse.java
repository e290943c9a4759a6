/*
 * Holds the update-drop-area reply as Gson fills it: the top-level status and a nested
 * response_data object. The text to show is read in two steps, getResponseData() and then
 * getStatusMessage().
 */
package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the update-drop-area reply: the status and the message to show.
 */
public class DropLocationResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("response_data")
    private ResponseData responseData;

    public String getStatus() {
        return status;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * When the reply lacks response_data, Gson leaves the field null, so a caller checks
     * getResponseData() before reading the message.
     */
    public static class ResponseData {
        @Expose
        @SerializedName("status_message")
        private String statusMessage;

        public String getStatusMessage() {
            return statusMessage;
        }
    }
}
