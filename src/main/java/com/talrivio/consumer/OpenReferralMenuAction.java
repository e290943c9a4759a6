/*
 * Drawer menu action that calls openReferral on the main map activity when clicked.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.drawer.DrawerItem;

class OpenReferralMenuAction implements DrawerItem.ClickListener {
    final MainMapActivity activity;

    OpenReferralMenuAction(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        this.activity.openReferral();
    }
}
