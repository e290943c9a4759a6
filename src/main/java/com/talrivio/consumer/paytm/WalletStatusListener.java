/*
 * Handles a wallet status response by mapping it through Gson; on success it either marks the
 * token expired and notifies the activity, or clears expiry state and shows the expiry message
 * with the days left and the footer flag. An "error" status toasts the server message, and the
 * activity's progress indicator is hidden at the end.
 */
package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.paytm.pojo.WalletStatusResponse;

import org.json.JSONObject;

class WalletStatusListener implements Response.Listener<JSONObject> {

    final PayTMActivity activity;

    WalletStatusListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only fields marked with @Expose are mapped from the response.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        if (response != null) {
            AppLogger.info(PayTMActivity.TAG + "::validateTokenExpiry()", "Wallet Status Response: " + response.toString());
            WalletStatusResponse walletStatusResponse = gson.fromJson(response.toString(), WalletStatusResponse.class);
            // A null mapping result skips every branch, leaving only the progress to be hidden.
            if (walletStatusResponse != null) {
                // A success with no response data fails this test and, not being "error", reaches
                // the warning below.
                if ("success".equalsIgnoreCase(walletStatusResponse.getStatus()) && walletStatusResponse.getResponseData() != null) {
                    if (walletStatusResponse.getResponseData().getTokenExpired()) {
                        // walletExpiry is zeroed before onTokenExpired runs, so that handler
                        // already sees the cleared value.
                        this.activity.walletExpiry = 0L;
                        this.activity.onTokenExpired();
                    } else {
                        // Expiry state is cleared before the message is shown, so the message is
                        // built on a fresh state.
                        activity.clearExpiryState();
                        activity.showExpiryMessage(activity, walletStatusResponse.getResponseData().getNumberOfDaysToExpire(), walletStatusResponse.getResponseData().getShowMessageFooter());
                    }
                } else if ("error".equalsIgnoreCase(walletStatusResponse.getStatus())) {
                    Toast.makeText(activity, walletStatusResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    AppLogger.warn(PayTMActivity.TAG, "Unknown status or No response data is found for wallet status!!");
                }
            }
        } else {
            AppLogger.warn(PayTMActivity.TAG, "Wallet Status is NULL!");
        }
        // Kept outside the branches, so progress is hidden for null, error and unknown responses
        // alike.
        this.activity.hideProgress();
    }
}
