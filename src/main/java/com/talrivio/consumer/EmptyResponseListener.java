/*
 * Success listener whose callback ignores the JSON reply; the stored activity is not used.
 */
package com.talrivio.consumer;

import org.json.JSONObject;

class EmptyResponseListener implements com.android.volley.Response.Listener<JSONObject> {
    final MainMapActivity activity;

    EmptyResponseListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
    }
}
