package com.talrivio.consumer;

import android.content.DialogInterface;
import android.widget.Toast;

class MyTripsEmailDialogListener implements DialogInterface.OnClickListener {
    final MyTripsActivity activity;
    final String bookingId;

    MyTripsEmailDialogListener(MyTripsActivity activity, String bookingId) {
        this.activity = activity;
        this.bookingId = bookingId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String mail = this.activity.receiptEmailInput.getText().toString();
        // Empty input is checked first, so it gets its own message. The dialog closes either way;
        // only a valid address is sent.
        if (mail.length() == 0) {
            Toast.makeText(this.activity, "Email id empty", Toast.LENGTH_SHORT).show();
        } else if (MyTripsActivity.isValidEmail(mail)) {
            dialog.cancel();
            // Uses the booking id captured when the dialog was built.
            this.activity.new EmailReceiptTask(this.bookingId).execute(new Void[0]);
        } else {
            Toast.makeText(this.activity, "Email id not valid", Toast.LENGTH_SHORT).show();
        }
    }
}
