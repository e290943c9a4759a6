/*
 * Dialog button handler that dismisses the dialog and then finishes the splash activity, whichever
 * button was pressed.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
	final SplashScreenActivity activity;

	DismissAndFinishListener(SplashScreenActivity splashScreenActivity) {
		this.activity = splashScreenActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
