/*
 * Turns the credit-status reply into rows for the summary list and appends them to the activity's
 * referralEntries. It adds an optional "Referred You" row for whoever referred this user, then one
 * "Referred By You" row per history item. It then sets the total text and shows the summary panel
 * only when this reply yielded a referrer or history items, with the list wired to a new adapter
 * wrapped in a swing-in animation. A reply whose status is "error" only shows its message. A
 * parsing exception is logged and keeps whatever rows were added before it.
 */
package com.talrivio.consumer.refferal;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

class CreditStatusListener implements Response.Listener<JSONObject> {

    final ReferralActivity activity;
    CreditStatusListener(ReferralActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        AppLogger.log("Referral Credential Status");
        // Dismissed before parsing, so the dialog closes even when parsing throws.
        activity.progressDialog.dismiss();
        try {
            if (response.getString("status").equals("error")) {
                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();

            } else {

                JSONObject responseJson=response.getJSONObject("response_data");
                JSONArray referralHistory=responseJson.getJSONArray("txn_history");
                String totalAmount=responseJson.getString("total_amount");

                // Read only when the key exists. The next check repeats the same has() test, so
                // getString is never called on a null referredBy.
                JSONObject referredBy=null;
                if(responseJson.has("referrer_details"))
                {
                    referredBy=responseJson.getJSONObject("referrer_details");
                }

                if(responseJson.has("referrer_details"))
                {
                    ReferralEntry referralEntry=new ReferralEntry();
                    referralEntry.setName(referredBy.getString("name"));
                    referralEntry.setDetail("Referred You");
                    // The amount text is the rupee sign prefixed to the server string, so "50"
                    // becomes "₹50".
                    referralEntry.setAmount("\u20B9" + referredBy.getString("reg_credit_amount"));
                    activity.referralEntries.add(referralEntry);

                }

                if(referralHistory.length()!=0)
                {
                    for(int k=0;k<referralHistory.length();k++)
                    {
                        ReferralEntry referralEntry=new ReferralEntry();
                        referralEntry.setName(referralHistory.getJSONObject(k).getString("name"));
                        referralEntry.setDetail("Referred By You");
                        // An item with an empty booking_details array shows "Trip awaited".
                        // Otherwise only the first booking's txn_amount is shown, so bookings of
                        // 50 and 30 display "₹50".
                        if(referralHistory.getJSONObject(k).getJSONArray("booking_details").length()==0)
                        referralEntry.setAmount("Trip awaited");
                        else
                        referralEntry.setAmount("\u20B9" + referralHistory.getJSONObject(k).getJSONArray("booking_details").getJSONObject(0).getString("txn_amount"));

                        activity.referralEntries.add(referralEntry);

                    }
                }

                activity.referralTotalView.setText("\u20B9" + totalAmount);
                // Hidden only when this reply has neither a referrer nor any history items.
                if(!responseJson.has("referrer_details")&&(referralHistory.length()==0)) {

                    activity.summaryLayout.setVisibility(View.GONE);
                }
                else
                {

                    activity.summaryLayout.setVisibility(View.VISIBLE);
                    ReferralHistoryAdapter referralHistoryAdapter=new ReferralHistoryAdapter(activity.referralEntries,activity);
                    com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter referralSwingBottomInAnimationAdapter=new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(referralHistoryAdapter);
                    // The animation adapter is given the target list before it is installed as
                    // that list's adapter.
                    referralSwingBottomInAnimationAdapter.setAbsListView(activity.summaryListView);
                    activity.summaryListView.setAdapter(referralSwingBottomInAnimationAdapter);

                }
            }


        } catch (Exception e) {
            AppLogger.log(e.toString());
        }

        // The raw reply is logged whether or not parsing succeeded.
        AppLogger.log(response.toString());
    }
}
