/*
 * Full-screen activity that shows one image file, taken from the "path" intent extra, in a
 * pinch-zoom GestureImageView. While the screen is in front it sets the shared isAppRunning flag
 * and clears all notifications, and it clears the flag in onPause. The header back view and the
 * back key both end in onBackPressed, which finishes with a slide-right transition.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elvolor.gesture.GestureImageView;

public class StandardImageXMLSingleImage extends Activity{

    private GestureImageView imageView;
	private StandardImageXMLSingleImage activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.standard_image);
		activity = StandardImageXMLSingleImage.this;
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		LinearLayout btnNoteBack = (LinearLayout) findViewById(R.id.btnNoteBack);
		btnNoteBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		imageView = (GestureImageView) findViewById(R.id.imagePinchZoom);
        String path = getIntent().getStringExtra("path");

        // decodeFile returns null when the file is missing or cannot be decoded, and that null is
        // then passed to the view.
        Bitmap myBitmap = BitmapFactory.decodeFile(path);
        imageView.setImageBitmap(myBitmap);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// The transition is set right after finish so it applies to this exit; super.onBackPressed
		// then runs the default back handling.
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		super.onBackPressed();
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
	
	@Override
    protected void onPause() {
        LyfeBucketUtils.isAppRunning = false;
        super.onPause();
    }

}
