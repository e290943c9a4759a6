/*
 * Gson fills these fields from the JSON keys id and reason. @Expose keeps them included when Gson
 * is set to read only exposed fields.
 */
package com.talrivio.consumer.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the stored FEEDBACK_REASONS_WITH_IDS array.
 */
public class FeedBackReason {
    @Expose
    @SerializedName("id")
    int id;

    @Expose
    @SerializedName("reason")
    String reasonString;

    public int getId() {
        return id;
    }

    public String getReasonString() {
        return reasonString;
    }
}
