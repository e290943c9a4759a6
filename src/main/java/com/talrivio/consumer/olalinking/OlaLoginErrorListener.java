package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

class OlaLoginErrorListener implements com.android.volley.Response.ErrorListener {

    final OlaLoginFragment loginFragment;

    OlaLoginErrorListener(OlaLoginFragment olaLoginFragment) {
        this.loginFragment = olaLoginFragment;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        loginFragment.dismissProgress();
        loginFragment.isRequestInProgress = false;

        // A null error only dismisses the dialog and lets the user try again.
        if (error != null) {
            com.android.volley.NetworkResponse nr = error.networkResponse;
            // When nr.statusCode is 401, nr.data is parsed as JSON, and logout happens only when its "logout"
            // is true, using its "message". Parse failures are printed and show no toast.
            if (nr != null && nr.statusCode == 401) {
                try {
                    JSONObject errorJson = new JSONObject(new String(nr.data));
                    if (errorJson.getBoolean("logout")) {
                        AppUtils.logout(loginFragment.getActivity(), errorJson.getString("message"));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                if (AppConfig.debugLogging)
                    AppLogger.d("consumerApp", error.toString());
                Toast.makeText(loginFragment.getActivity(),
                        "Something went wrong...Please try again!",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }
}
