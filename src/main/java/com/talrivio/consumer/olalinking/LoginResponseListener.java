/*
 * Handles the JSON reply to the login that runs after a successful password update. The progress
 * dialog is dismissed first. The status field then picks the next screen in the hosting
 * LinkingActivity.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;

import org.json.JSONObject;

class LoginResponseListener implements com.android.volley.Response.Listener<JSONObject> {
        final ResetPasswordFragment owner;

        LoginResponseListener(ResetPasswordFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onResponse(JSONObject response) {
            owner.progressDialog.dismiss();
            try {
                if (response != null) {
                    if (AppConfig.debugLogging) {
                        AppLogger.logDebug("consumerApp", response.toString());
                    }
                    // A "success" status records ola_login_success and shows the account-created
                    // screen. An "error" status records ola_login_failed, returns to the account
                    // screen and shows the reset_password_updated text, because this login only
                    // runs after the update reported success. Any other status changes nothing.
                    if ("success".equalsIgnoreCase(response.getString("status"))) {
                        ((LinkingActivity) owner.getActivity()).tagEvent("ola_login_success");
                        ((LinkingActivity) owner.getActivity()).showOlaCreated();
                    } else if ("error".equalsIgnoreCase(response.getString("status"))) {
                        ((LinkingActivity) owner.getActivity()).tagEvent("ola_login_failed");
                        ((LinkingActivity) owner.getActivity()).showOlaAccountFragment();
                        Toast.makeText(owner.getActivity(), owner.getResources().getString(R.string.reset_password_updated), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null reply is only logged; no toast is shown.
                    AppLogger.log("OLA Login response is null: " + response);
                }
            } catch (Exception e) {
                // A missing status key, or an activity that is not a LinkingActivity, lands here
                // and is only printed.
                e.printStackTrace();
            }
        }
    }
