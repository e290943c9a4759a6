package com.talrivio.consumer;

import android.view.View;

/**
 * Pay button of the card screen: shows the wait for the card check, after which
 * CardDetailsFinishRunnable returns the screen's result.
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
