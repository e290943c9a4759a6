/*
 * Button handler for a ProfileActivity dialog whose only action on click is to dismiss that
 * dialog.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class ProfileDialogDismissListener implements DialogInterface.OnClickListener  {

    final ProfileActivity activity;

    ProfileDialogDismissListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
