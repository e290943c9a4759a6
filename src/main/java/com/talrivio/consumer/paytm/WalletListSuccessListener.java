/*
 * Records which wallets exist, taken from the wallet-list response, in PayTMActivity's preferences
 * editor, then calls onWalletListLoaded. The JSON is parsed with Gson, keeping only @Expose
 * fields. On a "success" status with response data, "TFSCredits" takes walletExist and "PayTM"
 * takes the walletExist of each partner entry whose identifier equals "PayTM" ignoring case;
 * commit then writes them. Null responses, failed parsing and missing data are only logged, and a
 * non-success status shows the server message.
 */
package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.paytm.pojo.WalletListResponse;

import org.json.JSONObject;

class WalletListSuccessListener implements com.android.volley.Response.Listener<JSONObject> {
    final PayTMActivity activity;

    WalletListSuccessListener(PayTMActivity context) {
        this.activity = context;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (response == null) {
            AppLogger.error(PayTMActivity.TAG, "NULL response while requesting for wallet list.");
        } else {
            final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            final WalletListResponse walletListResp =
                    gson.fromJson(response.toString(), WalletListResponse.class);

            if(walletListResp != null) {
                if("success".equalsIgnoreCase(walletListResp.getStatus())) {
                    if(walletListResp.getResponseData() != null) {
                        activity.prefsEditor.putBoolean("TFSCredits", walletListResp.getResponseData().getWalletExist());
                        if(walletListResp.getResponseData().getPartnerWalletExistenceStatus() != null) {
                            for(WalletListResponse.PartnerWalletExistenceStatu statu:
                                    walletListResp.getResponseData().getPartnerWalletExistenceStatus()) {
                                // With several matching entries the last one wins, since each
                                // putBoolean overwrites the key before the single commit.
                                if("PayTM".equalsIgnoreCase(statu.getPartnerIdentifier())) {
                                    activity.prefsEditor.putBoolean("PayTM", statu.getWalletExist());
                                }
                            }
                        }
                        activity.prefsEditor.commit();
                    } else {
                        AppLogger.error(PayTMActivity.TAG, "response data is found NULL for wallet list.");
                    }
                } else {
                    Toast.makeText(activity, walletListResp.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                AppLogger.error(PayTMActivity.TAG, "The GSON marshalling failed for wallet list.");
            }
        }
        AppLogger.log("Wallet List Response: " + response);

        // Reached after null, failed and successful responses alike, so the activity is notified
        // whichever way parsing went.
        activity.onWalletListLoaded();

    }
}
