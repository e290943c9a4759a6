/*
 * Logs the user out when the dialog's button is clicked, clearing stored session data and
 * restarting at SignUpActivity.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.content.Intent;

import com.talrivio.consumer.driverscore.PrefsCache;
import com.talrivio.consumer.signup.SignUpActivity;

class LogoutClickListener implements DialogInterface.OnClickListener  {
	final ProfileActivity activity;
	
	LogoutClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Favourites and the current booking are cleared, and the cache emptied, even when the
		// user is not logged in.
		activity.editor.putString("city_favourite", "");
		activity.editor.putString("customer_favourite", "");
		activity.editor.putString("CURRENT_BOOKING", "");
		activity.editor.commit();
		new PrefsCache().clearAll();
		// Account keys are reset and the sign-up screen opened only for a logged-in user;
		// otherwise the activity stays open.
		if (activity.prefs.getBoolean("loggedin", false)) {
			activity.editor.putBoolean("loggedin", false);
			activity.editor.putBoolean("PayTM", false);
			activity.editor.putBoolean("TFSCredits", false);
			activity.editor.putString("user_id", "");
			activity.editor.putString("user_hash", "");
			activity.editor.putString("new_referral_code", "");
			activity.editor.putString("referral_url", "");
			activity.editor.remove("IS_PHONENUMBER_VERIFIED");
			activity.editor.commit();
			Intent intent = new Intent(activity, SignUpActivity.class);
			// These flags clear the existing task, so back navigation cannot return to the
			// profile.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
