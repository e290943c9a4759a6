/*
 * Builds the trip feedback endpoint from the FEEDBACK_URL value in the "TFSCustomerApp"
 * preferences, falling back to AppConfig.quaternaryUrl. A base "X" gives
 * "X/api/consumer-app/feedback/trip/". It also holds the fixed list of feedback category names.
 */
package com.talrivio.consumer.driverscore;

import android.app.Activity;
import android.content.SharedPreferences;

import com.talrivio.consumer.ConsumerApp;
import com.talrivio.utils.AppConfig;

public class FeedbackHelper {

    public static String getFeedbackUrl(){
        SharedPreferences prefs = ConsumerApp.getInstance().getSharedPreferences(
                "TFSCustomerApp", Activity.MODE_PRIVATE);
        String url = String.format("%s/api/consumer-app/feedback/trip/",
                prefs.getString("FEEDBACK_URL", AppConfig.quaternaryUrl));
        AppLogger.log(url);
        return url;
    }

    public static String[] FEEDBACK_CATEGORIES = new String[]{"TIMELINESS", "DRIVER BEHAVIOR","CLEANLINESS", "ROUTE KNOWLEDGE","RASH DRIVING","OTHER"};
}
