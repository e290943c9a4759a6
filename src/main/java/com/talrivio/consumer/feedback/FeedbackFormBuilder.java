/*
 * Decides from SharedPreferences whether to ask the user for driver feedback, and builds the
 * dialog and fragment shown for it. The usual order is: shouldShowFeedback reads the stored
 * last-trip JSON and checks the driver-score flag, buildTripRatingForm makes the rating dialog,
 * and if shouldAskReasons holds, buildFeedbackForm lists the stored reasons. The FeedbackRequest
 * used here is the driverscore view-data class, not the network request class of the same name.
 * JSON errors in the stored trip data reach the caller as JSONException.
 */
package com.talrivio.consumer.feedback;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.BookingFeedback;
import com.talrivio.consumer.driverscore.Feedback;
import com.talrivio.consumer.driverscore.FeedbackDialog;
import com.talrivio.consumer.driverscore.FeedbackRequest;
import com.talrivio.consumer.driverscore.ReferralFeedbackFragment;
import com.talrivio.consumer.driverscore.TripDetails;
import com.talrivio.consumer.driverscore.TripItem;
import com.talrivio.consumer.model.common.FeedBackReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds driver feedback forms from stored trip and feedback data.
 */
public class FeedbackFormBuilder {

    /**
     * Gson maps the JSON fields onto BookingFeedback by name. For an empty string, Gson returns
     * null.
     */
    public BookingFeedback parseFeedbackDetails(String json) {

        Gson gson = new Gson();

        BookingFeedback bookingFeedback = gson.fromJson(json, BookingFeedback.class);

        return bookingFeedback;
    }


    public boolean isDriverScoreEnabled(SharedPreferences preferences) {

        // Both conditions must hold. The driver-score flag is stored as a string and parsed with
        // Boolean.parseBoolean, so only "true", in any letter case, turns it on, and a missing key
        // falls back to "false".
        boolean isLoggedIn = preferences.getBoolean("loggedin", false);
        boolean feedbackEnabled = Boolean.parseBoolean(preferences.getString("DRIVER_SCORE_ENABLED_v3", String.valueOf(false)));

        return isLoggedIn && feedbackEnabled;
    }

    public boolean shouldShowFeedback(SharedPreferences preferences) throws JSONException {

        // A null result means there is no stored trip. A result with showFeedback false means the
        // trip asks for no feedback. Both give false.
        TripDetails tripDetails = getLastTripFeedback(preferences);

        boolean shouldShowRide = tripDetails != null && tripDetails.showFeedback;

        boolean shouldShowFeedback = false;

        if (shouldShowRide) {
            shouldShowFeedback = isDriverScoreEnabled(preferences);
        }

        return shouldShowFeedback;
    }


    public boolean shouldAskReasons(Feedback feedback, SharedPreferences preferences) {

        // Only checks that stored reasons exist. An empty stored array still counts as having
        // reasons.
        boolean hasReasons = getFeedbackReasons(preferences) != null;

        boolean askReasons = false;

        if (hasReasons) {
            assert feedback != null;
            // Ratings of 2 or lower ask for reasons. For example, a rating of 2 gives true and a
            // rating of 3 gives false.
            if (feedback.getRating() <= 2) {
                askReasons = true;
            }
        }
        return askReasons;
    }

