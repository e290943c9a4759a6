/*
 * Cancels the coupon dialog when its cancel button is clicked; cancel() also runs any
 * OnCancelListener set on that dialog.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.view.View;

class CouponCancelClickListener implements View.OnClickListener {

    final CouponDialogShowListener parent;
    final DialogInterface dialog;

    CouponCancelClickListener(CouponDialogShowListener parent, DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
