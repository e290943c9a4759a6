/*
 * UI-thread step posted by ConfigAsyncTask.onResult that dismisses the task's progress dialog. It
 * skips dismissal when onStart has not created one.
 */
package com.talrivio.consumer.signup;

import com.talrivio.consumer.driverscore.AppLogger;

class DismissProgressRunnable implements Runnable {
    final ConfigAsyncTask task;

    DismissProgressRunnable(ConfigAsyncTask configAsyncTask) {
        this.task = configAsyncTask;
    }

    @Override
    public final void run() {
        if (task.progressDialog != null) {
            task.progressDialog.dismiss();
            AppLogger.log("dismissing dialog");
        }
    }
}
