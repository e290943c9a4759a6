/*
 * Applies a booking-details JSON reply to the tracking screen. It reads response_data from the
 * task's responseJson and fills in the driver, vehicle, booking and pickup views, then branches on
 * status. "Not Assigned" and "Non VTS" pin the pickup point on a cleared map and zoom to it.
 * "Assigned" makes the caller icon clickable and starts a location update. Any other status makes
 * the icon unclickable. Any exception, such as a missing key, is logged and ends the update where
 * it failed, so views set before it keep their new values.
 */
package com.talrivio.consumer;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talrivio.consumer.driverscore.AppLogger;

import org.json.JSONObject;

class BookingStatusUpdater implements Runnable {

	final TrakingTaxiActivity.DriverDetailsTask task;

	BookingStatusUpdater(TrakingTaxiActivity.DriverDetailsTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			final JSONObject jObject = task.responseJson.getJSONObject("response_data");
			final String status = jObject.getString("status");
			task.activity.taxiDetailsLayout.setVisibility(View.VISIBLE);
			task.activity.bookingIdLayout.setVisibility(View.VISIBLE);
			task.activity.statusMessageLayout.setVisibility(View.VISIBLE);
			task.activity.nameText.setText(jObject.getString("driver_name"));
			task.activity.numberText.setText(jObject.getString("driver_number"));
			// driver_image is optional; without it the tracking icon is left as it was. Picasso
			// shows the driver icon while loading and again if the load fails.
			if(jObject.has("driver_image")) {
				
				com.squareup.picasso.Picasso.with(task.activity)
				.load(jObject.getString("driver_image"))
				.placeholder(R.drawable.track_drivericon)
				.error(R.drawable.track_drivericon).fit()
				.into(task.activity.trackingIcon);
				
			}
			task.activity.trackingTaxiDetailsText.setText(jObject.getString("vehicle_number"));
			task.activity.bookingIdText.setText(task.activity.bookingId);
			task.activity.monthText.setText(jObject.getString("pickup_date"));
			task.activity.timeText.setText(jObject.getString("pickup_time"));
			
			task.activity.statusMessageLayout.setVisibility(View.VISIBLE);
			task.activity.statusMessageText.setText(jObject.getString("status_message"));

			// pickupLatLng is set here for every status; the Not Assigned and Non VTS branches set
			// it again from the same two keys.
			task.activity.pickupLatLng = new LatLng(jObject.getDouble("pickup_latitude"), jObject.getDouble("pickup_longitude"));

			// isOlaBooking changes only when the key is present, so a reply without it keeps the
			// earlier value.
			if(jObject.has("is_ola_booking")) {
				task.activity.isOlaBooking = jObject.getBoolean("is_ola_booking");
			}

			// Status matching ignores case, so "assigned" or "ASSIGNED" takes the Assigned branch.
			if(status.equalsIgnoreCase("Not Assigned")) {

				double lattitude = jObject.getDouble("pickup_latitude");
				double longitude = jObject.getDouble("pickup_longitude");
				task.activity.pickupLatLng = new LatLng(lattitude, longitude);

				// Adding marker
				task.activity.map.clear();
				// The map is cleared before adding, so repeated replies leave one cab marker at
				// the pickup point instead of piling them up.
				MarkerOptions markerOptions = new MarkerOptions().position(task.activity.pickupLatLng)
						.title("My Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.cab));
				task.activity.map.addMarker(markerOptions);

				// Move the camera instantly to the pickup location
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(task.activity.pickupLatLng);
				// The camera first jumps to the pickup point so the zoom animation that follows
				// keeps it at the centre.
				task.activity.map.moveCamera(cameraUpdate);

				// Zoom in, animating the camera.
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(task.activity.zoomLevel);
				task.activity.map.animateCamera(zoom);
				

			} else if(status.equalsIgnoreCase("Assigned")) {
				task.activity.callerIcon.setClickable(true);
				// Each Assigned reply starts a new LocationUpdateTask instance.
				task.activity.new LocationUpdateTask().execute();
			} else if(status.equalsIgnoreCase("Non VTS")) {
				task.activity.statusMessageText.setText(jObject.getString("status_message"));
				double lattitude = jObject.getDouble("pickup_latitude");
				double longitude = jObject.getDouble("pickup_longitude");
				task.activity.pickupLatLng = new LatLng(lattitude, longitude);

				// Adding marker
				task.activity.map.clear();
				MarkerOptions markerOptions = new MarkerOptions().position(task.activity.pickupLatLng)
						.title("My Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.cab));
				task.activity.map.addMarker(markerOptions);

				// Move the camera instantly to the pickup location
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(task.activity.pickupLatLng);
				task.activity.map.moveCamera(cameraUpdate);

				// Zoom in, animating the camera.
				CameraUpdate zoom = CameraUpdateFactory.zoomTo(task.activity.zoomLevel);
				task.activity.map.animateCamera(zoom);
			}else {
				// Any unrecognised status turns off tapping the caller icon.
				task.activity.callerIcon.setClickable(false);
			}
		} catch (Exception e) {
			AppLogger.logError(e.toString());
		}

	}
}
