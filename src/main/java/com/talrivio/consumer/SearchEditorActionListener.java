/*
 * Handles the IME action of the search field. Only the search action starts a PlaceTextSearchTask
 * on the thread pool, and only that action is reported as consumed.
 */
package com.talrivio.consumer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrivio.utils.TaskExecutor;

/**
 * The keyboard's search key runs a place text search for what was typed.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final MainMapActivity activity;

	SearchEditorActionListener(MainMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// The text is read when the key is pressed. The task is an inner class of the
			// activity, hence activity.new.
			TaskExecutor.executeOnThreadPool(activity.new PlaceTextSearchTask(activity.searchField.getText().toString()), (Void[]) null);
			handled = true;
		}
		// False for every other action, so the field's default handling still runs for it.
		return handled;
	}
}
