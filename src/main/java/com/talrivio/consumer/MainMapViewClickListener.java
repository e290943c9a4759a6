/*
 * Click handler, usable on any view, that opens the activity's location search through
 * showLocationSearch.
 */
package com.talrivio.consumer;

import android.view.View;

class MainMapViewClickListener implements View.OnClickListener {

    final MainMapActivity activity;

    MainMapViewClickListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showLocationSearch();
    }
}
