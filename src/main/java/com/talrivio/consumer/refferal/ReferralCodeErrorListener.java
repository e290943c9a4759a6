/*
 * Handles a failed referral-code request. It dismisses the activity's progress dialog. On HTTP 401
 * whose JSON body has a true "logout" flag, it logs the user out with the server's message. Any
 * other failure, including one without a network response, is logged and shown as a "Network
 * Error" toast. Unlike the credit-status error path, it leaves the summary panel alone.
 */
package com.talrivio.consumer.refferal;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ReferralCodeErrorListener implements Response.ErrorListener  {
    final ReferralActivity activity;

    ReferralCodeErrorListener(ReferralActivity activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // This is the dialog created by fetchCreditStatus, so a referral-code failure can close it
        // before the credit reply arrives.
        activity.progressDialog.dismiss();
        if(error!=null) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.statusCode == 401) {
                try {
                    // A non-JSON body or missing keys end in the catch, with only a stack trace
                    // printed.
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
                Toast.makeText(activity, "Network Error ! ", Toast.LENGTH_LONG).show();
            }

        }
    }
}
