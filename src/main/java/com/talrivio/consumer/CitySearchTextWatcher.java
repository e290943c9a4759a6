/*
 * Filters the city list shown by SelectCityActivity as the user types, updating its displayed list
 * and adapter after each edit.
 */
package com.talrivio.consumer;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

class CitySearchTextWatcher implements TextWatcher {
	
	final SelectCityActivity activity;
	
	CitySearchTextWatcher(SelectCityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// While no city names are loaded, edits leave the displayed list untouched.
		if (!activity.cityNames.isEmpty()) {
			if (s.toString().equals("")) {
				// reset list
				activity.displayedCities.clear();
				for (String city : activity.cityNames) {
					activity.displayedCities.add(city);
				}
				activity.cityAdapter.setCities(activity.displayedCities);
				activity.cityAdapter.notifyDataSetChanged();
			} else { // add the filtered result
				ArrayList<String> filteredList = new ArrayList<String>();

				for (String city : activity.cityNames) {
					// Matching is a case-insensitive prefix test, so "pu" keeps "Pune" but not
					// "Kanpur".
					if (city.toLowerCase().startsWith(
							s.toString().toLowerCase())) {
						filteredList.add(city);
					}
				}

				// displayedCities is cleared and refilled in place, so the same list object is
				// handed back to the adapter.
				activity.displayedCities.clear();
				for (String city : filteredList) {
					activity.displayedCities.add(city);
				}

				activity.cityAdapter.setCities(activity.displayedCities);
				activity.cityAdapter.notifyDataSetChanged();
			}

		}
		
	}
}
