/*
 * Drawer item click handler that delegates to the activity's linkPartnerAccount when the item is
 * clicked.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.drawer.DrawerItem;

class MainMapThirdStepListener implements DrawerItem.ClickListener {

    final MainMapActivity activity;

    MainMapThirdStepListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        this.activity.linkPartnerAccount();
    }
}
