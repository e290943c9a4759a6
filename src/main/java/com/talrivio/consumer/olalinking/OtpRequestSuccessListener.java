/*
 * Handles the reply to the reset-password code request. After dismissing the progress dialog, it
 * reads "status". On "success", it passes the typed mobile number and the returned
 * "verification_id" to the activity's change-password flow; on "error", it toasts the server's
 * "text".
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.driverscore.AppLogger;

import org.json.JSONObject;

class OtpRequestSuccessListener implements com.android.volley.Response.Listener<JSONObject> {
    final ResetPasswordFragment fragment;

    OtpRequestSuccessListener(ResetPasswordFragment paramResetPasswordFragment)
    {
        this.fragment = paramResetPasswordFragment;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        this.fragment.progressDialog.dismiss();


        if(response != null){
            try {

                AppLogger.log(response.toString());

                // The status match ignores case; any other status only leaves the dismissal and
                // the log line behind.
                if("success".equalsIgnoreCase(response.getString("status"))){

                    JSONObject responseObj = response.getJSONObject("response_data");

                    String verification_id = responseObj.getString("verification_id");

                    ((LinkingActivity)fragment.getActivity()).showChangePasswordFlow(fragment.mobileField.getText().toString(), verification_id);

                }
                else if("error".equalsIgnoreCase(response.getString("status"))){

                    JSONObject responseObj = response.getJSONObject("response_data");
                    String messageText = responseObj.getString("text");
                    Toast.makeText(fragment.getActivity(), messageText, Toast.LENGTH_SHORT).show();
                }



            }
            catch (Exception e){
                // Missing keys, or a host that isn't a LinkingActivity, end up here and are only
                // printed, so the user stays on the screen.
                e.printStackTrace();
            }
        }




    }
}
