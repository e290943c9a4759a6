/*
 * Handles the coupon dialog's apply button. With a non-empty code it shows the spinner, disables
 * the button and hands the code to the activity; otherwise it hides the spinner and shows a
 * centered prompt toast.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class CouponApplyClickListener implements View.OnClickListener {

    final CouponDialogShowListener parent;
    final DialogInterface dialog;

    CouponApplyClickListener(CouponDialogShowListener parent, DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(parent.couponInput.getText())) {
            parent.progressBar.setVisibility(View.VISIBLE);
            parent.activity.setButtonEnabled(parent.applyButton, false);
            // The dialog, spinner and button go to applyCoupon along with the code, which is made
            // a String by appending an empty string to the Editable.
            parent.activity.applyCoupon(dialog, parent.progressBar, parent.applyButton,
                    parent.couponInput.getText() + "");
        } else {
            parent.progressBar.setVisibility(View.INVISIBLE);
            Toast toast = Toast.makeText(parent.activity, "Please enter a coupon code", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
