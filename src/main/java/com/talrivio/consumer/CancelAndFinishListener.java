/*
 * When a dialog is cancelled, dismisses it and finishes the splash activity, so backing out of the
 * dialog closes that screen.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class CancelAndFinishListener implements DialogInterface.OnCancelListener {
	final SplashScreenActivity activity;

	CancelAndFinishListener(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		activity.finish();
	}
}
