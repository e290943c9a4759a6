/*
 * Pull-to-refresh handler for the trips list. Pulling down refetches bookings with the flag set to
 * true and hides the last-update view; pulling up only writes an empty log line.
 */
package com.talrivio.consumer;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talrivio.consumer.driverscore.AppLogger;

class MyTripsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final MyTripsActivity activity;

    MyTripsRefreshListener(MyTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        AppLogger.log("");
        this.activity.fetchBookings(true);
        this.activity.lastUpdateView.setVisibility(View.GONE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        AppLogger.log("");
    }
}
