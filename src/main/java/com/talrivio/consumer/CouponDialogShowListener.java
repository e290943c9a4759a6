/*
 * Wires up the coupon dialog each time it is shown. It binds the apply and cancel buttons to
 * listeners that reach this object's views through their parent reference, focuses the input and
 * opens the keyboard.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.talrivio.utils.KeyboardUtils;

class CouponDialogShowListener implements DialogInterface.OnShowListener {

    /**
     * Shared with the apply and cancel listeners, which read these views through this object.
     */
    final MainMapActivity activity;
    final Button applyButton;
    final EditText couponInput;
    final ProgressBar progressBar;
    final Button cancelButton;

    CouponDialogShowListener(MainMapActivity activity, Button applyButton, EditText couponInput, ProgressBar progressBar, Button cancelButton) {
        this.activity = activity;
        this.applyButton = applyButton;
        this.couponInput = couponInput;
        this.progressBar = progressBar;
        this.cancelButton = cancelButton;
    }

    @Override
    public void onShow(DialogInterface d) {
        applyButton.setOnClickListener(
                new CouponApplyClickListener(this, d));

        cancelButton.setOnClickListener(
                new CouponCancelClickListener(this, d));

        couponInput.requestFocus();
        // If the activity's coupon label differs from the default prompt text (compared
        // case-insensitively), its text is copied into the input as an existing code, with the
        // cursor moved to the end.
        if (!activity.getString(R.string.have_coupon_code)
                          .equalsIgnoreCase(activity.couponCodeText.getText() + "")) {
            couponInput.setText(activity.couponCodeText.getText());
            couponInput.setSelection(couponInput.getText().length());
        }
        KeyboardUtils.showKeyboard(activity, couponInput);
    }
}
