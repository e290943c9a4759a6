package com.talrivio.consumer;

import android.view.View;

/**
 * Pay button of the card screen. The payment gateway is not part of the app: its check is stood
 * in for by a short wait, after which CardDetailsFinishRunnable returns the result.
 */
class CardDetailsClickListener implements View.OnClickListener {
    final CardDetailsActivity activity;

    CardDetailsClickListener(CardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startVerification();
        v.postDelayed(new CardDetailsFinishRunnable(this), 1500);
    }
}
