/*
 * Drawer item callback that opens the user's trips through activity.openMyTrips when the item is
 * clicked.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.drawer.DrawerItem;

class ReloadCallbackListener implements DrawerItem.ClickListener {
    final MainMapActivity activity;

    ReloadCallbackListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.openMyTrips();
    }
}
