package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

/**
 * Same 401 handling as OtpRequestErrorListener, except that other errors also show a retry toast.
 */
class VerificationErrorListener implements com.b.a.r.a_2 {
    final OlaSignupFragment fragment;

    VerificationErrorListener(OlaSignupFragment paramOlaSignupFragment)
    {
        this.fragment = paramOlaSignupFragment;
    }

    @Override
    public void a(com.b.a.w error)
    {
        this.fragment.dismissProgress();
        if (error != null)
        {
            com.b.a.k response = error.a;
            if ((response != null) && (response.a == 401))
                try
                {
                    // Any parse failure, including a missing "logout" flag, ends in the catch and
                    // no logout happens.
                    JSONObject localJSONObject = new JSONObject(new String(response.b));
                    boolean bool = localJSONObject.getBoolean("logout");
                    if (bool)
                        AppUtils.logout(this.fragment.getActivity(), localJSONObject.getString("message"));

                }
                catch (Exception localException)
                {
                    localException.printStackTrace();
                }

            else
            {
                // Details reach the log only with debugLogging on.
                if (AppConfig.debugLogging)
                    AppLogger.d("consumerApp", error.toString());
                // Reached when error.a is null or its a field isn't 401. A 401 never toasts, even
                // when logout is false.
                Toast.makeText(this.fragment.getActivity(), "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
