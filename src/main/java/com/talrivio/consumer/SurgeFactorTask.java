/*
 * Works out the surge factor before a booking starts. onPreExecute shows a progress dialog on the
 * UI thread. requestSurge then posts the vehicle category, city, request time and pickup
 * coordinates to the stored surge URL on a background thread. applySurge parses the reply back on
 * the UI thread. A surge above 1 that the server marks applicable opens the surge dialog, whose
 * buttons decide the booking. Every other outcome, failures included, calls startBooking directly,
 * with 1 unless an applicable factor of at most 1 comes back.
 */
package com.talrivio.consumer;

import android.app.Dialog;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.SurgeFactorResponse;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.ProgressHud;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SurgeFactorTask extends AsyncTask {

    /**
     * Stays null when the request fails, and that null drives the fallback in applySurge.
     */
    String responseBody;
    Dialog loadingDialog;
    /**
     * Seconds since the epoch at request time, kept for the surge dialog and the "shown" report.
     */
    long requestTime;
    final MainMapActivity activity;

    SurgeFactorTask(MainMapActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The execute arguments are passed along, but requestSurge does not read them.
        return requestSurge((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applySurge((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingDialog = ProgressHud.createProgressDialog(activity, "", true, false,
                activity);
        ProgressHud.setMessage("Please Wait");
    }

    protected String requestSurge(String... params) {
        // request surge
        String devicetoken = "" + activity.pickupLatitude + ","
                + activity.pickupLongitude;
        activity.surgeUrl = activity.preferences.getString(
                "SURGE_URL_VALUE", "");
        AppLogger.log("surge url: "
                + activity.surgeUrl);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        try {
            nvps.add(new BasicNameValuePair("car_category", activity
                    .getSelectedVehicle().getType().toLowerCase()));
            nvps.add(new BasicNameValuePair("city", activity.preferences
                    .getString(
                            "CITY", "")
                    .toLowerCase()));
            // Integer division cuts milliseconds to whole seconds, e.g. 12345678 ms gives 12345.
            requestTime = (new Date().getTime()) / 1000;
            nvps.add(new BasicNameValuePair("date_entered", String
                    .valueOf(requestTime)));

            nvps.add(new BasicNameValuePair("latitude", String
                    .valueOf(activity.pickupLatitude)));
            nvps.add(new BasicNameValuePair("longitude", String
                    .valueOf(activity.pickupLongitude)));
            AppLogger.log(nvps.toString());
            int urlTimeout = activity.preferences.getInt(
                    "SURGE_URL_TIMEOUT_SECS", 30);
            ApiClient apiClient = new ApiClient(activity);
            // Any exception from building the pairs or posting is caught below and leaves
            // responseBody null.
            responseBody = apiClient.postAnonymous(activity.surgeUrl, nvps, false, null, null);
            AppLogger.log("Surge Response: "
                    + responseBody);

        } catch (Exception e) {
            AppLogger.log("Surge Exception: " + e.getMessage());
        }
        return responseBody;
    }

    protected void applySurge(String result) {
        super.onPostExecute(result);
        loadingDialog.dismiss();
        if (result != null) {
            SurgeFactorResponse surgeResponse = null;
            try {
                surgeResponse = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(result,
                        SurgeFactorResponse.class);
                if (surgeResponse != null) {
                    if (surgeResponse.getDemandFactorValue() != null) {
                        AppLogger.log("Surge Response---"
                                + surgeResponse.toString());
                        float surge = surgeResponse.getDemandFactorValue();
                        // The applicable flag is committed and read back, so the stored
                        // preference, not the parsed field, selects the branch.
                        activity.prefsEditor.putBoolean(
                                "SURGE_ENABLED",
                                surgeResponse
                                        .getDemandFactorApplicable());
                        activity.prefsEditor.commit();
                        if (activity.preferences
                                .getBoolean("SURGE_ENABLED", false)) {
                            // Factors above 1 leave the booking to the surge dialog: e.g. 1.5
                            // shows the dialog and reports "shown", while 1.0 books at once with
                            // 1.0.
                            if (surge > 1) {
                                activity.showSurgeDialog(surgeResponse, surge,
                                        requestTime);
                                // send surge dialog opened
                                activity.fetchSurgeInfo("shown", requestTime);
                            } else {
                                activity.startBooking(surge);
                            }
                        } else {
                            // A factor that is not applicable is ignored, so 1.5 with the flag
                            // false still books at 1.
                            activity.startBooking(1f);
                        }
                    } else {
                        activity.startBooking(1f);
                    }
                } else {
                    activity.startBooking(1f);
                }
            } catch (Exception e) {
                // Failures in parsing or in showing the dialog are logged, and the booking goes
                // ahead at factor 1.
                Crashlytics.log(e.getLocalizedMessage());
                activity.startBooking(1f);
            }
        } else {
            AppLogger
                    .log("Found Surcharge response NULL!");
            activity.trackEvent("Surcharge", "Surcharge Exception");
            activity.startBooking(1f);
        }
    }
}
