package com.elvolor.lyfebucket.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

/**
 * Location listener for the GPS updates the splash screen asks for. It starts from the last
 * location the system knows and keeps the newest one it is given.
 */
public class GPSTracker implements LocationListener {

	private Context mContext;
	private Location location;

	public GPSTracker(Context context) {
		this.mContext = context;
		try {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastKnown == null) {
				lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (lastKnown != null) {
				onLocationChanged(lastKnown);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		Log.v("GPSTracker", location.getLatitude() + ", " + location.getLongitude());
	}
}