    public TripDetails getLastTripFeedback(SharedPreferences preferences) throws JSONException {

        TripDetails tripDetails = null;

        // Returns null when no trip has been stored under this key.
        String driverScore = preferences.getString("driver_score", null);

        if (driverScore != null) {

            JSONObject feedbackDetails = new JSONObject(driverScore);

            tripDetails = new TripDetails();

            // getBoolean and getString throw JSONException when a key is missing, so a partial
            // record fails instead of giving empty fields.
            tripDetails.showFeedback = feedbackDetails.getBoolean("show_feedback");

            // When show_feedback is false, only showFeedback is set and the other trip fields keep
            // their defaults.
            if (tripDetails.showFeedback) {

                tripDetails.bookingId = feedbackDetails.getString("booking_id");
                tripDetails.dropArea = feedbackDetails.getString("drop_area");
                tripDetails.pickupArea = feedbackDetails.getString("pickup_area");
                tripDetails.pickupTime = feedbackDetails.getString("pickup_time");
                tripDetails.pickupDate = feedbackDetails.getString("pickup_date");

                tripDetails.fare = feedbackDetails.getString("fare");

                tripDetails.driverName = feedbackDetails.getString("driver_name");
                tripDetails.vehicleNumber = feedbackDetails.getString("vehicle_number");
            }
        }

        return tripDetails;
    }


    public FeedBackReason[] getFeedbackReasons(SharedPreferences preferences) {

        String allReasons = preferences.getString("FEEDBACK_REASONS_WITH_IDS", null);

        FeedBackReason[] reasons = null;

        GsonBuilder gsonBuilder = new GsonBuilder();
        // With excludeFieldsWithoutExposeAnnotation, only FeedBackReason fields marked with
        // @Expose are filled from the stored JSON.
        Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();

        if (allReasons != null) {
            reasons = gson.fromJson(allReasons, FeedBackReason[].class);
        }

        return reasons;
    }

    /**
     * tripDetails must be non-null, because its bookingId is read for the footer. A null driver
     * name gives the greeting "Hi there".
     */
    public FeedbackDialog buildTripRatingForm(TripDetails tripDetails, String driverName) {

        FeedbackRequest feedbackViewData = new FeedbackRequest();
        feedbackViewData.setRightButtonText("SUBMIT");
        feedbackViewData.setHint("Additional comments");
        feedbackViewData.setTitle(String.format("Rate your last trip"));
        feedbackViewData.setMessage(String.format("Hi %s", driverName != null ? driverName : "there"));
        feedbackViewData.setFooter(tripDetails.bookingId);
        feedbackViewData.setTrip(tripDetails);

        FeedbackDialog feedbackDialog = new FeedbackDialog();

        feedbackDialog.setRequest(feedbackViewData);

        return feedbackDialog;
    }


    /**
     * availableReasons is looped over directly, so callers pass a non-null array, such as the one
     * whose presence shouldAskReasons checked.
     */
    public ReferralFeedbackFragment buildFeedbackForm(BookingFeedback bookingFeedback, String driverName, FeedBackReason[] availableReasons) {

        AppLogger.log("feedback details@@---" + bookingFeedback.getReasonIds() +
                "- Reason--" + bookingFeedback.getReasons());

        FeedbackRequest feedbackViewData = new FeedbackRequest();
        feedbackViewData.setRightButtonText("SUBMIT");
        feedbackViewData.setHint("Additional comments");
        feedbackViewData.setTitle("Help us identify the problem you might have faced");
        feedbackViewData.setMessage(String.format("Hi %s", driverName != null ? driverName : "there"));
        feedbackViewData.setFooter(bookingFeedback.getBookingId());
        feedbackViewData.setComment(bookingFeedback.getComment());

        List<TripItem> items = new ArrayList<TripItem>();

        // Each stored reason becomes one option that keeps its text and id, in the stored order.
        for (FeedBackReason reason : availableReasons) {
            AppLogger.log("Reason --");
            TripItem item = new TripItem();
            item.setReasonText(reason.getReasonString());
            item.setReasonId(reason.getId());
            items.add(item);
        }

        // The rating already chosen is carried into the reasons form.
        feedbackViewData.setRating(bookingFeedback.getRating());
        feedbackViewData.setOptions(items);

        ReferralFeedbackFragment fragment = new ReferralFeedbackFragment();
        fragment.setViewData(feedbackViewData);
        // The fragment gets the same BookingFeedback object, so anything it changes is seen by
        // whoever holds that object.
        fragment.setBookingFeedback(bookingFeedback);

        return fragment;
    }

}
