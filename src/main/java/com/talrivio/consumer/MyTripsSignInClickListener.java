/*
 * Dialog button handler that opens SignInRegisterActivity for a result, using the activity's
 * cancelRequestCode so the returned result can be matched to this request.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.content.Intent;

import com.talrivio.consumer.signup.SignInRegisterActivity;

class MyTripsSignInClickListener implements DialogInterface.OnClickListener {
    final MyTripsActivity activity;

    MyTripsSignInClickListener(MyTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity, SignInRegisterActivity.class);
        this.activity.startActivityForResult(intent, this.activity.cancelRequestCode);
    }
}
