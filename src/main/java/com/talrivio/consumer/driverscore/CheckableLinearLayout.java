/*
 * A LinearLayout with a checked state that drawables can react to. setChecked and toggle change
 * the flag, refresh the drawable state and tell the optional listener, and onCreateDrawableState
 * adds state_checked while checked.
 */
package com.talrivio.consumer.driverscore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * This class uses the Checkable interface to indicate whether or not it is selected.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean checked = false;
	
	private OnCheckedChangeListener listener;
	
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		
		// Setting the same value does nothing, so the listener hears only real changes.
		if (checked != this.checked) {
			this.checked = checked;
			refreshDrawableState();
			
			if (listener != null) {
				listener.onCheckedChanged(this, this.checked);
			}
		}
	}

	public void toggle() {
		setChecked(!checked);
	}

	private static final int[] CHECKED_STATE_SET = {
	    android.R.attr.state_checked
	};
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	    // One extra slot is asked for so that state_checked fits when it is merged in below.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	    if (isChecked()) {
	        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	    }
	    return drawableState;
	}
	
	public static interface OnCheckedChangeListener {
		void onCheckedChanged(View v, boolean isChecked);
	}
}
