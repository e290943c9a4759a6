package com.talrivio.consumer.widget;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

/**
 * Class that listens out for the "label animator" animation ending
 */
class LabelAnimationEndListener extends ViewPropertyAnimatorListenerAdapter {

	final FloatLabelLayout layout;

	LabelAnimationEndListener(FloatLabelLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(View view) {
		// Runs only after the hide animation, so the label stays visible while it slides down.
		layout.label.setVisibility(View.INVISIBLE);
		// Restores the hint that showLabel cleared.
		layout.editText.setHint(layout.hint);
	}

}
