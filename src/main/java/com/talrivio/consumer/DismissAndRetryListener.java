/*
 * Dialog button handler that dismisses the dialog, then has the splash activity request the app
 * config once more.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class DismissAndRetryListener implements DialogInterface.OnClickListener {
	final SplashScreenActivity activity;

	DismissAndRetryListener(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.fetchAppConfig();
	}
}
