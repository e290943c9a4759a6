/*
 * Runs the share chosen in the share list, picked by position. The first row opens the Facebook
 * share dialog with a link and the share text. The last row copies the share text to the
 * clipboard. Any other row aims the activity's shared send intent at that row's package and
 * activity and starts it. Each path that goes ahead records the share channel with the in-app
 * tracker.
 */
package com.talrivio.consumer.refferal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;

class ShareItemClickListener implements AdapterView.OnItemClickListener {

    final ReferralActivity activity;

    ShareItemClickListener(ReferralActivity activity){
        this.activity = activity;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position==0)
        {
            // If the dialog cannot show link content, nothing is shared and nothing is tracked.
            if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {

                // The title uses only the stored code, while the description carries the full
                // share text built by the activity.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle("Use " + activity.prefs.getString("new_referral_code", "") + " and ride free*")
                        .setContentUrl(Uri.parse("http://examplecabs.example/app"))
                        .setContentDescription(activity.shareText)
                        .build();
                com.facebook.share.widget.ShareDialog share = new com.facebook.share.widget.ShareDialog(activity);
                share.show(content);
                com.evtelin.inapp.InAppTracker.trackInAppViewName(activity,  ReferralActivity.class.getSimpleName(), "com.talrivio.consumer.refferal", "Referral shared through Facebook", null);
            }

        }

        else
        {
            // Positions count from 0, so position+1 equal to the list size means the last row, for
            // example position 5 of 6 rows. With only the two fixed rows, position 1 is the
            // clipboard row.
            if((position+1)==activity.shareApps.size())
            {
                try {
                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    // Copies the whole share text, not just the code as the long press on the code
                    // view does.
                    ClipData clip = ClipData.newPlainText("Referral_Code", activity.shareText);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "Copied to Clipboard", Toast.LENGTH_LONG).show();
                    com.evtelin.inapp.InAppTracker.trackInAppViewName(activity,  ReferralActivity.class.getSimpleName(), "com.talrivio.consumer.refferal", "Referral shared through Clipboard", null);

                }
                catch(Exception e)
                {

                }

            }
            else
            {
                // setClassName replaces the target on each tap, so the reused intent goes to the
                // tapped app. Its text is whatever buildShareText last put on it.
                activity.shareIntent.setClassName(activity.shareApps.get(position).getPackageName(), activity.shareApps.get(position).getActivityName());
                activity.startActivity(activity.shareIntent);
                com.evtelin.inapp.InAppTracker.trackInAppViewName(activity,  ReferralActivity.class.getSimpleName(), "com.talrivio.consumer.refferal", "Referral shared through "+activity.shareApps.get(position).getLabel(), null);
            }

        }


    }

}
