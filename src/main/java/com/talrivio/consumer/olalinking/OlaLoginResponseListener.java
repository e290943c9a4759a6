/*
 * Handles a parsed login response. It always dismisses the progress dialog first. On status
 * "success" it tags an event and tells LinkingActivity to show the linked state. On status "error"
 * it tags a failure, clears isRequestInProgress and toasts response_data.text.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;

import org.json.JSONObject;

class OlaLoginResponseListener implements com.android.volley.Response.Listener<JSONObject> {

    final OlaLoginFragment loginFragment;

    OlaLoginResponseListener(OlaLoginFragment olaLoginFragment) {
        this.loginFragment = olaLoginFragment;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        loginFragment.dismissProgress();
        try {
            if (jsonObject != null) {
                if (AppConfig.debugLogging)
                    AppLogger.e("consumerApp", jsonObject.toString());
                // Status is compared case-insensitively. Any other status only closes the dialog
                // and leaves isRequestInProgress true.
                if ("success"
                        .equalsIgnoreCase(jsonObject.getString("status"))) {
                    ((LinkingActivity) loginFragment.getActivity()).tagEvent("ola_login_success");
                    ((LinkingActivity)loginFragment.getActivity()).showOlaCreated();
                } else if ("error"
                        .equalsIgnoreCase(jsonObject.getString("status"))) {
                    ((LinkingActivity) loginFragment.getActivity()).tagEvent("ola_login_failed");
                    loginFragment.isRequestInProgress = false;
                    JSONObject responseData = jsonObject
                            .getJSONObject("response_data");
                    String message = responseData.getString("text");
                    Toast.makeText(loginFragment.getActivity(),
                            message, Toast.LENGTH_LONG).show();
                }
            } else {
                // A null body re-enables login and shows nothing to the user.
                loginFragment.isRequestInProgress = false;
                AppLogger.log("OLA Login response is null: " + jsonObject);
            }
        }  catch (Exception e) {
            // A missing status, response_data or text throws a JSONException that lands here,
            // re-enabling login without a message.
            loginFragment.isRequestInProgress = false;
            e.printStackTrace();
        }
    }
}
