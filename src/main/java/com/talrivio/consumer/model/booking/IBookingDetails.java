/*
 * Contract for pulling pick-now or pick-later fares from a URL and reading the last parsed
 * FareDetails.
 */
package com.talrivio.consumer.model.booking;

import android.content.Context;

import com.talrivio.consumer.model.common.TFSSubject;

public interface IBookingDetails extends TFSSubject{
	public void pullPickNowFare(String url,Context context);

	public void pullPickLaterFare(String url,Context context);

	public FareDetails getFareResponse();
}
