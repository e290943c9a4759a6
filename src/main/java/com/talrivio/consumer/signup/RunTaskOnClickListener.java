/*
 * Dialog button handler that starts a new DialogActionTask of the activity on TaskExecutor's
 * thread pool with no arguments. It then cancels the dialog without waiting for the task.
 */
package com.talrivio.consumer.signup;

import android.content.DialogInterface;

import com.talrivio.utils.TaskExecutor;

class RunTaskOnClickListener implements DialogInterface.OnClickListener {
    final SignInRegisterActivity activity;

    RunTaskOnClickListener(SignInRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskExecutor.executeOnThreadPool(activity.new DialogActionTask(), (Void[]) null);
        dialog.cancel();
    }
}
