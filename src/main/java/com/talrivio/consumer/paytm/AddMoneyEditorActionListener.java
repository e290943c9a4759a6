/*
 * Submits the add-money amount when the keyboard's Go action fires on a text field, passing that
 * field to the activity's addMoney.
 */
package com.talrivio.consumer.paytm;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddMoneyEditorActionListener implements TextView.OnEditorActionListener {

    final PayTMActivity activity;

    AddMoneyEditorActionListener(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only Go is consumed; returning false for any other action lets the field apply its
        // default behaviour.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            this.activity.addMoney(v);
            handled = true;
        }
        return handled;
    }
}
