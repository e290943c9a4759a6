/*
 * Volley error listener that closes the activity's progress dialog and then reacts to the failure:
 * a 401 whose JSON body has "logout" true logs the user out with the server's message, and any
 * other error is logged and shown as a "Network Error" toast.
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

class LogoutAwareErrorListener implements Response.ErrorListener {

    final PayTMActivity activity;

    LogoutAwareErrorListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The null and isShowing checks let this run when no dialog was created or it is already
        // closed.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // Returning here leaves only the dismissal done, with no toast.
        if (volleyError == null) {
            return;
        }
        NetworkResponse volleyResponse = volleyError.networkResponse;
        // On a 401, nothing is shown unless "logout" is true. A body that isn't JSON or lacks the
        // keys prints a stack trace and shows the network toast.
        if (volleyResponse != null && volleyResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            try {
                // The body bytes are decoded with the platform default charset.
                JSONObject jsonObj = new JSONObject(new String(volleyResponse.data));
                if (jsonObj.getBoolean("logout")) {
                    // getString throws JSONException if "message" is absent, which takes the catch
                    // path below.
                    AppUtils.logout(this.activity, jsonObj.getString("message"));
                }
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
                Toast.makeText(this.activity, "Network Error ! ", Toast.LENGTH_LONG).show();
            }
        } else {
            AppLogger.log(volleyError.toString());
            Toast.makeText(this.activity, "Network Error ! ", Toast.LENGTH_LONG).show();
        }
    }
}
