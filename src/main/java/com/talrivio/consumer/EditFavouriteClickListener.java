/*
 * Captures one saved favourite's details and, on click, opens a SaveLocationDialog prefilled with
 * them for editing.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;

class EditFavouriteClickListener implements DialogInterface.OnClickListener {
	
	final ProfileActivity activity;
	
	final String name;
	final double latitude;
	final double longitude;
	final String city;
	final String address;
	final String locality;
	final String landmark;
	final int favoriteId;
	
	EditFavouriteClickListener(ProfileActivity activity, String name, double latitude, double longitude, String city, String address, String locality, String landmark, int favoriteId) {
		this.activity = activity;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.address = address;
		this.locality = locality;
		this.landmark = landmark;
		this.favoriteId = favoriteId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A new dialog is built on every click and stored in activity.favouriteForm, replacing any
		// earlier one.
		activity.favouriteForm = new SaveLocationDialog();
		activity.favouriteForm.setSelectedAddress(name);
		activity.favouriteForm.setLatitude(latitude);
		activity.favouriteForm.setLongitude(longitude);
		// The values go to the setters in this pairing: city to setHomeAddress, address to
		// setOfficeAddress, locality to setHangoutAddress and landmark to setOtherAddress.
		activity.favouriteForm.setHomeAddress(city);
		activity.favouriteForm.setOfficeAddress(address);
		activity.favouriteForm.setHangoutAddress(locality);
		activity.favouriteForm.setOtherAddress(landmark);
		activity.favouriteForm.setFavouriteId(this.favoriteId);
		activity.favouriteForm.setTitle("Edit Favourites");
		activity.favouriteForm.setPositiveText("SAVE");
		activity.favouriteForm.setNegativeText("CANCEL");
		// name is passed both as the selected address and as the selected type.
		activity.favouriteForm.setSelectedType(name);
		activity.favouriteForm.show(activity.getSupportFragmentManager(), SaveLocationDialog.class.getSimpleName());
	}
}
