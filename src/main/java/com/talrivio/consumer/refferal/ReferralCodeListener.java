package com.talrivio.consumer.refferal;

import android.widget.Toast;

import com.android.volley.Response;
import com.talrivio.consumer.driverscore.AppLogger;

import org.json.JSONObject;

class ReferralCodeListener implements Response.Listener<JSONObject> {

    final ReferralActivity activity;
    ReferralCodeListener(ReferralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // A missing "status" or "referral_code" key throws and is ignored, but the response is
            // still logged below.
            if (response.getString("status").equals("error")) {
                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();

            } else {
                activity.referralCodeView.setText(response.getString("referral_code"));
                // Stored so later visits read the code from prefs instead of fetching it; commit
                // writes synchronously, before the share text is built again with the code.
                activity.editor.putString("new_referral_code", response.getString("referral_code"));
                activity.editor.commit();
                activity.buildShareText();


            }

        } catch (Exception e) {
        }

        AppLogger.log(response.toString());
    }
}
