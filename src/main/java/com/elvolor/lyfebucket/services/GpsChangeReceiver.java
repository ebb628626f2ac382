/*
 * When a location-providers broadcast arrives and the GPS provider is on, launches SplashActivity
 * in a new task.
 */
package com.elvolor.lyfebucket.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.SplashActivity;

//receiver on GPS change
public class GpsChangeReceiver extends BroadcastReceiver {

	SessionManager sessionManager;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		sessionManager = new SessionManager(context);

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			Log.d("receiver","called");

			// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start one from it.
			Intent i = new Intent(context, SplashActivity.class);			
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

}
