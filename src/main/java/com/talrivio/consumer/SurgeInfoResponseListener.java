/*
 * Parses the surge info reply with Gson using only @Expose fields, then checks for a "success"
 * status, compared ignoring case, and for response data. A null reply is logged as an error under
 * MainMapActivity.TAG.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.SurgeInfoResponse;

import org.json.JSONObject;

class SurgeInfoResponseListener implements com.android.volley.Response.Listener<JSONObject> {

    final MainMapActivity activity;

    SurgeInfoResponseListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response != null) {
            SurgeInfoResponse surgeInfo = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.toString(),
                    SurgeInfoResponse.class);
            if (surgeInfo != null
                    && "success".equalsIgnoreCase(surgeInfo.getStatus())) {
                if (surgeInfo.getResponseData() != null) {
                    // the parsed surge info is not used further
                }
            }
        } else {
            AppLogger.e(MainMapActivity.TAG,
                    "SurgeInfo is NULL!");
        }
    }
}
