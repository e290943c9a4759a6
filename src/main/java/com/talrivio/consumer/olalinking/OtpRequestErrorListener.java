/*
 * Handles a failed code request from the reset-password fragment. It first dismisses that
 * fragment's progress dialog. For a 401, it reads the body as JSON and logs the user out with the
 * server's "message" when "logout" is true; other failures are only logged.
 */
package com.talrivio.consumer.olalinking;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class OtpRequestErrorListener implements com.android.volley.Response.ErrorListener
{
    final ResetPasswordFragment fragment;

    OtpRequestErrorListener(ResetPasswordFragment paramResetPasswordFragment)
    {
        this.fragment = paramResetPasswordFragment;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error)
    {
        this.fragment.progressDialog.dismiss();
        // The dialog is dismissed before this check, so it closes even for a null error, which
        // then does nothing more.
        if (error != null) {
            com.android.volley.NetworkResponse localNetworkResponse = error.networkResponse;
            if ((localNetworkResponse != null)
                    && (localNetworkResponse.statusCode == 401)) {
                try
                {
                    // A body that isn't JSON or lacks a boolean "logout" throws JSONException,
                    // which is printed, so no logout happens.
                    JSONObject localJSONObject = new JSONObject(new String(localNetworkResponse.data));
                    boolean bool = localJSONObject.getBoolean("logout");
                    if (bool)
                        AppUtils.logout(this.fragment.getActivity(), localJSONObject.getString("message"));

                }
                catch (JSONException localJSONException)
                {
                    localJSONException.printStackTrace();
                }

            } else {
                AppLogger.log("Error = " + error);
            }
        }
    }
}
