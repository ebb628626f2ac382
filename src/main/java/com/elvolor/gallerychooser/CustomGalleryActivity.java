/*
 * Hosts a two-tab image picker: a ViewPager whose adapter puts CustomGallerySDCardFragment at
 * position 0 and CustomGalleryPrivateFragment at position 1. The intent action and the "album",
 * "albumchild" and "defaultcam" extras decide which header is shown and which camera the header
 * button opens. Both camera paths return here through onActivityResult, which turns the capture
 * into a "single_path" or "all_path" result for the caller and finishes. The static action, flag
 * and editTextTitle are read by the fragments, and the pending capture uri survives recreation
 * through onSaveInstanceState and onCreate.
 */
package com.elvolor.gallerychooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvolor.albumview.PagerSlidingTabStrip;
import com.elvolor.lyfebucket.CustomCameraActivity;
import com.elvolor.lyfebucket.ImagePath;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.services.Time;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomGalleryActivity extends FragmentActivity {
	/**
	 * Both come from intent extras: flagChild makes the header camera button visible, and
	 * defaultcam makes that button open the system camera instead of CustomCameraActivity.
	 */
	private boolean flagChild = false, defaultcam = false;

	private LinearLayout framelayoutHeader, linearHeader;
	private Button buttonCameraActivity, buttonCameraHeaderActivity;
	private TextView textViewTitle;
	/**
	 * Static so the fragments can get the canvas title through getTitleText; it refers to the view
	 * set by the most recently created activity.
	 */
	static EditText editTextTitle;
	/**
	 * Mirrors the "album" extra; when true the editable title bar is shown, a CAPTURE_IMAGE result
	 * forwards "title", and the private fragment demands selected images and a title.
	 */
	static boolean flag = false;
	private static final int CAPTURE_IMAGE = 1;

	/**
	 * Tab titles; the array length is the page count, and its order must match the positions
	 * handled in getItem.
	 */
	private final String[] CONTENT = new String[] { "Public Gallery",
			"Lyfebucket Gallery" };
	/**
	 * Intent action, read by the fragments, which compare it with
	 * "lyfebucket.ACTION_MULTIPLE_PICK" and "lyfebucket.ACTION_PICK" to choose multi or single
	 * selection.
	 */
	static String action;

	private GalleryPagerAdapter viewPagerAdapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private Activity activity;
	private static final int REQUEST_CAMERA = 0;
	/**
	 * File location handed to the system camera as EXTRA_OUTPUT; onActivityResult resolves this
	 * value because the result intent need not carry the location.
	 */
	private Uri uri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores a pending capture location so that a REQUEST_CAMERA result arriving after
			// the activity is recreated can still be resolved.
			uri = savedInstanceState.getParcelable("uri");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery_base_activity);
		activity = this;
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		Time.galleySelectedImages = 0;

		action = getIntent().getAction();

		((TextView) findViewById(R.id.tvTitleGalleryText))
				.setText("Select Images");

		if (action == null) {
			finish();
		}

		buttonCameraHeaderActivity = (Button) findViewById(R.id.buttonCameraHeaderActivity);

		flag = getIntent().getBooleanExtra("album", false);

		flagChild = getIntent().getBooleanExtra("albumchild", false);

		defaultcam = getIntent().getBooleanExtra("defaultcam", false);

		framelayoutHeader = (LinearLayout) findViewById(R.id.galleryTitleFixedBar);

		linearHeader = (LinearLayout) findViewById(R.id.galleryTitleBar);

		editTextTitle = (EditText) findViewById(R.id.editText_noteContentTitle);

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setVisibility(View.VISIBLE);

		buttonCameraActivity = (Button) findViewById(R.id.buttonCameraActivity);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabsGallery);
		pager = ((ViewPager) findViewById(R.id.pagerGallery));
		viewPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(viewPagerAdapter);
		tabs.setViewPager(pager);

		// Three header modes: "album" shows the editable title bar, "albumchild" shows the fixed
		// bar with the header camera button, and any other case shows the fixed bar without it.
		if (flag == true) {
			framelayoutHeader.setVisibility(View.GONE);
			linearHeader.setVisibility(View.VISIBLE);
		} else if (flagChild == true) {
			framelayoutHeader.setVisibility(View.VISIBLE);
			linearHeader.setVisibility(View.GONE);
			buttonCameraHeaderActivity.setVisibility(View.VISIBLE);
		} else {
			framelayoutHeader.setVisibility(View.VISIBLE);
			linearHeader.setVisibility(View.GONE);
			buttonCameraHeaderActivity.setVisibility(View.GONE);
		}

		// Must run after the buttons are looked up above, because it attaches their click
		// listeners.
		init();
	}

	public class GalleryPagerAdapter extends FragmentPagerAdapter {

		public GalleryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {

			return CONTENT.length;
		}

		@Override
		public Fragment getItem(int position) {
			// getCount is 2, so the pager only asks for positions 0 and 1; any other position
			// would give null.
			Fragment fragment = null;
			if (position == 0) {
				fragment = new CustomGallerySDCardFragment();
			} else if (position == 1) {
				fragment = new CustomGalleryPrivateFragment();
			}
			return fragment;
		}

	}

	private void init() {
		buttonCameraActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, CustomCameraActivity.class);
				i.putExtra("album", true);
				// CAPTURE_IMAGE is handled in onActivityResult, which expects a
				// "CAMERA_IMAGES_PATH" list in the returned data.
				startActivityForResult(i, CAPTURE_IMAGE);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		buttonCameraHeaderActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// System camera path: ensures the LyfeBucketImages folder exists, then names the
				// file IMG_ plus a ddMMMyyyy-HHmmss timestamp, which is unique to the second.
				if (defaultcam) {
					File direct = new File(Environment
							.getExternalStorageDirectory()
							+ "/LyfeBucket/.Media/LyfeBucketImages/");

					if (!direct.exists()) {
						direct.mkdirs();
					}
					String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss")
							.format(new Date());
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/LyfeBucket/.Media/LyfeBucketImages/IMG_"
							+ timestamp + ".jpg");

					// Kept in the field rather than a local so that onActivityResult and
					// onSaveInstanceState can reach it.
					uri = Uri.fromFile(file);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(file));
					startActivityForResult(intent, REQUEST_CAMERA);
				} else {
					// Unlike buttonCameraActivity, this launch also sets "albumchild", so the
					// custom camera is told it was opened from the child header.
					Intent i = new Intent(activity, CustomCameraActivity.class);
					i.putExtra("album", true);
					i.putExtra("albumchild", true);
					startActivityForResult(i, CAPTURE_IMAGE);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}
		});
	}

	/**
	 * Returns the trimmed title, or "" when the field is blank or only whitespace.
	 */
	public static String getTitleText() {
		String title = "";
		if (editTextTitle.getText().toString().trim().length() > 0)
			title = editTextTitle.getText().toString().trim();

		return title;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ImagePath imagePath;
		ArrayList<String> all_camera_path = null;

		switch (requestCode) {
		// System camera result: the stored uri is turned into a file path by ImagePath and
		// returned as "single_path".
		case REQUEST_CAMERA:
			if (resultCode == RESULT_OK) {
				imagePath = new ImagePath(activity);
				String path = imagePath.getRealPathFromURI(uri);
				Intent intent = new Intent().putExtra("single_path", path);
				setResult(RESULT_OK, intent);
				finish();
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;

		case CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				all_camera_path = data
						.getStringArrayListExtra("CAMERA_IMAGES_PATH");
				Log.i("multi camera images path", "" + all_camera_path);
				// Copies the list into a String[] because callers read "all_path" as an array, the
				// same extra type the private fragment returns.
				String all_path[] = new String[all_camera_path.size()];
				for (int i = 0; i < all_camera_path.size(); i++) {

					all_path[i] = all_camera_path.get(i);
				}

				Intent intent = new Intent().putExtra("all_path", all_path);
				// The title from the custom camera is only forwarded in album mode.
				if (flag == true) {
					String title = data.getStringExtra("title");
					intent.putExtra("title", title + "");
				}
				setResult(RESULT_OK, intent);
				finish();
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// isAppRunning is true while this activity is in the foreground and reset in onPause;
		// pending notifications are cleared on each resume.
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", uri);
	}
}
