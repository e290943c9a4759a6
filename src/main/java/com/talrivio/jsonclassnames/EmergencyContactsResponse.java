/*
 * Holds the contacts reply as Gson fills it: the status, and a response_data object that wraps the
 * list of EmergencyContact entries. The list is reached through getResponseData() and then
 * getEmergencyContacts().
 */
package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for the contacts reply: the status and the user's emergency contacts.
 */
public class EmergencyContactsResponse {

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

    public static class ResponseData {
        @Expose
        @SerializedName("emergency_contacts")
        private ArrayList<EmergencyContact> emergencyContacts;

        /**
         * Returns the stored list itself, so a caller that edits it changes this object. The list
         * is null, not empty, when the key is absent.
         */
        public ArrayList<EmergencyContact> getEmergencyContacts() {
            return emergencyContacts;
        }
    }
}
