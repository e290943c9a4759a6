/*
 * On a delete tap, saves the row position in the activity's count and asks the activity to delete
 * that contact by id. RemoveEmergencyContactListener later removes the row at count.
 */
package com.talrivio.consumer.sos;

import com.talrivio.consumer.adapters.EmergencyContactAdapter;

class ContactSelectedListener implements EmergencyContactAdapter.ContactDeleteListener {

    final AddEmergencyContactActivity activity;

    ContactSelectedListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete(int position) {
        activity.count = position;
        activity.deleteContact(activity.contacts.get(position).id);
    }
}
