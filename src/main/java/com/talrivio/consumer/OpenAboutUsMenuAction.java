/*
 * Drawer menu action that calls openAboutUs on the main map activity when the item is clicked.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.drawer.DrawerItem;

class OpenAboutUsMenuAction implements DrawerItem.ClickListener {
    final MainMapActivity activity;

    OpenAboutUsMenuAction(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        this.activity.openAboutUs();
    }
}
