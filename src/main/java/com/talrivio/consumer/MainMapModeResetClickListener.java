package com.talrivio.consumer;

import android.view.View;

/**
 * Click handler that sets the activity's sliding menu to mode 0 and then toggles it.
 */
class MainMapModeResetClickListener implements View.OnClickListener {

    final MainMapActivity activity;

    MainMapModeResetClickListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.slidingMenu.setMode(0);
        this.activity.slidingMenu.toggle();
    }
}
