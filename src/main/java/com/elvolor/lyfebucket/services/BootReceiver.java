/*
 * Schedules LyfeBucketService to start over and over when this receiver fires: a wake-up alarm on
 * wall-clock time, first due now, then every LyfeBucketUtils.serviceTimeToCall milliseconds.
 */
package com.elvolor.lyfebucket.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.SessionManager;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver
{
	SessionManager sessionManager;
	
    @Override
    public void onReceive(Context context, Intent intent) {

        Calendar cal = Calendar.getInstance();
		Intent intent1 = new Intent(context, LyfeBucketService.class);
		
		// Request code 0 and no flags give the same pending intent on each broadcast, so
		// setRepeating replaces any earlier alarm for it.
		PendingIntent pintent = PendingIntent.getService(context, 0, intent1, 0);
    	AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

    	// Repeatedly start the sync service at the configured interval
    	alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), LyfeBucketUtils.serviceTimeToCall, pintent); 
    }
}
