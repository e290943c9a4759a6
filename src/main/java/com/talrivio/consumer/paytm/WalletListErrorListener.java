package com.talrivio.consumer.paytm;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity stays open in every case. The only action on a 401 is logout, and only when the
 * JSON says logout is true.
 */
class WalletListErrorListener implements com.b.a.r.a_2 {
    final PayTMActivity activity;

    WalletListErrorListener(PayTMActivity context) {
        this.activity = context;
    }

    @Override
    public void a(com.b.a.w error) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (error != null) {
            com.b.a.k networkResponse = error.a;
            // Any other error shows a generic network toast. A null error does nothing.
            if (networkResponse != null && networkResponse.a == 401) {
                try {
                    // The bytes are decoded with the default charset. Invalid JSON or a missing
                    // "logout" key is only printed.
                    JSONObject jsonObject  = new JSONObject(new String(networkResponse.b));
                    boolean logout = jsonObject.getBoolean("logout");
                    if(logout) {
                        String msg = jsonObject.getString("message");
                        AppUtils.logout(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppLogger.log(error.toString());
                Toast.makeText(activity, "Network Error ! ", Toast.LENGTH_LONG).show();
            }
        }
    }
}
