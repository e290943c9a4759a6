/*
 * Callback for a task started from SignInTask. onStart shows a progress dialog. onResult logs the
 * result, posts dismissal of that dialog to the UI thread and finishes the activity.
 */
package com.talrivio.consumer.signup;

import android.app.Dialog;

import com.talrivio.callbacks.TaskCallback;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.ProgressHud;

class ConfigAsyncTask implements TaskCallback<Void, Void, String> {
    Dialog progressDialog;
    final SignInRegisterActivity.SignInTask outerTask;

    ConfigAsyncTask(SignInRegisterActivity.SignInTask signInTask) {
        this.outerTask = signInTask;
    }

    @Override
    public final void onStart() {
        progressDialog = ProgressHud.createProgressDialog(outerTask.activity, "", true, false, outerTask.activity);
        ProgressHud.setMessage("Loading...Please wait");
    }

    @Override
    public final void onResult(String result) {
        AppLogger.log(result);
        try {
            // The posted runnable reads progressDialog, which onStart sets, and skips dismissal
            // while it is still null.
            outerTask.activity.runOnUiThread(new DismissProgressRunnable(this));
        } catch (IllegalArgumentException e) {
            AppLogger.log("::Error::" + e.getLocalizedMessage());
        } finally {
            // Runs in finally, so the activity finishes even when posting throws
            // IllegalArgumentException.
            outerTask.activity.finish();
        }
    }
}
