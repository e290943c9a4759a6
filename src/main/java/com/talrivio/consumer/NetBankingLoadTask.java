/*
 * Callback for the net-banking request. onStart shows a progress dialog with the general loader
 * message from preferences. onResult hands the response to handleBankResponse, then cancels that
 * dialog.
 */
package com.talrivio.consumer;

import com.talrivio.callbacks.TaskCallback;
import com.talrivio.utils.ProgressHud;

class NetBankingLoadTask implements TaskCallback<String, Void, String> {
    final NetBankingActivity activity;

    NetBankingLoadTask(NetBankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        this.activity.dialog = ProgressHud.createProgressDialog(this.activity, "", true, false, this.activity);
        ProgressHud.setMessage(this.activity.preferences.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));
    }

    @Override
    public void onResult(String result) {
        this.activity.handleBankResponse(result);
        // onStart must run first, since the dialog it creates is read here.
        if (this.activity.dialog.isShowing()) {
            this.activity.dialog.cancel();
        }
    }
}
