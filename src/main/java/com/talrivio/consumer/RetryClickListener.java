/*
 * Positive-button handler for the update dialog that opens the Play Store through the splash
 * activity.
 */
package com.talrivio.consumer;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	
	final DialogShowListener host;
	
	RetryClickListener(DialogShowListener dialogShowListener) {
		this.host = dialogShowListener;
	}
	
	@Override
	public void onClick(View v) {
		host.activity.openPlayStore();
	}
	
}
