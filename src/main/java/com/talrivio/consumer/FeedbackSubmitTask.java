/*
 * Submits trip feedback from a BookingFeedback form on a background thread and handles the reply
 * on the UI thread. The request carries the booking id, a fixed android source, the rating, both
 * comments and the joined reason ids, posted through ApiClient.postAnonymous to the feedback
 * endpoint under AppConfig.secondaryUrl. A success status removes the stored driver_score
 * preference and any other status shows a toast. A null reply or unparsable JSON causes no visible
 * change.
 */
package com.talrivio.consumer;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.BookingFeedback;
import com.talrivio.consumer.network.FeedbackRequest;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;

class FeedbackSubmitTask extends AsyncTask<String, Integer, String> {
    private final BookingFeedback feedbackForm;
    private final MainMapActivity activity;

    FeedbackSubmitTask(MainMapActivity activity, BookingFeedback feedbackForm) {
        this.activity = activity;
        this.feedbackForm = feedbackForm;
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs off the UI thread; the execute() arguments are passed through, but submitFeedback
        // builds its request only from the form.
        return this.submitFeedback(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleFeedbackResult(result);
    }

    protected String submitFeedback(String... params) {
        String feedbackResponse = null;
        ApiClient apiClient = new ApiClient(this.activity);
        String apiEndpoint = AppConfig.secondaryUrl + "/api/consumer-app/feedback/trip/";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("booking_id", this.feedbackForm.getBookingId()));
        nameValuePairs.add(new BasicNameValuePair("source", "android"));
        // Rating goes as its String.valueOf text; the reason ids are sent as a single field built
        // by FeedbackRequest.joinReasonIds.
        nameValuePairs.add(new BasicNameValuePair("rating", String.valueOf(this.feedbackForm.getRating())));
        nameValuePairs.add(new BasicNameValuePair("comment", this.feedbackForm.getComment()));
        nameValuePairs.add(new BasicNameValuePair("additional_comment", this.feedbackForm.getAdditionalComment()));
        nameValuePairs.add(new BasicNameValuePair("reasons", FeedbackRequest.joinReasonIds(this.feedbackForm.getReasonIds())));
        feedbackResponse = apiClient.postAnonymous(apiEndpoint, nameValuePairs, false, "", "");
        return feedbackResponse;
    }

    /**
     * Called from onPostExecute on the UI thread, so it may show toasts and use the activity's
     * preferences editor.
     */
    protected void handleFeedbackResult(String feedbackResponse) {
        super.onPostExecute(feedbackResponse);
        if (feedbackResponse != null) {
            AppLogger.log(feedbackResponse);
            try {
                JSONObject res = new JSONObject(feedbackResponse);
                // getString throws JSONException when status is absent; that case is caught below
                // and only printed.
                if (res.getString("status").equals("success")) {
                    // commit() writes the removal synchronously before returning.
                    this.activity.prefsEditor.remove("driver_score").commit();
                } else {
                    Toast.makeText(this.activity, "FeedBack Submit UnSuccess", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
