/*
 * Runnable that scrolls the activity's scroll view to its bottom with fullScroll(FOCUS_DOWN),
 * which may also move focus downward.
 */
package com.talrivio.consumer.paytm;

import android.view.View;

class ScrollToBottomRunnable implements Runnable {

    final PayTMActivity activity;

    ScrollToBottomRunnable(PayTMActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
