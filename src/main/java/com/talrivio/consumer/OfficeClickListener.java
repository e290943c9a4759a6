/*
 * Choosing the office row selects option 2, then disables and empties the free-text address field,
 * which only the other option uses.
 */
package com.talrivio.consumer;

import android.view.View;

import com.talrivio.utils.ValidationUtils;

class OfficeClickListener implements View.OnClickListener {
	
		final SaveLocationDialog fragment;

		OfficeClickListener(SaveLocationDialog fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View arg0) {
			fragment.selectOption(2);
			fragment.otherAddressInput.setEnabled(false);
			fragment.otherAddressInput.setText("");
			ValidationUtils.isNetworkAvailable(fragment.getActivity());
		}
}
