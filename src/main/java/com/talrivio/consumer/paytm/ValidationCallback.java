/*
 * Handles a validation task result for PayTMActivity. onStart creates a "Validating" progress
 * dialog, and onResult parses the returned JSON text. A "success" status sets a "txn_response"
 * result, shows the message, refreshes the wallet panel and, if the "PayTM" preference is true,
 * calls onPayTMWalletValidated. Other statuses show the message and refresh; null text shows the
 * connection-timeout dialog.
 */
package com.talrivio.consumer.paytm;

import android.app.Dialog;
import android.content.Intent;

import com.talrivio.callbacks.TaskCallback;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ProgressHud;

import org.json.JSONObject;

class ValidationCallback implements TaskCallback<String, Void, String> {
    final PayTMActivity activity;
    Dialog progressDialog;

    ValidationCallback(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        progressDialog = ProgressHud.createProgressDialog(activity, "Validating..Please Wait..", true, false, activity);
    }

    @Override
    public void onResult(String s) {
        try {
            if (s != null) {
                JSONObject jsonObject = new JSONObject(s);
                // Both "status" and "message" are required. Either one missing throws into the
                // catch, which only prints the trace, and the finally still dismisses the dialog.
                final String status = jsonObject.getString("status");
                final String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Intent intent = new Intent();
                    intent.putExtra("txn_response", "success");
                    // setResult does not finish the activity, so the result reaches the caller
                    // only when the screen closes later.
                    activity.setResult(activity.RESULT_OK, intent);
                    AppUtils.showToast(activity, message, "");
                    activity.walletPanel.refresh();
                    if(activity.prefs.getBoolean("PayTM", false)) {
                        activity.onPayTMWalletValidated();
                    }
                } else {
                    AppUtils.showToast(activity, message, "");
                    activity.walletPanel.refresh();
                }
            } else {
                AppUtils.showConnectionTimeoutDialog(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
