/*
 * Negative-button handler that reports the cancel to the save-location listener, passing it the
 * fragment's dialog.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
	final SaveLocationDialog fragment;

	NegativeButtonListener(SaveLocationDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.listener.onCancelled2(fragment.getDialog());
	}
}
