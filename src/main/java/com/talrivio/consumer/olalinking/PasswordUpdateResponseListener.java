/*
 * Handles the reply to the password update. It dismisses the progress dialog. On a "success"
 * status it starts the login with the new password through ResetPasswordFragment.requestLogin.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;

import org.json.JSONObject;

class PasswordUpdateResponseListener implements com.android.volley.Response.Listener<JSONObject> {
    final ResetPasswordFragment owner;

    PasswordUpdateResponseListener(ResetPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        owner.progressDialog.dismiss();
        // A null reply dismisses the dialog and shows nothing.
        if (response != null) {
            try {
                AppLogger.log("Change password verify OTP : " + response.toString());
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    // requestLogin shows the dialog just dismissed again and reads the new
                    // password still in the form.
                    owner.requestLogin();
                } else if ("error".equalsIgnoreCase(response.getString("status"))) {
                    // An error reply must carry response_data.text; if it is missing, the catch
                    // below shows the generic update-failure toast.
                    JSONObject responseData = response.getJSONObject("response_data");
                    Toast.makeText(owner.getActivity(), responseData.getString("text"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(owner.getActivity(), "Unable to update password. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
