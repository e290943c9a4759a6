/*
 * Abandons a coupon-based booking when the dialog button is clicked. It restores the confirm and
 * pick-later buttons, hides the airport layouts, and returns to city mode with no pickup date or
 * time. It then resets the coupon label and flag, reports abandonment with true, and reloads the
 * pick-now fare.
 */
package com.talrivio.consumer;

import android.content.DialogInterface;
import android.view.View;

class CouponClearClickListener implements DialogInterface.OnClickListener {

    final MainMapActivity activity;

    CouponClearClickListener(MainMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.confirmButton.setVisibility(View.VISIBLE);
        activity.pickLaterButton.setVisibility(View.VISIBLE);
        activity.isLoading = false;
        activity.airportInfoLayout.setVisibility(View.GONE);
        activity.airportLayout.setVisibility(View.GONE);
        activity.refreshVehicles();
        activity.fetchNearestDrivers(false);
        activity.bookingType = activity.MODE_CITY;
        activity.pickupTime = null;
        activity.pickupDate = null;
        activity.couponCodeText.setText(R.string.have_coupon_code);
        activity.couponEnabled = false;
        activity.hideVehicleView();
        activity.trackBookingAbandoned(true);
        activity.loadPickNowFare();

    }
}
