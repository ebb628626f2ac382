package com.elvolor.lyfebucket.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

/**
 * Location listener for the GPS updates the splash screen asks for; nothing reads a location.
 */
public class GPSTracker implements LocationListener {

	public GPSTracker(Context context) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}
}
