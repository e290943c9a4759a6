/*
 * Drawer item click handler that calls the activity's openPriceChart when the item is clicked.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.drawer.DrawerItem;

class MainMapFirstStepListener implements DrawerItem.ClickListener {

    final MainMapActivity activity;

    MainMapFirstStepListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        this.activity.openPriceChart();
    }
}
