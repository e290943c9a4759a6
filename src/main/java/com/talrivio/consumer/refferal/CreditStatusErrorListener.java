/*
 * Handles a failed credit-status request. It hides the summary panel and dismisses the progress
 * dialog. On HTTP 401 it reads the JSON body and logs the user out with the server's message when
 * the body's "logout" flag is true. Any other failure, including one with no network response, is
 * logged and shown as a "No Response!" toast.
 */
package com.talrivio.consumer.refferal;

import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CreditStatusErrorListener implements Response.ErrorListener {
    final ReferralActivity activity;
    CreditStatusErrorListener(ReferralActivity activity){
        this.activity=activity;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        activity.summaryLayout.setVisibility(View.GONE);
        activity.progressDialog.dismiss();
        if(error!=null) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    // The body is decoded with the platform default charset. A non-JSON body or a
                    // missing "logout" or "message" key throws JSONException, which only prints a
                    // stack trace.
                    JSONObject response = new JSONObject(new String(networkResponse.data));
                    boolean isLogout = response.getBoolean("logout");
                    if (isLogout) {

                        String logoutMessage = response.getString("message");
                        AppUtils.logout(activity, logoutMessage);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            else {
                AppLogger.log(error.toString());
                Toast.makeText(activity, "No Response!", Toast.LENGTH_LONG).show();
            }

        }

    }
}
