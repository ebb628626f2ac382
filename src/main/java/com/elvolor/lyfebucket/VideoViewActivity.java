/*
 * Plays the video given by the "uri" intent extra in a VideoView with a MediaController, under a
 * custom action bar that carries only a back view. Touching the video toggles the action bar, and
 * because the listener returns false the touch still reaches the video view. The activity sets the
 * shared isAppRunning flag and clears all notifications on create and resume, and clears the flag
 * in onPause. Leaving by the back key or the bar's back view finishes with a slide-right
 * transition.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoViewActivity extends Activity {
	private Activity activity;
	private LinearLayout btnVideoviewBack;
	private ActionBar actionBar;
	private String uriPath = "";
	private VideoView videoView;
	private MediaController mediaController;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
		activity = this;
		
		actionBar = activity.getActionBar();
		// Hides the home icon and the title so that only the custom view inflated below shows,
		// stretched to the full width of the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		//inflating actionbar custom view
        View customView = activity.getLayoutInflater().inflate(R.layout.actionbar_videoview, null);
        btnVideoviewBack = (LinearLayout) customView.findViewById(R.id.btnVideoviewBack);
        
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        actionBar.setDisplayShowCustomEnabled(true);
        
        LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
        
        btnVideoviewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		uriPath = getIntent().getStringExtra("uri");
		Log.i("ViewABC", uriPath);
		videoView = (VideoView) findViewById(R.id.videoview);
		mediaController = new MediaController(activity);
		// The URI is parsed once and kept in a field for playVideo.
		uri = Uri.parse(uriPath);
		playVideo();
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (actionBar.isShowing()) {
					actionBar.hide();
				}else{
					actionBar.show();
				}
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		// Hides the controller so its overlay is not left showing while the activity is paused.
		mediaController.hide();
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}
	
	/**
	 * Links the controller and the view in both directions before start, so the controls drive
	 * this VideoView; if setting the URI throws, the exception is logged and playback is not
	 * started.
	 */
	private void playVideo() {
		try {
			videoView.setVideoURI(uri);
			mediaController.setMediaPlayer(videoView);
			videoView.setMediaController(mediaController);
			videoView.requestFocus();
			videoView.start();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the slide-right transition and still passes the event on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
