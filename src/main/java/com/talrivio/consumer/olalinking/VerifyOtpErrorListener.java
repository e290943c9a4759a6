package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

/**
 * Error path for verify. A 401 can log the user out. Other errors show the server's "error_desc"
 * when it is present, and a missing error.networkResponse shows a generic message.
 */
class VerifyOtpErrorListener implements ErrorListener {

    final OtpVerificationFragment fragment;

    VerifyOtpErrorListener(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The dialog is dismissed before any parsing so it never stays open.
        fragment.progressDialog.dismiss();
        if (null != error) {
            if (null != error.networkResponse) {
                // For 401, error.networkResponse.data is parsed as JSON. Logout happens only when "logout" is true.
                // A missing key or non-JSON body throws JSONException, which is caught.
                if (error.networkResponse.statusCode == 401) {
                    try {
                        JSONObject errorResponseObject = new JSONObject(new String(
                                error.networkResponse.data));
                        if (errorResponseObject.getBoolean("logout")) {
                            com.talrivio.utils.AppUtils.logout(fragment.getActivity(),
                                    errorResponseObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other values are logged. A toast appears only when the body is JSON with an
                    // "error_desc" key.
                    com.talrivio.consumer.driverscore.AppLogger.log("Error = " + error.networkResponse.statusCode
                            + " " + error.toString());
                    JSONObject errorObject;
                    try {
                        errorObject = new JSONObject(new String(
                                error.networkResponse.data));
                        if (null != errorObject && errorObject.has("error_desc")) {
                            Toast.makeText(
                                    fragment.getActivity(),
                                    errorObject.getString("error_desc"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(fragment.getActivity(),
                        "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(),
                    "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
