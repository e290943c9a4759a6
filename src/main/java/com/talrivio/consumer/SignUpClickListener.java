/*
 * Opens the sign-in and registration screen for a result under REQUEST_REGISTER, so the activity's
 * result handling sees the outcome, and records a dashboard "Sign Up Clicked" event.
 */
package com.talrivio.consumer;

import android.content.Intent;
import android.view.View;

import com.talrivio.consumer.signup.SignInRegisterActivity;

class SignUpClickListener implements View.OnClickListener {
    final MainMapActivity activity;

    SignUpClickListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SignInRegisterActivity.class);
        activity.startActivityForResult(intent, activity.REQUEST_REGISTER);
        activity.trackDashboardEvent("Dashboard", "Sign Up Clicked");
    }
}
