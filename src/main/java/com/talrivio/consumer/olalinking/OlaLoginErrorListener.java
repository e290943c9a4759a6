package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

class OlaLoginErrorListener implements com.b.a.r.a_2 {

    final OlaLoginFragment loginFragment;

    OlaLoginErrorListener(OlaLoginFragment olaLoginFragment) {
        this.loginFragment = olaLoginFragment;
    }

    @Override
    public void a(com.b.a.w error) {
        loginFragment.dismissProgress();

        // A null error only dismisses the dialog.
        if (error != null) {
            com.b.a.k nr = error.a;
            // When nr.a is 401, nr.b is parsed as JSON, and logout happens only when its "logout"
            // is true, using its "message". Parse failures are printed and show no toast.
            if (nr != null && nr.a == 401) {
                try {
                    JSONObject errorJson = new JSONObject(new String(nr.b));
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
