/*
 * Choosing the home row selects option 1, then disables and clears the free-text address field
 * that only the other option uses.
 */
package com.talrivio.consumer;

import android.view.View;

import com.talrivio.utils.ValidationUtils;

class HomeClickListener implements View.OnClickListener {
	final SaveLocationDialog fragment;

	HomeClickListener(SaveLocationDialog fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View arg0) {
		fragment.selectOption(1);
		fragment.otherAddressInput.setEnabled(false);
		fragment.otherAddressInput.setText("");
		ValidationUtils.isNetworkAvailable(fragment.getActivity());
	}
}
