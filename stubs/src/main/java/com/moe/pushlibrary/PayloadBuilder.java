// Stand-in for the MoEngage push library's PayloadBuilder: builds an event's attributes as JSON.
package com.moe.pushlibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {
    private final JSONObject payload = new JSONObject();

    public PayloadBuilder putAttrString(String name, String value) {
        put(name, value);
        return this;
    }

    public PayloadBuilder putAttrLocation(String name, double latitude, double longitude) {
        put(name, latitude + "," + longitude);
        return this;
    }

    public JSONObject build() {
        return payload;
    }

    private void put(String name, Object value) {
        try {
            payload.put(name, value);
        } catch (JSONException e) {
            // only a null name fails, and then the attribute is left out
        }
    }
}
