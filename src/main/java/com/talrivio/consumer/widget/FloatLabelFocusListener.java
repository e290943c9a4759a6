/*
 * Re-evaluates the floating label, with animation, whenever the bound EditText gains or loses
 * focus.
 */
package com.talrivio.consumer.widget;

import android.view.View;

class FloatLabelFocusListener implements View.OnFocusChangeListener {

	final FloatLabelLayout layout;

	FloatLabelFocusListener(FloatLabelLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		layout.updateLabelState(true);
	}

}
