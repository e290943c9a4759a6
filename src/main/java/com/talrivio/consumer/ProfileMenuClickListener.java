/*
 * Routes profile popup menu choices by their title text, compared case-insensitively, to
 * openChangePassword or logout.
 */
package com.talrivio.consumer;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ProfileMenuClickListener implements PopupMenu.OnMenuItemClickListener  {
	final ProfileActivity activity;

	ProfileMenuClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem itemMenu) {
		String itemTitle = itemMenu.getTitle().toString();
		if (itemTitle.equalsIgnoreCase("Change Password")) {
			activity.openChangePassword();
		} else if (itemTitle.equalsIgnoreCase("Logout")) {
			activity.logout();
		}
		// Every item is reported as handled, including titles that match neither choice.
		return true;
	}
}
