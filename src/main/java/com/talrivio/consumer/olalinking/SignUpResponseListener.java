/*
 * Handles the reply to the signup request from OlaSignupFragment. The reply is mapped through Gson
 * onto VerificationResponse. On a "success" status, the signup values and the returned
 * verification id are saved through the fragment's preferences editor, then LinkingActivity shows
 * the registration flow. An "error" status shows the server's text; any failure shows a generic
 * toast.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.olalinking.model.VerificationResponse;
import com.talrivio.utils.AppConfig;

import org.json.JSONObject;

class SignUpResponseListener implements com.android.volley.Response.Listener<JSONObject> {
    final OlaSignupFragment owner;
    /**
     * Captured when the listener is built, so the values saved on success are the ones passed in
     * then, whatever the form holds when the reply arrives.
     */
    final String mobile;
    final String email;
    final String password;
    final String name;

    SignUpResponseListener(OlaSignupFragment owner, String mobile, String email, String password, String name) {
        this.owner = owner;
        this.mobile = mobile;
        this.email = email;
        this.password = password;
        this.name = name;
    }

    @Override
    public void onResponse(JSONObject response) {
        this.owner.dismissProgress();
        try {
            if (response != null) {
                if (AppConfig.debugLogging) {
                    AppLogger.logDebug("consumerApp", response.toString());
                }
                // excludeFieldsWithoutExposeAnnotation makes Gson skip every VerificationResponse
                // field that lacks @Expose, so such fields keep their defaults.
                VerificationResponse verifyResp = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.toString(), VerificationResponse.class);
                if(verifyResp != null) {
                    if ("success".equalsIgnoreCase(verifyResp.getStatus())) {
                        this.owner.prefsEditor.putString("mobile", this.mobile);
                        this.owner.prefsEditor.putString("email", this.email);
                        this.owner.prefsEditor.putString("password", this.password);
                        this.owner.prefsEditor.putString("name", this.name);
                        this.owner.prefsEditor.putInt("verification_id", verifyResp.getResponseData().getVerificationId());
                        // commit writes synchronously, so the values are stored before the
                        // registration flow is shown.
                        this.owner.prefsEditor.commit();
                        ((LinkingActivity) this.owner.getActivity()).showRegistrationFlow();
                    } else if("error".equalsIgnoreCase(verifyResp.getStatus())) {
                        // The error text is read from the raw JSON, not from verifyResp; a missing
                        // response_data or text throws into the catch below.
                        JSONObject responseData = response.getJSONObject("response_data");
                        Toast.makeText(this.owner.getActivity(), responseData.getString("text"), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this.owner.getActivity(), "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
                    AppLogger.log("OLA SignUP response is null: " + response);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The toast needs a context, so it is skipped when the fragment no longer has an
            // activity.
            if (this.owner.getActivity() != null) {
                Toast.makeText(this.owner.getActivity(), "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
