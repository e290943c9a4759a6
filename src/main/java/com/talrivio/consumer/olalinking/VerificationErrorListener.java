/*
 * Handles a failed verification request for the signup fragment. It dismisses progress first. For
 * a 401, it parses the body and logs the user out with the server's "message" when "logout" is
 * true; other failures are logged when debugging is on and shown as a generic toast.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.AppUtils;

import org.json.JSONObject;

class VerificationErrorListener implements com.android.volley.Response.ErrorListener {
    final OlaSignupFragment fragment;

    VerificationErrorListener(OlaSignupFragment paramOlaSignupFragment)
    {
        this.fragment = paramOlaSignupFragment;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error)
    {
        // Progress is dismissed before the null check, so it closes even when error is null, which
        // then does nothing further.
        this.fragment.dismissProgress();
        if (error != null)
        {
            com.android.volley.NetworkResponse response = error.networkResponse;
            if ((response != null) && (response.statusCode == 401))
                try
                {
                    // Any parse problem, such as a missing "logout" key, is caught broadly and
                    // printed, so neither a logout nor a toast follows.
                    JSONObject localJSONObject = new JSONObject(new String(response.data));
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
                // Only the log line depends on AppConfig.debugLogging; the toast below appears
                // either way.
                if (AppConfig.debugLogging)
                    AppLogger.d("consumerApp", error.toString());
                // Reached when error.networkResponse is null or its statusCode isn't 401. A 401 never toasts, even
                // when logout is false.
                Toast.makeText(this.fragment.getActivity(), "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
