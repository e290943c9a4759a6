/*
 * Shows a long toast near the top of ProfileActivity using the custom favourites layout.
 */
package com.talrivio.consumer;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

class FavoritesToastRunnable implements Runnable {
	final ProfileActivity activity;
	
	FavoritesToastRunnable(ProfileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_favorites, (ViewGroup) activity.findViewById(R.id.layout_root));
		Toast toast = Toast.makeText(activity, "Add Favorites from Map Screen", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		// setView replaces the view that makeText built, so the toast displays the custom layout
		// instead of the view that held the makeText text.
		toast.setView(layout);
		toast.show();
	}
}
