/*
 * Once the dialog is shown, wires its positive button to open the Play Store and its negative
 * button to cancel the dialog and go on to the next screen.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.widget.Button;

class DialogShowListener implements DialogInterface.OnShowListener {
	
	final SplashScreenActivity activity;
	final Button positiveButton;
	final Button negativeButton;
	
	DialogShowListener(SplashScreenActivity splashScreenActivity, Button positiveButton, Button negativeButton) {
		this.activity = splashScreenActivity;
		this.positiveButton = positiveButton;
		this.negativeButton = negativeButton;
	}
	
	/**
	 * Listeners set straight on the buttons replace the dialog's default click handling.
	 */
	@Override
	public void onShow(DialogInterface dialog) {
		positiveButton.setOnClickListener(new RetryClickListener(this));
		
		negativeButton.setOnClickListener(new CancelClickListener(this, dialog));
	}
}
