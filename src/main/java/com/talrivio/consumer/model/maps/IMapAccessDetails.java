/*
 * Map data access that starts a nearest-drivers lookup, exposes the last parsed response and keeps
 * change listeners.
 */
package com.talrivio.consumer.model.maps;

import android.content.Context;

import com.talrivio.consumer.model.common.TFSSubject;

public interface IMapAccessDetails extends TFSSubject {
	void nearestDrivers (String region, Context ctx);
	AbstractNearestDriverDetails getNearestDriversResponse();
}
