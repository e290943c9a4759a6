/*
 * Makes the keyboard's GO action on the comment field submit the feedback dialog, as the right
 * button does.
 */
package com.talrivio.consumer.driverscore;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SubmitOnEnterListener implements TextView.OnEditorActionListener {

    final FeedbackDialog dialog;

    SubmitOnEnterListener(FeedbackDialog feedbackDialog) {
        this.dialog = feedbackDialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only GO is handled; any other action returns false so the default behaviour runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            dialog.submit();
            handled = true;
        }
        return handled;
    }
}
