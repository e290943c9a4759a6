/*
 * Starts a PlaceTextSearchTask with the search box text when the keyboard's search action fires.
 */
package com.talrivio.consumer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.talrivio.utils.TaskExecutor;

class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
	final SearchLocationActivity activity;
	
	SearchEditorActionListener2(SearchLocationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// A search runs only when there are no current results, but the search action is
			// consumed either way; other actions return false.
			if (activity.searchResults.size() == 0) {
				TaskExecutor.executeOnThreadPool(activity.new PlaceTextSearchTask(activity.searchBox.getText().toString()), (Void[]) null);
			}
			handled = true;
		}
		return handled;
	}
}
