/*
 * Gson model for the response_data part of a token reply, carrying a token string and a text
 * string, each null when absent.
 */
package com.talrivio.consumer.olalinking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenData {

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("text")
    private String text;

    public String getToken() {
        return token;
    }



    public String getText() {
        return text;
    }


}
