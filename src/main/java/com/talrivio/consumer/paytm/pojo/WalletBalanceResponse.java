/*
 * Holds the parsed wallet balance reply, which Gson fills by reflection. Callers get only getters,
 * so they read the fields but cannot set them. The nested static classes follow the JSON nesting:
 * status and message sit at the top level, and the response_data object holds two lists, one of
 * the app's own wallets and one of partner wallets. Every field carries @Expose, so a Gson built
 * to skip unexposed fields still fills them.
 */
package com.talrivio.consumer.paytm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the wallet balance reply: the own credits wallets and the partner wallets.
 */
public class WalletBalanceResponse {

    @Expose
    private String status;
    @Expose
    private String message;
    @Expose
    @SerializedName("response_data")
    private ResponseData responseData;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * Gson leaves either list null when its key is absent from the reply, so callers must check
     * for null before iterating.
     */
    public static class ResponseData {
        @Expose
        private List<TfsWallet> tfsWallet;
        @Expose
        private List<PartnerWallet> partnerWallet;

        public List<TfsWallet> getTfsWallet() {
            return tfsWallet;
        }

        public List<PartnerWallet> getPartnerWallet() {
            return partnerWallet;
        }
    }

    public static class TfsWallet {
        @Expose
        private String walletId;
        /**
         * The balance is boxed, so a missing balance stays null instead of turning into 0.0.
         */
        @Expose
        private Double balance;

        public String getWalletId() {
            return walletId;
        }

        public Double getBalance() {
            return balance;
        }
    }

    public static class PartnerWallet {
        @Expose
        private String partnerIdentifier;
        /**
         * Comes from the reply per partner wallet and sits next to that partner's balance.
         */
        @Expose
        private String errorCode;
        @Expose
        private Double balance;

        public String getPartnerIdentifier() {
            return partnerIdentifier;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public Double getBalance() {
            return balance;
        }
    }
}
