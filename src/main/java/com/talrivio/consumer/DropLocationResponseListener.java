/*
 * Handles a successful drop-location update. It dismisses the loading dialog, shows the chosen
 * favourite's address as the drop address, logs the raw response and parses it with Gson into
 * DropLocationResponse, reading only fields marked with @Expose. Both a success and a non-success
 * status show the server's status message as a toast; a null parse result shows a fixed failure
 * toast.
 */
package com.talrivio.consumer;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.jsonclassnames.DropLocationResponse;
import com.talrivio.jsonclassnames.FavouriteItem;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

class DropLocationResponseListener implements com.android.volley.Response.Listener<JSONObject> {

    private final TrakingTaxiActivity.UpdateDropLocationTask parent;
    /**
     * The favourite chosen as the new drop point; its address is shown as soon as any response
     * arrives, before the status is checked.
     */
    private final FavouriteItem favouriteItem;

    DropLocationResponseListener(TrakingTaxiActivity.UpdateDropLocationTask parent, FavouriteItem favouriteItem) {
        this.parent = parent;
        this.favouriteItem = favouriteItem;
    }

    @Override
    public void onResponse(JSONObject response) {
        this.parent.activity.loadingDialog.dismiss();
        this.parent.activity.dropAddressText.setText(favouriteItem.getAddress());
        AppLogger.debug(TrakingTaxiActivity.TAG, "update drop location response received: " + response);
        DropLocationResponse dropLocationResponse = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(response.toString(), DropLocationResponse.class);
        if (dropLocationResponse != null) {
            // The status is compared case-insensitively, so "SUCCESS" and "success" take the same
            // branch.
            if ("success".equalsIgnoreCase(dropLocationResponse.getStatus())) {
                AppUtils.showToast(this.parent.activity, dropLocationResponse.getResponseData().getStatusMessage(), null);
            } else {
                AppUtils.showToast(this.parent.activity, dropLocationResponse.getResponseData().getStatusMessage(), null);
            }
        } else {
            AppUtils.showToast(this.parent.activity, "Update drop location failed. Please try again.", null);
        }
    }
}
