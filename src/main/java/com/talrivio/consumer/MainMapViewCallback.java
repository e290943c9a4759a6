package com.talrivio.consumer;

import android.view.View;

class MainMapViewCallback extends com.g.a.b_2 {

    final MainMapActivity activity;
    final View view;

    MainMapViewCallback(MainMapActivity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    /**
     * Calls setViewVisibility(view, false) for the view given at construction.
     */
    @Override
    public void b(com.g.a.a_2 animator) {
        this.activity.setViewVisibility(this.view, false);
    }
}
