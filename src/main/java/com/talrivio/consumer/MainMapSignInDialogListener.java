/*
 * Dialog button handler that starts SignInRegisterActivity for a result. The request code given at
 * construction comes back in the activity's onActivityResult, so the activity can tell which flow
 * started the sign-in.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.content.Intent;

import com.talrivio.consumer.signup.SignInRegisterActivity;

class MainMapSignInDialogListener implements DialogInterface.OnClickListener {

    private final MainMapActivity activity;
    private final int requestCode;

    MainMapSignInDialogListener(MainMapActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent signInIntent = new Intent(activity, SignInRegisterActivity.class);
        this.activity.startActivityForResult(signInIntent, this.requestCode);
    }
}
