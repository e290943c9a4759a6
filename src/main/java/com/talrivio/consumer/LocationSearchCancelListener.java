/*
 * Receives cancel events for a dialog tied to a PopularLoadTask and takes no action on them.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class LocationSearchCancelListener implements DialogInterface.OnCancelListener  {
	final SearchLocationActivity.PopularLoadTask owner;
	
	LocationSearchCancelListener(SearchLocationActivity.PopularLoadTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
