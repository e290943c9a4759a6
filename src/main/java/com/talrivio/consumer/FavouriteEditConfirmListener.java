/*
 * Closes its dialog on click, then calls ProfileActivity.confirmDelete with the list position
 * captured when this listener was built.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class FavouriteEditConfirmListener implements DialogInterface.OnClickListener  {
	final ProfileActivity activity;
	final int position;

	FavouriteEditConfirmListener(ProfileActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.confirmDelete(position);
	}
}
