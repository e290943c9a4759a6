/*
 * Dialog button handler that always dismisses the dialog. When constructed with finish true, it
 * also returns RESULT_OK with returning_from set to "register" and closes the activity.
 */
package com.talrivio.consumer.signup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final SignInRegisterActivity activity;
    final boolean finish;

    DismissAndFinishListener(SignInRegisterActivity activity, boolean finish) {
        this.activity = activity;
        this.finish = finish;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.finish) {
            Intent intent = new Intent();
            intent.putExtra("returning_from", "register");
            // setResult has to come before finish, or the caller receives no result.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
