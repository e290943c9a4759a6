/*
 * Sends a booking's driver feedback to the feedback URL. It turns BookingFeedback into form
 * parameters, joins the reason ids into one comma-separated value, adds session parameters through
 * ApiClient, and posts with the inherited submitRequest.
 */
package com.talrivio.consumer.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.driverscore.BookingFeedback;
import com.talrivio.consumer.driverscore.FeedbackHelper;
import com.talrivio.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackRequest extends BaseRequest {

    RequestMode mode;
    SharedPreferences prefs;

    public FeedbackRequest(RequestMode mode, SharedPreferences prefs) {
        this.mode = mode;
        this.prefs = prefs;
    }


    public void submitFeedback(Context context, BookingFeedback bookingFeedback, AsyncHttpResponseHandler responseHandler) {


        List<NameValuePair> urlParams = new ArrayList<NameValuePair>();

        urlParams.add(new BasicNameValuePair("booking_id", bookingFeedback.getBookingId()));
        urlParams.add(new BasicNameValuePair("source", "android"));
        // The numeric rating is sent as text, for example 4 becomes "4".
        urlParams.add(new BasicNameValuePair("rating", String.valueOf(bookingFeedback.getRating())));
        urlParams.add(new BasicNameValuePair("comment", bookingFeedback.getComment()));
        urlParams.add(new BasicNameValuePair("additional_comment", bookingFeedback.getAdditionalComment()));

        String reasons = joinReasonIds(bookingFeedback.getReasonIds());
        urlParams.add(new BasicNameValuePair("reasons", reasons));

        String url = FeedbackHelper.getFeedbackUrl();

        // The session parameters are added before submitRequest, so they are included in the
        // checksum.
        List<NameValuePair> params = ApiClient.addSessionParams(context, null, urlParams);

        submitRequest(url, params, responseHandler);
    }


    /**
     * Returns null for a null list and "" for an empty list. For example, [3, 7, 12] first builds
     * "3,7,12," and the trailing comma is then removed, giving "3,7,12".
     */
    public static String joinReasonIds(List<Integer> reasonIds) {

        if (reasonIds == null) return null;


        StringBuilder builder = new StringBuilder();

        for (int reasonId : reasonIds) {
            builder.append(String.valueOf(reasonId) + ",");
        }

        String result = builder.toString();

        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }

        AppLogger.log(result);

        return result;

    }


}
