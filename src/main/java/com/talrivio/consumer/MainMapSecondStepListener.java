/*
 * Drawer item click handler that delegates to the activity's openEmergencyContact when the item is
 * clicked.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.drawer.DrawerItem;

class MainMapSecondStepListener implements DrawerItem.ClickListener {

    final MainMapActivity activity;

    MainMapSecondStepListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        this.activity.openEmergencyContact();
    }
}
