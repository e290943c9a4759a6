/*
 * Reacts to a contact's switch being toggled. It stores the new state as the activity's auto-share
 * flag, sends an update for that contact with its id, name and phone, then records the position as
 * selected.
 */
package com.talrivio.consumer.sos;

import com.talrivio.consumer.adapters.EmergencyContactAdapter;

class ContactCheckedListener implements EmergencyContactAdapter.ContactSwitchListener {

    final AddEmergencyContactActivity activity;

    ContactCheckedListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckChanged(int position, boolean checked) {
        activity.enableAutoShare = checked;
        activity.updateContact(activity.contacts.get(position).id,
                activity.contacts.get(position).name, activity.contacts.get(position).phone,
                activity.enableAutoShare);
        activity.selectedPosition = position;
    }
}
