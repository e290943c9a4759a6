package com.talrivio.consumer;

import android.content.Intent;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.sos.SosConfirmationActivity;
import com.talrivio.jsonclassnames.EmergencyContactsResponse;

import org.json.JSONObject;

class EmergencyContactsListener implements com.android.volley.Response.Listener<JSONObject> {

	final TrakingTaxiActivity activity;
	
	EmergencyContactsListener(TrakingTaxiActivity trackingTaxiActivity) {
		this.activity = trackingTaxiActivity;
	}

	/**
	 * Opens the SOS confirmation screen with the booking id and the number of emergency contacts.
	 * A missing response_data or contact list counts as zero contacts; any other exception is
	 * logged and nothing opens.
	 */
	@Override
	public void onResponse(JSONObject response) {
		try {
			if(response != null) {
				AppLogger.logError(response.toString());
				
				EmergencyContactsResponse emergencyContactsResponse = new com.google.gson.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
						.fromJson(response.toString(), EmergencyContactsResponse.class);
				if(emergencyContactsResponse != null) {
					Intent bookingIntent = new Intent(activity, SosConfirmationActivity.class);
					bookingIntent.putExtra("ARG_BOOKING_ID", activity.bookingId);
					int emCount = 0;
					if(emergencyContactsResponse.getResponseData() != null
							&& emergencyContactsResponse.getResponseData().getEmergencyContacts() != null)
						emCount = emergencyContactsResponse.getResponseData().getEmergencyContacts().size();
					bookingIntent.putExtra("ARG_EM_COUNT", emCount);
					activity.startActivity(bookingIntent);
				}
			} else 
				AppLogger.logWarning(TrakingTaxiActivity.TAG, "JsonObject is NULL!");
		} catch (Exception e) {
			AppLogger.logError(e.toString());
		}
	}
}
