package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.b.a.r.a_2;
import com.b.a.w;

/**
 * Error path for verify. A 401 can log the user out. Other errors show the server's "error_desc"
 * when it is present, and a missing error.a shows a generic message.
 */
class VerifyOtpErrorListener implements a_2 {

    final OtpVerificationFragment fragment;

    VerifyOtpErrorListener(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(w error) {
        // The dialog is dismissed before any parsing so it never stays open.
        fragment.progressDialog.dismiss();
        if (null != error) {
            if (null != error.a) {
                // For 401, error.a.b is parsed as JSON. Logout happens only when "logout" is true.
                // A missing key or non-JSON body throws JSONException, which is caught.
                if (error.a.a == 401) {
                    try {
                        JSONObject errorResponseObject = new JSONObject(new String(
                                error.a.b));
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
                    com.talrivio.consumer.driverscore.AppLogger.log("Error = " + error.a.a
                            + " " + error.toString());
                    JSONObject errorObject;
                    try {
                        errorObject = new JSONObject(new String(
                                error.a.b));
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
