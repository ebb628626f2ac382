/*
 * Shows a staggered grid of video thumbnails for local paths passed in the intent's "paths" extra,
 * titled from "bookname" or else the session's note title with " Videos" appended. onCreate hides
 * the action bar and wires the layout's own back button and tab strip. It then binds ImageAdapter
 * or, when the list is empty, shows a toast and finishes with a right-slide transition. The
 * adapter builds each thumbnail synchronously with ThumbnailUtils. On tap it resolves a playable
 * path through ImagePath.getDataToView and sends it to an external player, falling back to
 * VideoViewActivity. onResume and onPause keep the shared LyfeBucketUtils.isAppRunning flag in
 * step with whether the screen is visible.
 */
package com.elvolor.staggeredview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.ImagePath;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.VideoViewActivity;
import com.elvolor.lyfebucket.lazyimage.ImageLoader;

import java.util.ArrayList;

public class VideoGalleryStaggeredActivity extends Activity {
	AllWebServiceReader aws;
	/**
	 * Set to this in onCreate and used as the context for intents, transitions and the adapter.
	 */
	public VideoGalleryStaggeredActivity activity;
	int gridViewPos, columnWidth, columnHeight;
	LinearLayout llLogout;
	private HListView hlvListTabMain;
	SessionManager sessionManager;
	private StaggeredGridViewEtsy mGridView;
	/**
	 * Static and public; replaced with the intent's list on every onCreate.
	 */
	public static ArrayList<String> listGalleryVideoPath;
	boolean hasImages = false;
	ImageAdapter gridAdapter;
	int counter = 0;
	String bookname = "";
	View vi;
	public static boolean isFirsttimeHotelGallery = true;
	public static String stHotelImagePath = "";
	ImageView imageView;
	String titleText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.staggered_galleryvideo);
		aws = new AllWebServiceReader();
		activity = this;

		// Marks the app as in the foreground and clears pending notifications at creation;
		// onResume repeats this.
		LyfeBucketUtils.isAppRunning=true;
		if(null!=LyfeBucketUtils.notificationmanager)
		LyfeBucketUtils.notificationmanager.cancelAll();
			
		
		// The action bar is hidden, so the title and back button come from this layout instead.
		getActionBar().hide();
		sessionManager = new SessionManager(activity);
		hlvListTabMain = (HListView) this.findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 25));
		hlvListTabMain.setLongClickable(false);

		LinearLayout btnVideoviewBack = (LinearLayout) findViewById(R.id.btnVideoviewBack);
		TextView title = (TextView) findViewById(R.id.textviewVideoTitle);

		// Example: bookname "Trip" gives "Trip Videos"; a null or empty extra falls back to the
		// session's note title.
		bookname = this.getIntent().getStringExtra("bookname");
		if (bookname != null && !bookname.equals(""))
			titleText = bookname + " " + "Videos";
		else
			titleText = sessionManager.getNoteTitle() + " " + "Videos";
		title.setText(titleText);

		btnVideoviewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();

			}
		});

		// The intent must carry "paths", because size() is called on the result without a null
		// check.
		listGalleryVideoPath = this.getIntent().getStringArrayListExtra(
				"paths");
		if (listGalleryVideoPath.size() > 0)
			hasImages = true;
		// Initializing the GridView from the StaggeredGridView
		mGridView = (StaggeredGridViewEtsy) findViewById(R.id.gridImagesGallery);
		if (hasImages) {
			gridAdapter = new ImageAdapter(activity, listGalleryVideoPath);

			// Adds the title to the shared list only if it is absent, so revisits add no
			// duplicates.
			if (!LyfeBucketUtils.loadedVideoNoteTitles.contains(titleText))
				LyfeBucketUtils.loadedVideoNoteTitles.add(titleText);
			mGridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(activity, "No video to display.", Toast.LENGTH_SHORT)
					.show();
			finish();

			// Called right after finish, as the platform expects, so the closing screen slides out
			// to the right.
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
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
					VideoGalleryStaggeredActivity.this.activity
							.getApplicationContext());
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return arrayData.size();
		}

		@Override
		public int getViewTypeCount() {
			// Each position is its own view type, which keeps the position returned by
			// getItemViewType below the count. The adapter exists only for non-empty lists, so the
			// count is at least one.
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

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			vi = convertView;

			// New rows inflate the layout and store a ViewHolder tag; recycled rows keep theirs,
			// and the tag is read back just below.
			if (vi == null) {
				vi = inflater.inflate(R.layout.rowview_staggered_videogallery,
						parent, false);
				ViewHolder holder = new ViewHolder();
				holder.imgAppLogo1 = (SquareImageView) vi
						.findViewById(R.id.ivVideoGallery);
				
				
				vi.setTag(holder);

			}
			

			ViewHolder holder = (ViewHolder) vi.getTag();

			String path = arrayData.get(position);
			 android.util.Log.i("vid path",  path);
			String[] multiImgpath;
			Bitmap thumb;
			// Combined entries are joined by "///"; the second part is the video file
			if(path.contains("///"))
			{
				// Example: "a///b/c.mp4" splits into ["a", "b/c.mp4"], and the thumbnail is taken
				// from "b/c.mp4".
				multiImgpath= path.split("///");
				  android.util.Log.i("New Path",   multiImgpath[0]);
				  android.util.Log.i("New Path",   multiImgpath[1]);
				// MINI_KIND asks for the smaller thumbnail size; the video is decoded inside
				// getView on every bind, with no caching.
				thumb = ThumbnailUtils.createVideoThumbnail(
						multiImgpath[1],
						MediaStore.Images.Thumbnails.MINI_KIND);
			}
			else
				thumb = ThumbnailUtils.createVideoThumbnail(
				path,
				MediaStore.Images.Thumbnails.MINI_KIND);

			// createVideoThumbnail returns null when it cannot extract a frame, and the cell then
			// shows the view's empty image.
			if (thumb == null) {
				android.util.Log.i("empty",  "EMPTY");
				holder.imgAppLogo1
						.setEmptyImage();
			}
			else
				holder.imgAppLogo1.setImageBitmap(thumb);

			holder.imgAppLogo1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					String pathtoView = "";
					// Takes the last "/" segment of the stored entry as the file name. For
					// "a///b/c.mp4", split("/") gives ["a", "", "", "b", "c.mp4"], so fileName is
					// "c.mp4".
					String[] arrayPath = arrayData.get(position).split("/");
					String fileName = arrayPath[arrayPath.length - 1];
					pathtoView = ImagePath.getDataToView(
							arrayData.get(position), fileName);

						Log.v("video path", pathtoView);
						Intent intent = new Intent(Intent.ACTION_VIEW);

						// The generic video MIME type lets any installed player claim the resolved
						// URI.
						intent.setDataAndType(Uri.parse(pathtoView), "video/*");
						// Fall back to the built-in player when no external one is available
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Intent intent1 = new Intent(mContext,
									VideoViewActivity.class);
							// The built-in player receives the same resolved path as a string
							// extra named "uri".
							intent1.putExtra("uri", pathtoView);
							startActivity(intent1);
						}

					
				}

			});

			return vi;
		}
	}

	static class ViewHolder {
		SquareImageView imgAppLogo1;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets a right-slide transition and finishes; the event still passes to the
		// superclass afterwards.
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
		// Cleared on pause, so the shared flag reports the app as not in the foreground while this
		// screen is hidden.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

}
