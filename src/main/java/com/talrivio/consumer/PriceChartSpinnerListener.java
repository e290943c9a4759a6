/*
 * Reloads the fare chart when a new city is chosen from the spinner.
 */
package com.talrivio.consumer;

import android.view.View;
import android.widget.AdapterView;

class PriceChartSpinnerListener implements AdapterView.OnItemSelectedListener  {
	final PriceChartActivity activity;
	
	PriceChartSpinnerListener(PriceChartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// The first selection callback only sets isLoaded, so the spinner's initial selection does
		// not start a FareChartTask. Later selections store the chosen city and run a new task.
		if (activity.isLoaded) {
			activity.city = parent.getItemAtPosition(position).toString();
			activity.mFareChartTask = activity.new FareChartTask();
			activity.mFareChartTask.execute();
		} else {
			activity.isLoaded = true;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
