/*
 * Gson wrapper whose response_data object maps to an AccountStatus; getResponseData returns null
 * when that key is missing.
 */
package com.talrivio.consumer.olalinking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExistenceResponse {

    @Expose
    @SerializedName("response_data")
    private AccountStatus responseData;

    public AccountStatus getResponseData() {
        return responseData;
    }
}
