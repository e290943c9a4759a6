/*
 * Gson model holding two boxed flags for whether a user and an email already exist; either getter
 * returns null when its key is absent from the JSON.
 */
package com.talrivio.consumer.olalinking.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountStatus {

    @Expose
    @SerializedName("user_exists")
    private Boolean userExists;

    @Expose
    @SerializedName("email_exists")
    private Boolean emailExists;

    public Boolean getUserExists() {
        return userExists;
    }

    public Boolean getEmailExists() {
        return emailExists;
    }
}
