/*
 * Drawer menu action that calls openPayTm on the main map activity when clicked.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.drawer.DrawerItem;

class OpenPayTmMenuAction implements DrawerItem.ClickListener {
    final MainMapActivity activity;

    OpenPayTmMenuAction(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        this.activity.openPayTm();
    }
}
