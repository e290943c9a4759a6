package com.talrivio.consumer;

import android.content.DialogInterface;

/**
 * Cancelling leaves the splash activity running, unlike CancelAndFinishListener, which finishes
 * it.
 */
class SplashCancelListener implements DialogInterface.OnCancelListener {

	final SplashScreenActivity activity;

	SplashCancelListener(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Nothing to do when the dialog is cancelled.
	}

}
