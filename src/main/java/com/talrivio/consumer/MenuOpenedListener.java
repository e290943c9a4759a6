/*
 * Called when the sliding menu closes; it hides the transparent_view overlay by setting it to
 * GONE.
 */
package com.talrivio.consumer;

import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class MenuOpenedListener implements SlidingMenu.OnCloseListener {
    final MainMapActivity activity;

    MenuOpenedListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        activity.findViewById(R.id.transparent_view).setVisibility(View.GONE);
    }
}
