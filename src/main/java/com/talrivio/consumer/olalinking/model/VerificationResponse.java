/*
 * Gson envelope for a verification reply: a status string plus a response_data object whose only
 * field is a boxed verification_id.
 */
package com.talrivio.consumer.olalinking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerificationResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("response_data")
    private VerificationData responseData;

    public String getStatus() {
        return status;
    }

    public VerificationData getResponseData() {
        return responseData;
    }

    /**
     * Static so Gson can build it without an outer instance; verificationId stays null when the
     * key is missing, so unboxing it needs a null check.
     */
    public static class VerificationData {

        @Expose
        @SerializedName("verification_id")
        private Integer verificationId;

        public Integer getVerificationId() {
            return verificationId;
        }

    }
}
