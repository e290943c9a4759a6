/*
 * Maps one entry of the emergency_contacts array onto four fields that Gson fills by their JSON
 * names. Every field stays text, the id and the auto-share flag included.
 */
package com.talrivio.jsonclassnames;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One emergency contact of the contacts reply; auto-share comes as the text "true" or "false".
 */
public class EmergencyContact {

    @Expose
    @SerializedName("emergency_id")
    private String emergencyId;
    @Expose
    @SerializedName("emergency_name")
    private String emergencyName;
    @Expose
    @SerializedName("emergency_phone")
    private String emergencyPhone;
    /**
     * Kept as a String rather than a boolean, so turning "true" or "false" into a flag is left to
     * the caller. A missing key leaves null.
     */
    @Expose
    @SerializedName("enable_auto_share")
    private String enableAutoShare;

    public String getEmergencyId() {
        return emergencyId;
    }

    public String getEmergencyName() {
        return emergencyName;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public String getEnableAutoShare() {
        return enableAutoShare;
    }
}
