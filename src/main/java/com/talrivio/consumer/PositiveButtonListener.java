/*
 * Positive-button handler that passes the typed address, the selected option (1 to 4) and the
 * dialog to the save-location listener.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class PositiveButtonListener implements DialogInterface.OnClickListener {
	final SaveLocationDialog fragment;

	PositiveButtonListener(SaveLocationDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For options 1 to 3 the field is disabled and cleared, so address is an empty string.
		String address = fragment.otherAddressInput.getText().toString();
		fragment.listener.onLocationSaved(fragment.getDialog(), address, fragment.selectedOption);

	}
}
