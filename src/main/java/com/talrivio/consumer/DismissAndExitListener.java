/*
 * Dialog button handler that closes the dialog and finishes the splash activity, whichever button
 * index triggered it.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class DismissAndExitListener implements DialogInterface.OnClickListener {
	final SplashScreenActivity activity;

	DismissAndExitListener(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
