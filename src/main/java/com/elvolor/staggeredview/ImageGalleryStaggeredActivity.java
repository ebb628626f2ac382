/*
 * Shows a staggered grid of local image files whose paths come from the launching intent's "paths"
 * extra, titled from the "bookname" extra or else the session's note title. onCreate builds a
 * custom action bar and fills the horizontal tab strip. It then either binds ImageAdapter to the
 * grid or, for an empty list, shows a toast and finishes. The adapter loads each file with Picasso
 * and, on tap, opens GalleryLocalActivity at that position with the same path list, finishing this
 * screen. The lifecycle methods keep the shared LyfeBucketUtils.isAppRunning flag true while the
 * screen is resumed and clear pending notifications.
 */
package com.elvolor.staggeredview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.GalleryLocalActivity;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.lazyimage.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryStaggeredActivity extends Activity {
	AllWebServiceReader aws;
	private Activity activity;
	int gridViewPos, columnWidth, columnHeight;
	LinearLayout llLogout;
	private HListView hlvListTabMain;
	SessionManager sessionManager;
	private StaggeredGridViewEtsy mGridView;
	/**
	 * Static and public; onCreate replaces it with the intent's list each time the activity is
	 * created, and the tap handler forwards it to the viewer.
	 */
	public static ArrayList<String> listGalleryImagePath;
	boolean hasImages = false;
	ImageAdapter gridAdapter;
	int counter = 0;
	String bookname = "";
	/**
	 * Written by the adapter's getView as its working row view, so it holds whichever row was
	 * bound last.
	 */
	View vi;
	private ActionBar actionBar;
	String titleText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.staggered_gallery);
		aws = new AllWebServiceReader();
		activity = this;
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = activity.getLayoutInflater();
		View mCustomView = mInflater.inflate(
				R.layout.actionbar_imagegallery_staggered, null);
		TextView title = (TextView) mCustomView
				.findViewById(R.id.textviewImageviewTitle);
		LinearLayout btnBack = (LinearLayout) mCustomView
				.findViewById(R.id.btnImageviewBack);

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		// Marks the app as in the foreground and clears shown notifications as soon as the screen
		// is created; onResume does the same again.
		LyfeBucketUtils.isAppRunning = true;
		if (null != LyfeBucketUtils.notificationmanager)
			LyfeBucketUtils.notificationmanager.cancelAll();

		sessionManager = new SessionManager(activity);

		// Example: bookname "Trip" gives the title "Trip Images"; a missing or empty extra falls
		// back to the session's note title plus " Images".
		bookname = this.getIntent().getStringExtra("bookname");
		if (bookname != null && !bookname.equals(""))
			titleText = bookname + " " + "Images";
		else
			titleText = sessionManager.getNoteTitle() + " " + "Images";
		title.setText(titleText);

		// The intent must carry a "paths" string list, because size() is called on the result
		// directly.
		listGalleryImagePath = this.getIntent().getStringArrayListExtra(
				"paths");
		if (listGalleryImagePath.size() > 0)
			hasImages = true;

		hlvListTabMain = (HListView) this.findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 25));
		hlvListTabMain.setLongClickable(false);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button in the custom bar starts the dashboard with an open animation
				// and finishes this screen.
				Intent intent = new Intent(activity, DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});

		// Initializing the GridView from the StaggeredGridView
		mGridView = (StaggeredGridViewEtsy) findViewById(R.id.gridImagesGallery);
		// The adapter is only created for a non-empty list, so its view-type count is at least
		// one.
		if (hasImages) {
			gridAdapter = new ImageAdapter(activity, listGalleryImagePath);

			// Records the title only if it is absent, so repeated visits leave no duplicates in
			// the shared list.
			if (!LyfeBucketUtils.loadedImageNoteTitles.contains(titleText))
				LyfeBucketUtils.loadedImageNoteTitles.add(titleText);
			mGridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(activity, "No images to display.", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context mContext;

		private ArrayList<String> arrayData;
		ImageLoader imageLoader;

		public ImageAdapter(Context mContex, ArrayList<String> arrayData) {
			mContext = mContex;
			this.arrayData = arrayData;

			imageLoader = new ImageLoader(
					ImageGalleryStaggeredActivity.this.activity
							.getApplicationContext());
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return arrayData.size();
		}

		@Override
		public int getViewTypeCount() {
			// Each position gets its own view type, so the position returned by getItemViewType
			// stays within 0 to count minus one.
			return getCount();
		}

		@Override
		public int getItemViewType(int position) {

			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			vi = convertView;
			ViewHolder holder;

			// A new row inflates the layout and caches its two child views in a ViewHolder tag; a
			// recycled row reads that tag back.
			if (vi == null) {
				vi = inflater.inflate(R.layout.rowview_staggered_gallery,
						parent, false);
				holder = new ViewHolder();

				holder.imgAppLogo1 = (ScaleImageViewStaggered) vi
						.findViewById(R.id.ivImageGallery);
				holder.relativeStaggered = (RelativeLayout) vi
						.findViewById(R.id.relativeStaggered);
				vi.setTag(holder);

			} else
				holder = (ViewHolder) vi.getTag();

			// The overlay layout is hidden on every bind, whether the row is new or recycled.
			holder.relativeStaggered.setVisibility(View.GONE);

			String path = arrayData.get(position);
			holder.imgAppLogo1.setHeightWidth(180, 180);
			// Null or empty paths skip loading; otherwise Picasso decodes the file into the cell
			// and shows the blank drawable while loading and on failure.
			if (path != null && path.length() > 0) {
				Picasso.with(mContext).load(new File(path))
						.placeholder(R.drawable.blank).error(R.drawable.blank)
						.into(holder.imgAppLogo1);
			}
			holder.imgAppLogo1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent intentImages = new Intent(
							ImageGalleryStaggeredActivity.this.activity,
							GalleryLocalActivity.class);
					// Passes the tapped index together with the static list, which onCreate set to
					// the same list this adapter holds, so the index points at the same image.
					intentImages.putExtra("pos", position);
					intentImages.putStringArrayListExtra("paths",
							listGalleryImagePath);
					intentImages.putExtra("bookname", bookname);
					startActivity(intentImages);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					// This screen finishes after starting the viewer, which leaves it off the back
					// stack.
					finish();
				}
			});

			return vi;
		}
	}

	static class ViewHolder {
		ScaleImageViewStaggered imgAppLogo1;
		RelativeLayout relativeStaggered;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets a right-slide transition and finishes; the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (null != LyfeBucketUtils.notificationmanager) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Cleared on pause, so code that reads the shared flag sees the app as not in the
		// foreground.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

}
