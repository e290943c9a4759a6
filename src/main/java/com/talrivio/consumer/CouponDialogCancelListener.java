/*
 * Hides the soft keyboard for the coupon input when the coupon dialog is cancelled, whether by
 * back press or by an explicit cancel() call.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.widget.EditText;

import com.talrivio.utils.KeyboardUtils;

class CouponDialogCancelListener implements DialogInterface.OnCancelListener {

    private final MainMapActivity activity;
    private final EditText input;

    CouponDialogCancelListener(MainMapActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        KeyboardUtils.hideKeyboard(this.activity, this.input);
    }
}
