/*
 * Editor action handler that returns false for every action, so the text field's default handling
 * of the action still runs.
 */
package com.talrivio.consumer;

import android.view.KeyEvent;
import android.widget.TextView;

class NetBankingEditorActionListener implements TextView.OnEditorActionListener {
    final NetBankingActivity activity;

    NetBankingEditorActionListener(NetBankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return false;
    }
}
