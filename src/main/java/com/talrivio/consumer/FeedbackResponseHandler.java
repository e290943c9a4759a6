/*
 * Handles the server reply to a feedback submission from the trips screen. On success it parses
 * the "feedback" object with FeedbackFormBuilder. If that yields a BookingFeedback, it posts a
 * FeedbackUiRunnable with the booking id to the UI thread. On failure it shows a long toast with a
 * default message or the server's first booking_id error.
 */
package com.talrivio.consumer;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.BookingFeedback;
import com.talrivio.consumer.feedback.FeedbackFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackResponseHandler extends AsyncHttpResponseHandler {
    final MyTripsActivity activity;

    FeedbackResponseHandler(MyTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int simpleStatusCode, String response) {
        super.onSuccess(simpleStatusCode, response);
        AppLogger.log(response);
        FeedbackFormBuilder feedxtractor = new FeedbackFormBuilder();
        try {
            // A missing "feedback" key or malformed JSON falls into the catch block, and no update
            // is posted.
            BookingFeedback bkfeedback = feedxtractor.parseFeedbackDetails(new JSONObject(response).getJSONObject("feedback").toString());
            if (bkfeedback != null) {
                this.activity.runOnUiThread(new FeedbackUiRunnable(this, bkfeedback.getBookingId()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        AppLogger.log(response);
        super.onFailure(e, response);
        String errorStr = this.activity.getString(R.string.ds_submit_failure);
        if (response != null) {
            AppLogger.log(response);
            try {
                // This replaces the default only if errors.booking_id exists and has at least one
                // entry; otherwise the resource string is kept.
                errorStr = new JSONObject(response).getJSONObject("errors").getJSONArray("booking_id").get(0).toString();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        Toast.makeText(ConsumerApp.getInstance(), errorStr, Toast.LENGTH_LONG).show();
    }
}
