/*
 * Dialog button handler that only dismisses the dialog; onClick does not use the stored
 * ProfileActivity.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class ProfileDialogCloseListener implements DialogInterface.OnClickListener {
	final ProfileActivity activity;
	
	ProfileDialogCloseListener(ProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
