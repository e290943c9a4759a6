/*
 * Choosing the hangout row selects option 3, then disables and clears the free-text address field
 * that only the other option uses.
 */
package com.talrivio.consumer;

import android.view.View;

import com.talrivio.utils.ValidationUtils;

class HangoutClickListener implements View.OnClickListener {
	final SaveLocationDialog fragment;

	HangoutClickListener(SaveLocationDialog fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View arg0) {
		fragment.selectOption(3);
		fragment.otherAddressInput.setEnabled(false);
		fragment.otherAddressInput.setText("");
		ValidationUtils.isNetworkAvailable(fragment.getActivity());
	}
}
