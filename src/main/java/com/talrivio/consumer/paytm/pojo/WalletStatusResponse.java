/*
 * Models a JSON reply about the state of a wallet token, for Gson to fill. Beside a status, a
 * message and a logout flag, response_data holds flags for a footer message and for token expiry,
 * plus two expiry figures. Only getters and setters exist; nothing here computes or checks the
 * values.
 */
package com.talrivio.consumer.paytm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WalletStatusResponse {

    @Expose
    private String status;
    @Expose
    @SerializedName("response_data")
    private ResponseData responseData;
    @Expose
    private String message;

    @Expose
    private boolean logout;

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class ResponseData {

        /**
         * Defaults to false, so when the key is absent the getter returns false instead of null.
         * An explicit JSON null still sets it to null.
         */
        @Expose
        private Boolean showMessageFooter = false;
        @Expose
        private Boolean tokenExpired = false;
        /**
         * The boxed Double and Long stay null when absent. A whole number such as 3600 reads fine
         * into the Double, while a fractional number in numberOfDaysToExpire fails to parse.
         */
        @Expose
        private Double expiryTimeOfToken;
        @Expose
        private Long numberOfDaysToExpire;

        public Double getExpiryTimeOfToken() {
            return expiryTimeOfToken;
        }

        public void setExpiryTimeOfToken(Double expiryTimeOfToken) {
            this.expiryTimeOfToken = expiryTimeOfToken;
        }

        public Long getNumberOfDaysToExpire() {
            return numberOfDaysToExpire;
        }

        public void setNumberOfDaysToExpire(Long numberOfDaysToExpire) {
            this.numberOfDaysToExpire = numberOfDaysToExpire;
        }

        public Boolean getShowMessageFooter() {
            return showMessageFooter;
        }

        public void setShowMessageFooter(Boolean showMessageFooter) {
            this.showMessageFooter = showMessageFooter;
        }

        public Boolean getTokenExpired() {
            return tokenExpired;
        }

        public void setTokenExpired(Boolean tokenExpired) {
            this.tokenExpired = tokenExpired;
        }

    }
}
