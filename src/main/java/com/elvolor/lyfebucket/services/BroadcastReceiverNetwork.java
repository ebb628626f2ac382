/*
 * Reacts to connectivity broadcasts. When no connected network is found, it stops the book, canvas
 * and note sync services, clears the two sync-running flags, and hides the sync button and
 * progress bar on the note preview, image canvas gallery and video library gallery screens whose
 * static button is set. Nothing is done while online.
 */
package com.elvolor.lyfebucket.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.elvolor.lyfebucket.AllImageCanvasGalleryActivity;
import com.elvolor.lyfebucket.AllVideoLibraryGalleryActivity;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.NotePreviewActivity;

public class BroadcastReceiverNetwork extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean status = isOnline(context);
		
		if(!status){
			context.stopService(new Intent(context, BookBackgroundService.class));
			context.stopService(new Intent(context, CanvasBackgroundService.class));
			context.stopService(new Intent(context, AllNoteSyncService.class));
			LyfeBucketUtils.IS_SYNC_RUNNING = false;
			LyfeBucketUtils.isLoginSyncRunning = false;
			
			if(NotePreviewActivity.buttonSync != null){
				NotePreviewActivity.buttonSync.setVisibility(View.GONE);
				NotePreviewActivity.progressBar.setVisibility(View.GONE);
			}else{
				Log.e("else", "else");
			}
			if(AllImageCanvasGalleryActivity.buttonSync != null){
				AllImageCanvasGalleryActivity.buttonSync.setVisibility(View.GONE);
				AllImageCanvasGalleryActivity.progressBar.setVisibility(View.GONE);									
			}else{
				Log.e("else", "else");
			}
			
			if(AllVideoLibraryGalleryActivity.buttonSync != null){
				AllVideoLibraryGalleryActivity.buttonSync.setVisibility(View.GONE);
				AllVideoLibraryGalleryActivity.progressBar.setVisibility(View.GONE);									
			}else{
				Log.e("else", "else");
			}
			
		}
		
	}
	
	/**
	 * True only when there is an active network and it reports itself connected; no active network
	 * gives false.
	 */
	public boolean isOnline(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
