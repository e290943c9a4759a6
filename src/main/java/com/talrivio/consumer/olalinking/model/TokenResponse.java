/*
 * Gson envelope for a token reply: a status string beside a response_data object mapped to
 * TokenData, both left null if the JSON lacks them.
 */
package com.talrivio.consumer.olalinking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("response_data")
    private TokenData responseData;

    public String getStatus() {
        return status;
    }

    public TokenData getResponseData() {
        return responseData;
    }

}
