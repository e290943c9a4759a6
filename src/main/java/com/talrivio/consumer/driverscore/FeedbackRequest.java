/*
 * Everything FeedbackDialog shows and submits: title, message, hint, right button text and trip
 * details fill the form. The footer becomes the booking id of the submitted feedback.
 */
package com.talrivio.consumer.driverscore;

import java.util.List;

public class FeedbackRequest {

    /**
     * The title of the form
     */
    String title;

    /**
     * Message which will be displayed in the form
     */
    String message;

    /**
     * Subtitle for the form.
     */
    String subtitle;

    /**
     * Hint text for the text area.
     */
    String hint;

    /**
     * Text of the right button
     */
    String rightButtonText;

    /**
     * -1 stands for no rating until setRating is called.
     */
    int rating = -1;

    /**
     * Trip items offered as options.
     */
    List<TripItem> options;

    /**
     * FeedbackDialog.submit sends this value as the booking id.
     */
    String footer;

    /**
     * The comment saved with the feedback, shown again in the text area.
     */
    String comment;

    public TripDetails getTrip() {
        return trip;
    }

    public void setTrip(TripDetails trip) {
        this.trip = trip;
    }

    /**
     * Source of the booking id, pickup date and time, areas, fare, driver and vehicle number that
     * FeedbackDialog shows.
     */
    private TripDetails trip;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public List<TripItem> getOptions() {
        return options;
    }

    public void setOptions(List<TripItem> options) {
        this.options = options;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
