/*
 * Success callback for OTP verification. It closes the progress dialog and then reads the status.
 * For the change-password flow it maps the reply into a TokenResponse and passes the token and
 * mobile number to the activity; other flows read "status" straight from the JSON and report plain
 * success. An "error" status shows the server's text in a toast, any other status does nothing
 * further, and each success or error is tagged as an event on the LinkingActivity.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import org.json.JSONObject;

import com.android.volley.Response.Listener;
import com.talrivio.consumer.olalinking.model.TokenResponse;

class VerifyOtpResponseListener implements Listener<JSONObject> {

    final OtpVerificationFragment fragment;

    VerifyOtpResponseListener(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        com.talrivio.consumer.driverscore.AppLogger.log("verify OTP : " + response.toString());
        // Dismissed before parsing so the dialog closes whatever the reply holds.
        fragment.progressDialog.dismiss();
        TokenResponse userResponse;
        // Missing keys or a null response_data throw. The exception is printed and the user is
        // told that verification could not be completed.
        if (null != response) {
            try {
                if(fragment.flow.equals("changepassword")) {
                    // Only fields marked with Gson's @Expose are filled from the reply.
                    userResponse = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.toString(), TokenResponse.class);
                    if (null != userResponse) {
                        if ("success".equalsIgnoreCase(userResponse
                            .getStatus())) {
                            ((LinkingActivity)fragment.getActivity()).tagEvent("ola_OTP_success");
                            // fragment.listener is the host activity bound in onAttach.
                            fragment.listener.onOtpVerifiedWithToken(userResponse
                                    .getResponseData().getToken(), fragment.mobileNumber);
                        } else if ("error"
                                .equalsIgnoreCase(userResponse.getStatus())) {
                            ((LinkingActivity)fragment.getActivity()).tagEvent("ola_OTP_failed");
                            Toast.makeText(fragment.getActivity(), userResponse.getResponseData().getText(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                // Matching ignores case, so "SUCCESS" also counts; a missing "status" key throws
                // into the catch below.
                if ("success".equalsIgnoreCase(response
                        .getString("status"))) {
                    ((LinkingActivity)fragment.getActivity()).tagEvent("ola_OTP_success");
                    fragment.listener.onOtpVerified();
                } else if ("error"
                        .equalsIgnoreCase(response.getString("status"))) {
                    ((LinkingActivity)fragment.getActivity()).tagEvent("ola_OTP_failed");
                    Toast.makeText(fragment.getActivity(),
                            response.getJSONObject("response_data").getString("text"),
                            Toast.LENGTH_LONG).show();
                }
        }
            } catch (Exception e) {
                e.printStackTrace();
                // The toast needs an attached activity, so it is skipped once the fragment has
                // left it.
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), "Could not verify OTP. Please try again.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
