package com.talrivio.consumer.sos;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;
import com.talrivio.utils.ValidationUtils;

/**
 * On failure, with a network present, the selected row's auto-share flag is reverted.
 */
class ContactSaveErrorListener implements com.b.a.r.a_2 {

    final AddEmergencyContactActivity activity;

    ContactSaveErrorListener(AddEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.b.a.w error) {
        activity.hideProgress();
        if (error != null) {
            if (ValidationUtils.isNetworkAvailable(activity)) {
                activity.updateNoContactView();
                activity.toggleAutoShare();
            }
            com.b.a.k response = error.a;
            // When error.a is set and its a equals 401, its b bytes are parsed as JSON, and the
            // user is logged out only if logout is true. Any other failure shows a toast.
            if (response != null && response.a == 401) {
                try {
                    JSONObject json = new JSONObject(new String(response.b));
                    if (json.getBoolean("logout")) {
                        AppUtils.logout(activity, json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.log(error.toString());
                Toast.makeText(activity, "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();

            }
        }

    }
}
