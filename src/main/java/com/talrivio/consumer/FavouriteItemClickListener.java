/*
 * Turns a tap on a favourites list row into a call to ProfileActivity.showEditDeleteDialog,
 * passing the row's saved fields and its position.
 */
package com.talrivio.consumer;

import android.view.View;
import android.widget.AdapterView;

import com.talrivio.jsonclassnames.FavouriteItem;

class FavouriteItemClickListener implements AdapterView.OnItemClickListener {
	
	final ProfileActivity.FetchFavouritesTask handler;
	
	FavouriteItemClickListener(ProfileActivity.FetchFavouritesTask handler) {
		this.handler = handler;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter must hold FavouriteItem objects for this cast to succeed; the row position
		// is forwarded alongside the item's fields.
		FavouriteItem item = (FavouriteItem) adapter.getItemAtPosition(position);
		String name = item.title;
		double latitude = item.latitude;
		double longitude = item.longitude;
		String city = item.city;
		String address = item.address;
		String locality = item.locality;
		String landmark = item.landmark;
		int favoriteId = item.favorite_id;
		handler.activity.showEditDeleteDialog(name, latitude, longitude, city, address, locality, landmark, favoriteId,position);		
	}	
}
