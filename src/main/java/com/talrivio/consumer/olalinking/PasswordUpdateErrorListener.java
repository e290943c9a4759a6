/*
 * Handles a failed password-update request. The progress dialog is dismissed first. A 401 body is
 * read for a forced logout. Every other failure, including a null error, shows the same short
 * retry toast.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordUpdateErrorListener implements com.android.volley.Response.ErrorListener {
    final ResetPasswordFragment owner;

    PasswordUpdateErrorListener(ResetPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        owner.progressDialog.dismiss();

        if(error != null){
            com.android.volley.NetworkResponse response = error.networkResponse;
            // Only a JSON parse failure of the 401 body shows a toast here. A body that parses but
            // has logout false leaves the screen unchanged.
            if (response != null && response.statusCode == 401) {
                try {
                    String jsonContent = new String(response.data);
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    if (jsonObject.getBoolean("logout"))
                        AppUtils.logout(owner.getActivity(), jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(owner.getActivity(), "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Logged whether or not AppConfig.debugLogging is set, unlike in
                // LoginErrorListener.
                AppLogger.log("Error = " + error.toString());
                Toast.makeText(owner.getActivity(), "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(owner.getActivity(), "Something went wrong...Please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
