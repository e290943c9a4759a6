/*
 * Negative-button handler that cancels the dialog and then moves on through the host's splash
 * activity to the next screen.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final DialogShowListener host;
	final DialogInterface dialog;
	
	CancelClickListener(DialogShowListener dialogShowListener, DialogInterface dialog) {
		this.host = dialogShowListener;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		dialog.cancel();
		host.activity.proceedToNextScreen();
	}
	
}
