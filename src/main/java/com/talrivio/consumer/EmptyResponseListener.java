package com.talrivio.consumer;

import org.json.JSONObject;

/**
 * Success responses are ignored.
 */
class EmptyResponseListener implements com.b.a.r.b_2<JSONObject> {
    final MainMapActivity activity;

    EmptyResponseListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(JSONObject response) {
    }
}
