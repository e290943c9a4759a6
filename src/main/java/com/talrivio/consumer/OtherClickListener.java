/*
 * Choosing the other row selects option 4, then enables and clears the free-text address field so
 * a custom label can be typed.
 */
package com.talrivio.consumer;

import android.view.View;

import com.talrivio.utils.ValidationUtils;

class OtherClickListener implements View.OnClickListener {
	final SaveLocationDialog fragment;

	OtherClickListener(SaveLocationDialog fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.selectOption(4);
		fragment.otherAddressInput.setEnabled(true);
		fragment.otherAddressInput.setText("");
		ValidationUtils.isNetworkAvailable(fragment.getActivity());
	}
}
