/*
 * Handles a successful Volley response for an OtpVerificationFragment. It closes the progress
 * dialog and reads the status field: on "success" it stores response_data.verification_id in the
 * fragment and shows the call_in_while toast; on "error" it shows the call_back_failure toast.
 */
package com.talrivio.consumer.olalinking;

import android.widget.Toast;

import com.talrivio.consumer.R;
import com.talrivio.consumer.driverscore.AppLogger;

import org.json.JSONObject;

class SignupSuccessListener implements com.android.volley.Response.Listener<JSONObject> {
	final OtpVerificationFragment fragment;
	
	SignupSuccessListener(OtpVerificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response) {
		fragment.progressDialog.dismiss();
		if (response != null) {
		    try {
		        AppLogger.log(response.toString());
		        String responseStatus = response.getString("status");
		        // The status is compared without regard to case, and any other value shows
		        // nothing. A missing field throws inside the try, so only the stack trace is
		        // printed.
		        if ("success".equalsIgnoreCase(responseStatus)) {
		            JSONObject responseData = response.getJSONObject("response_data");
		            fragment.verificationId = responseData.getString("verification_id");
		            Toast.makeText(fragment.getActivity().getApplicationContext(),
		                    fragment.getString(R.string.call_in_while), Toast.LENGTH_SHORT).show();
		        } else if ("error".equalsIgnoreCase(responseStatus)) {
		            Toast.makeText(fragment.getActivity().getApplicationContext(),
		                    fragment.getString(R.string.call_back_failure), Toast.LENGTH_SHORT).show();
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
	}
}
