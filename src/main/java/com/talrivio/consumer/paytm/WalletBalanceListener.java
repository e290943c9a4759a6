/*
 * Handles a wallet balance response: closes the progress dialog, maps the JSON through Gson into
 * WalletBalanceResponse and, on success, fills the balance views for whichever wallets the
 * activity's walletPrefs enable. The TFS credits wallet is read from the first entry of its list,
 * while the PayTM wallet is searched for by partner identifier and its balance is also stored in
 * the activity's paytmBalance. An "error" status toasts the server message, any other status is
 * logged as a warning, and the raw response is logged at the end.
 */
package com.talrivio.consumer.paytm;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.paytm.pojo.WalletBalanceResponse;
import com.talrivio.utils.PriceFormatter;

import java.util.List;

import org.json.JSONObject;

class WalletBalanceListener implements Response.Listener<JSONObject> {

    final PayTMActivity activity;

    WalletBalanceListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(org.json.JSONObject response) {
        // Only nullness is checked here, unlike the error listeners, so dismiss is called on any
        // existing dialog.
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        try {
            // Only fields marked with @Expose are mapped; the same Gson is reused below to print
            // wallets back as JSON for the debug log.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            WalletBalanceResponse walletBalanceResponse = gson.fromJson(response.toString(), WalletBalanceResponse.class);
            if (walletBalanceResponse == null) {
                AppLogger.error(PayTMActivity.TAG, "Wallet balance response is NULL!!");
                Toast.makeText(this.activity, "Network Error ! ", Toast.LENGTH_LONG).show();
            } else {
                AppLogger.info(PayTMActivity.TAG, "response received: " + response.toString());
                // Status is compared ignoring case, so "SUCCESS" and "Success" both take this
                // branch.
                if ("success".equalsIgnoreCase(walletBalanceResponse.getStatus())) {
                    // Each wallet block runs only when its walletPrefs flag is true, and a missing
                    // flag counts as false, so both, one or neither block may run.
                    if (this.activity.walletPrefs.getBoolean("TFSCredits", false)) {
                        // A success with no response data throws here and ends in the catch below,
                        // leaving the balance views as they were.
                        List<WalletBalanceResponse.TfsWallet> tfsWalletDetails = walletBalanceResponse.getResponseData().getTfsWallet();
                        if (tfsWalletDetails != null && tfsWalletDetails.size() > 0) {
                            tfsWalletDetails.get(0).getWalletId();
                            // Only the first TFS wallet is shown, formatted by PriceFormatter
                            // between "₹ " and " /-".
                            this.activity.tfsBalanceView.setText("₹ " + PriceFormatter.formatDecimal(tfsWalletDetails.get(0).getBalance().doubleValue()) + " /-");
                            AppLogger.debug(PayTMActivity.TAG, "TFS WALLET FOUND: " + gson.toJson(tfsWalletDetails.get(0)).toString());
                        } else {
                            AppLogger.debug(PayTMActivity.TAG, "TFS WALLET NOT FOUND!!");
                        }
                    }
                    if (this.activity.walletPrefs.getBoolean("PayTM", false)) {
                        List<WalletBalanceResponse.PartnerWallet> partnerwalletLs = walletBalanceResponse.getResponseData().getPartnerWallet();
                        // A null partner list leaves the PayTM view unchanged.
                        if (partnerwalletLs != null) {
                            for (WalletBalanceResponse.PartnerWallet partnerWallet : partnerwalletLs) {
                                // The identifier is matched ignoring case; wallets before the
                                // match are only logged.
                                if ("PayTM".equalsIgnoreCase(partnerWallet.getPartnerIdentifier())) {
                                    // A balance is shown only with no error code and a value of
                                    // zero or more: 250.0 with an empty code is shown, while -1.0
                                    // or any error code shows "₹ --/-".
                                    if (TextUtils.isEmpty(partnerWallet.getErrorCode()) && !(partnerWallet.getBalance() < 0d)) {
                                        this.activity.paytmBalanceView.setText("₹ " + PriceFormatter.formatDecimal(partnerWallet.getBalance().doubleValue()) + " /-");
                                        // paytmBalance changes only on this path, so after an
                                        // error entry it keeps its previous value.
                                        this.activity.paytmBalance = partnerWallet.getBalance();
                                        // Below 100 counts as low: 99.5 gets red text on the blue
                                        // card, while 100.0 and above get green text on the grey
                                        // bordered card.
                                        if (partnerWallet.getBalance() < 100d) {
                                            this.activity.paytmBalanceView.setTextColor(this.activity.getResources().getColor(R.color.low_balance_red));
                                            this.activity.paytmBalanceCard.setBackgroundResource(R.drawable.rect_curved_paytm_blue);
                                        } else {
                                            this.activity.paytmBalanceView.setTextColor(this.activity.getResources().getColor(R.color.normal_balance_green));
                                            this.activity.paytmBalanceCard.setBackgroundResource(R.drawable.rect_curved_grey_border);
                                        }
                                    } else {
                                        this.activity.paytmBalanceView.setText("₹ --/-");
                                    }
                                    AppLogger.debug(PayTMActivity.TAG, "PAYTM WALLET FOUND: " + gson.toJson(partnerWallet).toString());
                                    // The loop stops at the first PayTM match, so later partner
                                    // wallets are not examined.
                                    break;
                                } else {
                                    AppLogger.debug(PayTMActivity.TAG, "Wallet Details: " + gson.toJson(partnerWallet).toString());
                                }
                                AppLogger.debug(PayTMActivity.TAG, "PAYTM WALLET NOT FOUND!!");
                            }
                        }
                    }
                } else if ("error".equalsIgnoreCase(walletBalanceResponse.getStatus())) {
                    Toast.makeText(this.activity, walletBalanceResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // Neither success nor error: nothing on screen changes.
                    AppLogger.warn(PayTMActivity.TAG, "Unknown Status Received for Wallet Balance response: " + walletBalanceResponse.getStatus());
                }
            }
        } catch (Exception e) {
            // A parsing or view failure is only printed; the views keep whatever they showed
            // before.
            e.printStackTrace();
        }
        // Logged outside the try, so the raw response is recorded even when handling failed.
        AppLogger.log(response.toString());
    }
}
