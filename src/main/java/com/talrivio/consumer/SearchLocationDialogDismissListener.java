/*
 * Dialog button handler for SearchLocationActivity that simply dismisses the dialog on any click.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class SearchLocationDialogDismissListener implements DialogInterface.OnClickListener  {
	final SearchLocationActivity activity;
	
	SearchLocationDialogDismissListener(SearchLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
