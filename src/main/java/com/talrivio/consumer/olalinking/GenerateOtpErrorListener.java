/*
 * Error callback for the generate-OTP request. A 401 whose JSON body has "logout" set to true logs
 * the user out with the body's "message"; other errors are only logged. A null error is ignored,
 * and no error is shown on screen.
 */
package com.talrivio.consumer.olalinking;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

class GenerateOtpErrorListener implements ErrorListener {

    final OtpVerificationFragment fragment;

    GenerateOtpErrorListener(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (null != error) {
            // An error without networkResponse cannot be checked for 401, so it falls to the
            // logging branch.
            if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
                try {
                    JSONObject errorResponseObject = new JSONObject(new String(
                            error.networkResponse.data));
                    if (errorResponseObject.getBoolean("logout")) {
                        AppUtils.logout(fragment.getActivity(),
                                errorResponseObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.log("Error = " + error);
            }
        }
    }
}
