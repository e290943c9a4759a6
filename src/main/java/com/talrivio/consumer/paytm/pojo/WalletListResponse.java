/*
 * Models a JSON reply, filled by Gson, that reports whether wallets exist, both overall and for
 * each partner. A status, a message and a logout flag sit beside response_data, whose list holds
 * one PartnerWalletExistenceStatu per partner identifier. These classes offer getters and setters
 * only, with no chaining methods.
 */
package com.talrivio.consumer.paytm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WalletListResponse {

    @Expose
    private String status;
    @Expose
    @SerializedName("response_data")
    private ResponseData responseData;

    @Expose
    private String message;

    /**
     * Primitive boolean, so an absent key reads as false.
     */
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
         * A boxed Boolean has three states: true, false, or null when the reply leaves it out.
         * Unboxing null in an if test throws NullPointerException.
         */
        @Expose
        private Boolean walletExist;
        /**
         * Starts empty, so an absent key leaves an empty list rather than null, because Gson
         * builds the object through its implicit no-argument constructor. An explicit JSON null
         * still replaces it with null.
         */
        @Expose
        private List<PartnerWalletExistenceStatu> partnerWalletExistenceStatus = new ArrayList<>();

        public Boolean getWalletExist() {
            return walletExist;
        }

        public void setWalletExist(Boolean walletExist) {
            this.walletExist = walletExist;
        }

        public List<PartnerWalletExistenceStatu> getPartnerWalletExistenceStatus() {
            return partnerWalletExistenceStatus;
        }

        public void setPartnerWalletExistenceStatus(List<PartnerWalletExistenceStatu> partnerWalletExistenceStatus) {
            this.partnerWalletExistenceStatus = partnerWalletExistenceStatus;
        }

    }

    public static class PartnerWalletExistenceStatu {

        @Expose
        private String partnerIdentifier;
        @Expose
        private Boolean walletExist;

        public String getPartnerIdentifier() {
            return partnerIdentifier;
        }

        public void setPartnerIdentifier(String partnerIdentifier) {
            this.partnerIdentifier = partnerIdentifier;
        }

        public Boolean getWalletExist() {
            return walletExist;
        }

        public void setWalletExist(Boolean walletExist) {
            this.walletExist = walletExist;
        }

    }
}
