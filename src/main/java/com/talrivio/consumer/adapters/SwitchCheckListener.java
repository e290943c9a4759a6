/*
 * Passes a user's toggle of a contact card's auto-share switch to the adapter's check callback,
 * together with the card's current layout position. One instance is attached per bind, and it
 * holds the adapter and the holder.
 */
package com.talrivio.consumer.adapters;

import android.widget.CompoundButton;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final EmergencyContactAdapter adapter;
    final EmergencyContactAdapter.ContactViewHolder holder;

    SwitchCheckListener(EmergencyContactAdapter adapter, EmergencyContactAdapter.ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only react to changes made by the user, not to programmatic setChecked calls

        if (buttonView.isPressed()) {
            adapter.checkListener.onCheckChanged(holder.getLayoutPosition(), isChecked);
        }

    }
}
