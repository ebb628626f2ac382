/*
 * Decides which background work to start on each start command. If the user is logged in, it first
 * launches CheckDataLimitService when no data check is running. When the first count sync is done,
 * it starts the book, canvas, bucket, notification and note content services, each behind its own
 * flags. Otherwise it starts AllLyfeBucketCountService. It returns START_NOT_STICKY, so the system
 * does not recreate it after killing it.
 */
package com.elvolor.lyfebucket.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.SplashActivity;

import java.util.Calendar;

public class LyfeBucketService extends Service {
    
    private String TAG = "AlarmService";
    private SessionManager sessionManager;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Calendar cal = Calendar.getInstance();
        Log.v(TAG, "started @ " + cal.getTimeInMillis());

        sessionManager=new SessionManager(this);

        // The data check starts only for a logged-in user, while no check is marked running and
        // the app is flagged as running.
        if (sessionManager.isLoggedIn() && !LyfeBucketUtils.IS_DATA_CHECK_RUNNING && SplashActivity.isLyfeBucketRunning)
        {
            try
            {
                Intent dataCheckService = new Intent(this, CheckDataLimitService.class);
                startService(dataCheckService);
            }
            catch (Exception e) {
                Log.e("DATA SERVICE RUN FAILED", "FAILED");
                e.printStackTrace();
            }
        }
        
        Log.v(TAG, "isloginsyncRunning "+LyfeBucketUtils.isLoginSyncRunning);
        
        // A false first-count flag means the totals are done, so regular sync is allowed; a true
        // flag goes to the count service branch instead.
        if(sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn()&& !sessionManager.getIsFirstSyncCount()){
            
            // This gate applies to every sync below: sync not switched off, no unsync screen
            // running, app running and data limit not exceeded.
            if(!sessionManager.getSyncOffStatus()  && !LyfeBucketUtils.IS_UNSYNC_ACTIVITY_RUNNING && SplashActivity.isLyfeBucketRunning && !sessionManager.isDataLimitExceeded())
            {   	
            if(sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn() && !LyfeBucketUtils.IS_SYNC_RUNNING && !LyfeBucketUtils.isLoginSyncRunning)
            {
                // Raised before starting, so a later start command does not launch a second
                // BookBackgroundService while the flag stays true.
                LyfeBucketUtils.isLoginSyncRunning = true;
                Intent service=new Intent(this, BookBackgroundService.class);
                startService(service);
            }
            
            // Canvas and bucket sync also wait until getIsFirstSync is false, which book sync does
            // not.
            if(sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn() && !LyfeBucketUtils.IS_SYNC_RUNNING && !LyfeBucketUtils.isCanvasSyncRunning && !sessionManager.getIsFirstSync())
            {
                LyfeBucketUtils.isCanvasSyncRunning = true;
                Intent canvasservice=new Intent(this, CanvasBackgroundService.class);
                startService(canvasservice);
            }
            
            if(sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn() && !LyfeBucketUtils.IS_SYNC_RUNNING && !LyfeBucketUtils.isBucketSyncRunning && !sessionManager.getIsFirstSync())
            {
                LyfeBucketUtils.isBucketSyncRunning = true;
                Intent bucketservice=new Intent(this, BucketBackgroundService.class);
                startService(bucketservice);
            }

            if(sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn() && !sessionManager.getIsFirstSync())
            {
                Intent notifService=new Intent(this, GetAllNotificationService.class);
                startService(notifService);
            }

            if(sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn() && !LyfeBucketUtils.isNoteContentSyncRunning && !sessionManager.getIsFirstSync())
            {
                // isNoteContentSyncRunning is checked but not set here, unlike the book, canvas
                // and bucket flags.
                Intent contentService=new Intent(this, AllNoteContentServiceFinalAll.class);
                startService(contentService);
            }
             
          }
        }
        else if(sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn() && !LyfeBucketUtils.IS_TOTAL_COUNT_SYNC_RUNNING && sessionManager.getIsFirstSyncCount())
        {
            Intent service=new Intent(this, AllLyfeBucketCountService.class);
            startService(service);
        }
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is used only through startService.
        return null;
    }
}
