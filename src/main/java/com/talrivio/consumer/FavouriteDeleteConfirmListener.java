/*
 * Confirms deletion of the favourite at the stored list position. It closes the dialog and runs a
 * DeleteFavouriteTask for that position on the shared thread pool with no arguments.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

import com.talrivio.utils.TaskExecutor;

class FavouriteDeleteConfirmListener implements DialogInterface.OnClickListener {
	final ProfileActivity activity;
	final int position;
	
	FavouriteDeleteConfirmListener(ProfileActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		TaskExecutor.executeOnThreadPool(activity.new DeleteFavouriteTask(position), (Void[]) null);
	}
}
