/*
 * Flips the shared static paymentInProgress flag, returns the new value as "txn_Response" together
 * with the activity's amount under RESULT_OK, and finishes the card details host activity.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.content.Intent;

class CardDetailsFinishRunnable implements Runnable {
    final CardDetailsClickListener cardDetailsHost;

    CardDetailsFinishRunnable(CardDetailsClickListener cardDetailsHost) {
        this.cardDetailsHost = cardDetailsHost;
    }

    @Override
    public void run() {
        // The flag is inverted, not set: false becomes true and is reported as true, and a second
        // run would report false.
        CardDetailsActivity.paymentInProgress = !CardDetailsActivity.paymentInProgress;
        Intent txnIntent = new Intent();
        txnIntent.putExtra("txn_Response", CardDetailsActivity.paymentInProgress);
        txnIntent.putExtra("txn_amount", cardDetailsHost.activity.amount);
        cardDetailsHost.activity.setResult(Activity.RESULT_OK, txnIntent);
        cardDetailsHost.activity.finish();
    }
}
