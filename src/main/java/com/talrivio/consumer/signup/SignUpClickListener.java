/*
 * Sign-up button handler that opens SignInRegisterActivity with action "signUp" under request code
 * 1. This is the code SignInClickListener uses, so onActivityResult treats both alike.
 */
package com.talrivio.consumer.signup;

import android.content.Intent;
import android.view.View;

class SignUpClickListener implements View.OnClickListener {
    final SignUpActivity activity;

    SignUpClickListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View paramView) {
        Intent localIntent = new Intent(activity, SignInRegisterActivity.class);
        localIntent.putExtra("action", "signUp");
        activity.startActivityForResult(localIntent, 1);
    }
}
