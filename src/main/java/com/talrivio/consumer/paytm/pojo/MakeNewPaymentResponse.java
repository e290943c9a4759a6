/*
 * Models the JSON reply to a request that starts a payment, for Gson to fill: a status, a message,
 * a logout flag and response_data, which carries a redirection URL, a partner name and a Payload
 * of request parameters. Every field has a plain getter and setter, and every field except logout
 * also has a with-method that sets it and returns the same object, so calls chain as in new
 * Payload().withMID(a).withORDERID(b). When Gson is built to require @Expose, only marked fields
 * are read or written.
 */
package com.talrivio.consumer.paytm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MakeNewPaymentResponse {

    @Expose
    private String status;
    @Expose
    @SerializedName("response_data")
    private ResponseData responseData;
    @Expose
    private String message;


    /**
     * Primitive, so a reply without this key reads as false rather than null. Unlike the other
     * fields, it has no with-method.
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

    /**
     * Sets the field and returns this same instance rather than a copy, so calls can be chained;
     * the setter and the with-method write the same field.
     */
    public MakeNewPaymentResponse withStatus(String status) {
        this.status = status;
        return this;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    public MakeNewPaymentResponse withResponseData(ResponseData responseData) {
        this.responseData = responseData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MakeNewPaymentResponse withMessage(String message) {
        this.message = message;
        return this;
    }


    public static class ResponseData {

        @Expose
        private String redirectionURL;
        @Expose
        private String partnerName;
        /**
         * Null when the reply has no payload key.
         */
        @Expose
        private Payload payload;

        public String getRedirectionURL() {
            return redirectionURL;
        }

        public void setRedirectionURL(String redirectionURL) {
            this.redirectionURL = redirectionURL;
        }

        /**
         * The with-methods here return this ResponseData, not the outer response.
         */
        public ResponseData withRedirectionURL(String redirectionURL) {
            this.redirectionURL = redirectionURL;
            return this;
        }

        public String getPartnerName() {
            return partnerName;
        }

        public void setPartnerName(String partnerName) {
            this.partnerName = partnerName;
        }

        public ResponseData withPartnerName(String partnerName) {
            this.partnerName = partnerName;
            return this;
        }

        public Payload getPayload() {
            return payload;
        }

        public void setPayload(Payload payload) {
            this.payload = payload;
        }

        public ResponseData withPayload(Payload payload) {
            this.payload = payload;
            return this;
        }

    }


    public static class Payload {

        @Expose
        @SerializedName("CALLBACK_URL")
        private String CALLBACKURL;
        @Expose
        @SerializedName("CUST_ID")
        private String CUSTID;
        @Expose
        private String CHECKSUMHASH;
        @Expose
        private String THEME;
        @Expose
        private String MID;
        @Expose
        @SerializedName("MOBILE_NO")
        private String MOBILENO;
        @Expose
        @SerializedName("CHANNEL_ID")
        private String CHANNELID;
        @Expose
        private String EMAIL;
        @Expose
        @SerializedName("SSO_TOKEN")
        private String SSOTOKEN;
        @Expose
        private String WEBSITE;
        /**
         * A boxed Integer, so a missing amount stays null. A fractional value such as 10.5 makes
         * Gson's parse fail instead of being rounded.
         */
        @Expose
        @SerializedName("TXN_AMOUNT")
        private Integer TXNAMOUNT;
        @Expose
        @SerializedName("ORDER_ID")
        private String ORDERID;
        @Expose
        @SerializedName("INDUSTRY_TYPE_ID")
        private String INDUSTRYTYPEID;
        @Expose
        @SerializedName("REQUEST_TYPE")
        private String REQUESTTYPE;

        /**
         * The accessors keep the upper-case field spelling, as in getREQUESTTYPE and
         * withREQUESTTYPE; the with-forms set the field and return this Payload for chaining.
         */
        public String getREQUESTTYPE() {
            return REQUESTTYPE;
        }

        public void setREQUESTTYPE(String REQUESTTYPE) {
            this.REQUESTTYPE = REQUESTTYPE;
        }

        public Payload withREQUESTTYPE(String REQUESTTYPE) {
            this.REQUESTTYPE = REQUESTTYPE;
            return this;
        }

        public String getCUSTID() {
            return CUSTID;
        }

        public void setCUSTID(String CUSTID) {
            this.CUSTID = CUSTID;
        }

        public Payload withCUSTID(String CUSTID) {
            this.CUSTID = CUSTID;
            return this;
        }

        public String getEMAIL() {
            return EMAIL;
        }

        public void setEMAIL(String EMAIL) {
            this.EMAIL = EMAIL;
        }

        public Payload withEMAIL(String EMAIL) {
            this.EMAIL = EMAIL;
            return this;
        }

        public String getMOBILENO() {
            return MOBILENO;
        }

        public void setMOBILENO(String MOBILENO) {
            this.MOBILENO = MOBILENO;
        }

        public Payload withMOBILENO(String MOBILENO) {
            this.MOBILENO = MOBILENO;
            return this;
        }

        public String getMID() {
            return MID;
        }

        public void setMID(String MID) {
            this.MID = MID;
        }

        public Payload withMID(String MID) {
            this.MID = MID;
            return this;
        }

        public String getORDERID() {
            return ORDERID;
        }

        public void setORDERID(String ORDERID) {
            this.ORDERID = ORDERID;
        }

        public Payload withORDERID(String ORDERID) {
            this.ORDERID = ORDERID;
            return this;
        }

        /**
         * Returns null when TXN_AMOUNT was absent, and unboxing that null to an int throws
         * NullPointerException.
         */
        public Integer getTXNAMOUNT() {
            return TXNAMOUNT;
        }

        public void setTXNAMOUNT(Integer TXNAMOUNT) {
            this.TXNAMOUNT = TXNAMOUNT;
        }

        public Payload withTXNAMOUNT(Integer TXNAMOUNT) {
            this.TXNAMOUNT = TXNAMOUNT;
            return this;
        }

        public String getCHANNELID() {
            return CHANNELID;
        }

        public void setCHANNELID(String CHANNELID) {
            this.CHANNELID = CHANNELID;
        }

        public Payload withCHANNELID(String CHANNELID) {
            this.CHANNELID = CHANNELID;
            return this;
        }

        public String getINDUSTRYTYPEID() {
            return INDUSTRYTYPEID;
        }

        public void setINDUSTRYTYPEID(String INDUSTRYTYPEID) {
            this.INDUSTRYTYPEID = INDUSTRYTYPEID;
        }

        public Payload withINDUSTRYTYPEID(String INDUSTRYTYPEID) {
            this.INDUSTRYTYPEID = INDUSTRYTYPEID;
            return this;
        }

        public String getWEBSITE() {
            return WEBSITE;
        }

        public void setWEBSITE(String WEBSITE) {
            this.WEBSITE = WEBSITE;
        }

        public Payload withWEBSITE(String WEBSITE) {
            this.WEBSITE = WEBSITE;
            return this;
        }

        public String getTHEME() {
            return THEME;
        }

        public void setTHEME(String THEME) {
            this.THEME = THEME;
        }

        public Payload withTHEME(String THEME) {
            this.THEME = THEME;
            return this;
        }

        /**
         * Reads the value that came from the CALLBACK_URL key; the getter is named after the
         * field, not the key.
         */
        public String getCALLBACKURL() {
            return CALLBACKURL;
        }

        public void setCALLBACKURL(String CALLBACKURL) {
            this.CALLBACKURL = CALLBACKURL;
        }

        public Payload withCALLBACKURL(String CALLBACKURL) {
            this.CALLBACKURL = CALLBACKURL;
            return this;
        }

        public String getSSOTOKEN() {
            return SSOTOKEN;
        }

        public void setSSOTOKEN(String SSOTOKEN) {
            this.SSOTOKEN = SSOTOKEN;
        }

        public Payload withSSOTOKEN(String SSOTOKEN) {
            this.SSOTOKEN = SSOTOKEN;
            return this;
        }

        public String getCHECKSUMHASH() {
            return CHECKSUMHASH;
        }

        public void setCHECKSUMHASH(String CHECKSUMHASH) {
            this.CHECKSUMHASH = CHECKSUMHASH;
        }

        public Payload withCHECKSUMHASH(String CHECKSUMHASH) {
            this.CHECKSUMHASH = CHECKSUMHASH;
            return this;
        }


    }
}
