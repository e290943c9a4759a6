/*
 * Feedback fields that Gson reads and writes under their annotated JSON names: comment, additional
 * comment, reason texts and an integer rating. The reasonIds list has no annotation, so Gson uses
 * its field name.
 */
package com.talrivio.consumer.driverscore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Feedback {

    @SerializedName("comment")
    String comment;

    @SerializedName("additional_comment")
    String additionalComment;

    @SerializedName("reasons")
    List<String> reasons;
    
    @SerializedName("rating")
    int rating;

    List<Integer> reasonIds;

    public List<Integer> getReasonIds() {
        return reasonIds;
    }

    public void setReasonIds(List<Integer> reasonIds) {
        this.reasonIds = reasonIds;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAdditionalComment() {
        return additionalComment;
    }

    public void setAdditionalComment(String additionalComment) {
        this.additionalComment = additionalComment;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReasons(List<String> reasons) {
        this.reasons = reasons;
    }

    public List<String> getReasons() {
        return reasons;
    }

    @Override
    public String toString() {
        // Log text with a literal "null" when there are no reasons; reasonIds is left out.
        return "::Feedback::" +
                "::Comment::"+ comment +
                "::additional comment::" + additionalComment +
                "::rating::" +rating +
                "::Feedback reason::" + (reasons != null ? reasons.toString() : "null");
    }
}
