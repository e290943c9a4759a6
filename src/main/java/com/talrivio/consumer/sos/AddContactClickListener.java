/*
 * Handles the confirm button of the add-contact dialog. It copies the typed name and phone into
 * the activity's fields and adds the contact only when no listed contact has that phone. Otherwise
 * it shows the duplicate-contact error. The dialog is dismissed in both cases.
 */
package com.talrivio.consumer.sos;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.talrivio.consumer.R;

class AddContactClickListener implements View.OnClickListener {

    final AddEmergencyContactActivity activity;
    final EditText nameField;
    final EditText phoneField;
    final AlertDialog dialog;

    AddContactClickListener(AddEmergencyContactActivity activity, EditText nameField, EditText phoneField, AlertDialog dialog) {
        this.activity = activity;
        this.nameField = nameField;
        this.phoneField = phoneField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.contactName = nameField.getText().toString();
        activity.contactPhone = phoneField.getText().toString();

        // indexOfPhone is negative when no contact has this phone. A new contact is added with a
        // null id and the activity's current auto-share flag.
        if (activity.indexOfPhone(activity.contactPhone) < 0) {
            activity.addContact(null, activity.contactName, activity.contactPhone,
                    activity.enableAutoShare);
        } else {
            activity.alreadyPresentError.setVisibility(View.VISIBLE);
            activity.alreadyPresentError.setText(R.string.contact_already_present);
        }
        dialog.dismiss();
    }
}
