/*
 * Copies the stored referral code to the clipboard when the code view is long-pressed, and shows
 * the copied code in a toast.
 */
package com.talrivio.consumer.refferal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

class CopyCodeLongClickListener implements View.OnLongClickListener {

    final ReferralActivity activity;

    CopyCodeLongClickListener(ReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Referral_Code", activity.prefs.getString("new_referral_code", ""));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, activity.prefs.getString("new_referral_code", "")+" Copied to Clipboard", Toast.LENGTH_LONG).show();
            // Returning true consumes the long press. If any step throws, the exception is
            // swallowed and false is returned, so the press is not consumed.
            return true;
        }
        catch(Exception e)
        {

        }

        return false;
    }
}
