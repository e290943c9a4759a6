/*
 * Click handler for the OK button of the alert built by OtpVerificationFragment.showAlertDialog;
 * it closes the alert and leaves the screen.
 */
package com.talrivio.consumer.olalinking;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final OtpVerificationFragment fragment;

    final AlertDialog dialog;

    DismissDialogListener(OtpVerificationFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Cleared first so onSaveInstanceState stops saving it and a recreated fragment does not
        // show the alert again.
        fragment.limitExceeded = false;
        dialog.dismiss();
        fragment.getFragmentManager().popBackStack();
    }
}
