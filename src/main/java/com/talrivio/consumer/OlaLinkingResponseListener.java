/*
 * Handles the account existence reply. It dismisses the progress dialog, parses the JSON with Gson
 * using only @Expose fields, and opens LinkingActivity with the user-exists and email-exists
 * flags. A reply that parses to nothing or has no response data stops after the dialog is closed.
 */
package com.talrivio.consumer;

import android.content.Intent;

import com.talrivio.consumer.olalinking.LinkingActivity;
import com.talrivio.consumer.olalinking.model.ExistenceResponse;

import org.json.JSONObject;

class OlaLinkingResponseListener implements com.android.volley.Response.Listener<JSONObject> {
    final MainMapActivity activity;

    OlaLinkingResponseListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Dismissed first, so the dialog closes even when the reply is discarded below.
        activity.progressDialog.dismiss();

        // Expects a non-null response with response data present. Only the response data is checked before use.
        ExistenceResponse existenceResponse = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.toString(), ExistenceResponse.class);
        if (existenceResponse == null || existenceResponse.getResponseData() == null) {
            return;
        }

        Intent intent = new Intent(activity, LinkingActivity.class);
        intent.putExtra("is_user_exists", existenceResponse.getResponseData().getUserExists());
        intent.putExtra("is_email_exists", existenceResponse.getResponseData().getEmailExists());
        activity.startActivity(intent);

    }
}
