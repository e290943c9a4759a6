/*
 * Volley error listener that dismisses the activity's progress dialog, then on a 401 with a JSON
 * body whose "logout" is true logs the user out with the server's message; every other error is
 * logged and shown as a "Network Error" toast.
 */
package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkErrorListener implements Response.ErrorListener {

    final PayTMActivity activity;

    NetworkErrorListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The guards let this run when no dialog was ever created or it has already been closed.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // A null error ends handling after the dismissal, with nothing logged or shown.
        if (volleyError == null) {
            return;
        }
        NetworkResponse volleyResponse = volleyError.networkResponse;
        // On a 401 with "logout" false, nothing is shown. A body that isn't JSON or lacks "logout"
        // or "message" is logged and toasted like any other error.
        if (volleyResponse != null && volleyResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            try {
                // new String(byte[]) decodes the body with the platform default charset.
                JSONObject jsonObj = new JSONObject(new String(volleyResponse.data));
                if (jsonObj.getBoolean("logout")) {
                    AppUtils.logout(this.activity, jsonObj.getString("message"));
                }
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
                // The full VolleyError text is logged before the toast, so the failing 401 is
                // still recorded.
                AppLogger.log(volleyError.toString());
                Toast.makeText(this.activity, "Network Error ! ", Toast.LENGTH_LONG).show();
            }
        } else {
            AppLogger.log(volleyError.toString());
            Toast.makeText(this.activity, "Network Error ! ", Toast.LENGTH_LONG).show();
        }
    }
}
