/*
 * Reads file paths, the camera flag and a start index from the launching intent, then shows one
 * page per path in a ViewPager with an "n / total" counter. Each page decodes its bitmap on demand
 * in instantiateItem, subsampled against maxSize, the longer screen side, which onCreate sets
 * before it attaches the adapter. onCreate and onResume mark LyfeBucketUtils.isAppRunning and
 * clear notifications, and onPause clears the flag.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvolor.gesture.GestureImageView;

import java.util.ArrayList;

/**
 * Pinch-zoom viewer for the image files in the "paths" extra, swiping between them and opening at
 * "imagePosition". Photos from the camera ("isFromCamera") are turned upright by their EXIF
 * orientation.
 */
public class StandardImageXML extends Activity {

	private StandardImageXML activity;
	private ArrayList<String> paths;
	private boolean isFromCamera = false;
	private TextView textViewCount;
	private int maxSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.standard_image_xml);
		activity = StandardImageXML.this;
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		paths = getIntent().getStringArrayListExtra("paths");
		// A missing extra becomes an empty list, so the pager has zero pages and the counter is
		// left unset.
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);
		int position = getIntent().getIntExtra("imagePosition", 0);
		// An index out of range, for example 5 with three paths, falls back to the first image.
		if (position < 0 || position >= paths.size()) {
			position = 0;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// On a 1080x1920 display this is 1920, the limit used by decodeImage.
		maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);

		LinearLayout btnNoteBack = (LinearLayout) findViewById(R.id.btnNoteBack);
		btnNoteBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		textViewCount = (TextView) findViewById(R.id.textViewImageCount);
		ViewPager pager = (ViewPager) findViewById(R.id.pagerStandardImage);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCount(position);
			}
		});
		pager.setCurrentItem(position);
		// When position is 0 the pager is already on that page and reports no change, so the
		// counter is set here in every case.
		showCount(position);
	}

	private void showCount(int position) {
		if (paths.size() > 0) {
			// Position 0 of three paths shows "1 / 3".
			textViewCount.setText((position + 1) + " / " + paths.size());
		}
	}

	/**
	 * Decodes the file at most about screen size; null for a missing or undecodable file.
	 */
	private Bitmap decodeImage(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the image size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample while halving once more would still leave a side of at least
			// maxSize. With a 4000x3000 image and maxSize 1920: 4000/2 = 2000 passes, so sample
			// becomes 2; then 4000/4 = 1000 and 3000/4 = 750 both fall short, so the decode is
			// 2000x1500.
			while (options.outWidth / (sample * 2) >= maxSize
					|| options.outHeight / (sample * 2) >= maxSize) {
				sample = sample * 2;
			}
			// Fresh options turn inJustDecodeBounds off for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);

			if (bitmap != null && isFromCamera) {
				int orientation = new ExifInterface(path).getAttributeInt(
						ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				int degrees = 0;
				// Only the three plain rotations are handled; any other orientation value leaves
				// the bitmap as decoded.
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degrees = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degrees = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degrees = 270;
				}
				if (degrees != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degrees);
					// Builds a new rotated bitmap; for 90 and 270 degrees its width and height are
					// swapped.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
				}
			}
			return bitmap;
		} catch (Exception e) {
			Log.e("StandardImageXML", "cannot show " + path);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(activity).inflate(
					R.layout.standard_image_xml_page, container, false);
			GestureImageView imageView = (GestureImageView) page
					.findViewById(R.id.imagePinchZoom);
			imageView.setImageBitmap(decodeImage(paths.get(position)));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page that is removed and later shown again is inflated and decoded anew.
			container.removeView((View) object);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish, this sets the slide-out animation for leaving the viewer.
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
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
