/*
 * Dialog button handler that dismisses the dialog and asks the splash activity to fetch the app
 * config again.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class DismissAndProceedListener implements DialogInterface.OnClickListener {
	final SplashScreenActivity activity;

	DismissAndProceedListener(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.fetchAppConfig();
	}

}
