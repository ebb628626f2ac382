/*
 * Shows the device's videos from the media store as a list of rows with name, size in MB and a
 * thumbnail, and lets the user pick videos or record a new one with the camera app, returning the
 * chosen file paths to the caller in an "all_path" extra, plus a "title" extra in the album modes.
 * onCreate reads the mode extras and starts LoadThumbs, which runs the media query on a background
 * thread and then builds a VideoAdapter on the UI thread. Rows load a stored thumbnail with
 * Picasso or make one from the video file with BitmapWorkerTask. Selection lives on the VideoThumb
 * objects and in the static counter Time.galleySelectedImages. The shared flag isTaskCancelled
 * stops pending thumbnail work once the screen returns a result or is left with back.
 */
package com.elvolor.gallerychooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.lyfebucket.ImagePath;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VideoLibraryActivity extends Activity {

	private ListView gridView;
	private VideoAdapter adapter;
	private Button button;
	/**
	 * Replaced with a new list at the start of each load by printNamesToLogCat; the adapter keeps
	 * the list that was current when LoadThumbs finished.
	 */
	private ArrayList<VideoThumb> thumbsList;
	/**
	 * Holds only the most recently started thumbnail task, so the exit paths cancel that one task
	 * and rely on isTaskCancelled for the rest.
	 */
	private BitmapWorkerTask bitmapWorkerTask;
	private LoadThumbs loadThumbs;
	/**
	 * File the camera app is asked to write to; onActivityResult reads this field rather than the
	 * returned intent, so it is saved in onSaveInstanceState to survive recreation while the
	 * camera is in front.
	 */
	private Uri videoUri;
	private Activity activity;
	/**
	 * Shared by every BitmapWorkerTask: once true, tasks skip thumbnail creation and set no image.
	 * Nothing in this class sets it back to false.
	 */
	private boolean isTaskCancelled = false;
	private Button buttonCameraActivity, buttonCameraHeaderActivity;
	private LinearLayout linearHeaderFixed, linearHeader, llNoMedia;
	private EditText editTextTitle;
	private TextView textViewTitle;
	private static final int CAPTURE_VIDEO = 1;
	/**
	 * Set from the "album" extra: shows the editable title header and makes a non-empty, allowed
	 * title and at least one video required on OK.
	 */
	private boolean flag = false;
	/**
	 * Set from the "albumchild" extra: fixed header with the header camera button shown; recorded
	 * videos still carry the title.
	 */
	private boolean flagChild = false;

	SharedPreferences mSharedPreferences;
	Typeface tf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_library);
		activity = this;
		// Restores the pending capture file when the activity is recreated during a recording.
		if (savedInstanceState != null) {
			videoUri = savedInstanceState.getParcelable("videoUri");
		}
		LyfeBucketUtils.isAppRunning = true;
		mSharedPreferences = activity.getSharedPreferences("NeverShow",
				Activity.MODE_PRIVATE);
		tf=Typeface.createFromAsset(getAssets(), "fonts/TheGreatEscapeBold.ttf");
		if (LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		// Resets the shared selection count, which changeSelection compares against 10, because a
		// fresh screen starts with nothing selected.
		Time.galleySelectedImages = 0;
		((TextView) findViewById(R.id.tvTitleGalleryText)).setText("Select Videos");
		gridView = (ListView) findViewById(R.id.gridViewMyLibrary);
		button = (Button) findViewById(R.id.buttonVideoGalleryOk);
		buttonCameraActivity = (Button) findViewById(R.id.buttonCameraActivity);
		buttonCameraHeaderActivity = (Button) findViewById(R.id.buttonCameraHeaderActivity);
		flag = getIntent().getBooleanExtra("album", false);
		flagChild = getIntent().getBooleanExtra("albumchild", false);

		linearHeaderFixed = (LinearLayout) findViewById(R.id.galleryVideoTitleBarFixed);
		llNoMedia = (LinearLayout) findViewById(R.id.llNoMedia);
		linearHeader = (LinearLayout) findViewById(R.id.galleryVideoTitleBar);
		editTextTitle = (EditText) findViewById(R.id.editText_noteContentTitle);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewTitle.setVisibility(View.VISIBLE);

		// Three header layouts: album mode uses the editable header; album-child and plain modes
		// use the fixed header and differ only in whether the header camera button shows.
		if (flag) {
			linearHeaderFixed.setVisibility(View.GONE);
			linearHeader.setVisibility(View.VISIBLE);
		} else if (flagChild) {
			linearHeaderFixed.setVisibility(View.VISIBLE);
			linearHeader.setVisibility(View.GONE);
			buttonCameraHeaderActivity.setVisibility(View.VISIBLE);

		} else {
			linearHeaderFixed.setVisibility(View.VISIBLE);
			linearHeader.setVisibility(View.GONE);
			buttonCameraHeaderActivity.setVisibility(View.GONE);
		}

		File file = new File(activity.getFilesDir() + "/thumbs/");

		if (!file.exists()) {
			file.mkdirs();
		}

		// The thread pool executor lets this query run alongside other AsyncTasks instead of
		// waiting behind them on the serial default.
		loadThumbs = new LoadThumbs();
		loadThumbs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] { null });

		onClickEvents();
	}

	private void onClickEvents() {
		// This camera button needs a title: an empty trimmed title or the reserved title (compared
		// ignoring case) shows a toast and starts no recording.
		buttonCameraActivity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editTextTitle.getText().toString().trim().length() > 0) {
					if (editTextTitle.getText().toString().trim()
							.equalsIgnoreCase("vidstation")) {
						Toast.makeText(
								activity,
								"You cannot use this title.", Toast.LENGTH_LONG)
								.show();
					} 
					else {
						File direct = new File(Environment
								.getExternalStorageDirectory()
								+ "/LyfeBucket/.Media/LyfeBucketVideos/");

						if (!direct.exists()) {
							direct.mkdirs();
						}

						LyfeBucketUtils.hideKeyboard(editTextTitle, activity);
						String timestamp = new SimpleDateFormat(
								"ddMMMyyyy-HHmmss").format(new Date());

						File videoFile = new File(Environment
								.getExternalStorageDirectory()
								+ "/LyfeBucket/.Media/LyfeBucketVideos/VID_"
								+ timestamp + ".mp4");

						// Kept in the field because onActivityResult builds its result from this
						// URI.
						videoUri = Uri.fromFile(videoFile);
						Log.d("videouri", videoUri.toString());

						Intent intentVideoRecord = new Intent(
								MediaStore.ACTION_VIDEO_CAPTURE);
						intentVideoRecord.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(videoFile));
						intentVideoRecord.putExtra(
								"android.intent.extra.screenOrientation", 1);

						startActivityForResult(intentVideoRecord,
								CAPTURE_VIDEO);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else {
					Toast.makeText(activity,
							"Sorry, Vid Station cannot be created without its title.",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		// Same capture flow as the other camera button but with no title check.
		buttonCameraHeaderActivity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File direct = new File(Environment
						.getExternalStorageDirectory()
						+ "/LyfeBucket/.Media/LyfeBucketVideos/");

				if (!direct.exists()) {
					direct.mkdirs();
				}

				String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss")
						.format(new Date());

				File videoFile = new File(Environment
						.getExternalStorageDirectory()
						+ "/LyfeBucket/.Media/LyfeBucketVideos/VID_"
						+ timestamp + ".mp4");
				videoUri = Uri.fromFile(videoFile);
				Log.d("videouri", videoUri.toString());

				Intent intentVideoRecord = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				intentVideoRecord.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(videoFile));
				intentVideoRecord.putExtra(
						"android.intent.extra.screenOrientation", 1);

				startActivityForResult(intentVideoRecord, CAPTURE_VIDEO);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selected videos come back in list order, so allPath keeps the order shown on
				// screen.
				ArrayList<VideoThumb> dataT = adapter.getSelected();
				String[] allPath = new String[dataT.size()];

				long totalSize = 0;
				// More than 10 selected videos only shows a toast and keeps the screen open.
				if (allPath.length <= 10) {

					for (int i = 0; i < allPath.length; i++) {
						allPath[i] = dataT.get(i).getFilePath();

						File videoFile = new File(allPath[i]);
						long fileSize = videoFile.length();
						// Size in KB by integer division, e.g. 1536 bytes gives 1; the total is
						// only logged.
						long file_size = fileSize / 1024;

						totalSize += file_size;
						Log.v("pathhhhhh", "" + allPath[i]);
					}
					Log.v("totalsize", "" + totalSize);

					// In album mode an empty selection shows a dialog and returns before any
					// result is set.
					if (flag) {
						if (allPath.length == 0) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									activity);

							alertDialogBuilder
									.setMessage("Cannot create Vid Station as no videos are selected.");
							alertDialogBuilder.setCancelable(true)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});

							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
							return;
						}

					}

					Intent data = new Intent().putExtra("all_path", allPath);
					// Trimmed typed title, or an empty string when nothing was typed.
					String titleText = getTitleText(false);

					// Title rules are checked only after the intent is built; each failure returns
					// and leaves the screen open without a result.
					if (flag) {
						if (titleText.length() > 0) {
							data.putExtra("title", titleText + "");
							if (titleText
									.trim().equalsIgnoreCase("vidstation")) {
								Toast.makeText(
										activity,
										"You cannot use this title.",
										Toast.LENGTH_LONG).show();
								return;
							}
						} else {
							Toast.makeText(
									activity,
									"Sorry, Vid Station cannot be created without its title.",
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					// Cancels the latest thumbnail task and raises the shared flag so queued tasks
					// do no more work before the screen finishes.
					try {
						if (bitmapWorkerTask != null) {
							bitmapWorkerTask.cancel(true);
							isTaskCancelled = true;
							Log.v("background task", "task cancelled.");
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					setResult(RESULT_OK, data);
					finish();
					activity.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Toast.makeText(getApplicationContext(),
							"You can only attach 10 videos at a time.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.e("SELECTED THUMBPATH",
						"" + thumbsList.get(position).getThumbpath());
				Log.e("SELECTED FILEPATH",
						"" + thumbsList.get(position).getFilePath());

				// resetAll clears every selection and zeroes the counter before changeSelection
				// runs, so a click leaves exactly that one video selected, even when it was
				// already selected.
				adapter.resetAll(view);
				int result = adapter.changeSelection(view, position);
				if (result == 1) {
					Toast.makeText(activity,
							"Cannot attach more than 10 videos.",
							Toast.LENGTH_SHORT).show();
				} else if (result == 2) {
					Toast.makeText(activity,
							"Cannot attach file more than 7 MB size.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onStop() {
		// Stops the media query when the screen is hidden; onResume starts a new one if no adapter
		// was built yet.
		if (loadThumbs != null) {
			loadThumbs.cancel(true);
		}
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("videoUri", videoUri);
	}

	/**
	 * With isForVideo true the typed title is replaced by today's date in "dd MMM, yyyy" form;
	 * every call in this class passes false.
	 */
	public String getTitleText(boolean isForVideo) {
		String titleName = "";
		if (editTextTitle.getText().toString().trim().length() > 0) {
			titleName = editTextTitle.getText().toString().trim();
		}
		if (isForVideo) {
			Calendar c = Calendar.getInstance();
			long milliseconds = c.getTimeInMillis();

			Date dt = new Date(milliseconds);

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
			String currentDate = sdf.format(dt);

			titleName = currentDate;
		}
		return titleName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check if the request code is same as what is passed here it is
		// 'CAPTURE_VIDEO'
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case CAPTURE_VIDEO:
			// Any other result code leaves the screen open with nothing returned.
			if (resultCode == RESULT_OK) {
				ArrayList<String> imageList = new ArrayList<String>();

				Uri uri = videoUri;
				Log.d("uri", uri.toString());
				String path = null;
				// Below API 19 the path comes from the ImagePath instance method, otherwise from
				// its static getPath.
				if (Build.VERSION.SDK_INT < 19) {
					ImagePath mImagePath = new ImagePath(activity);
					path = mImagePath.getRealPathFromURI(uri);
				} else
					path = ImagePath.getPath(activity, uri);
				imageList.add(path);

				// imageList always holds exactly one path here, so the result array has a single
				// element.
				String[] allPath = new String[imageList.size()];
				for (int i = 0; i < imageList.size(); i++) {
					allPath[i] = imageList.get(i);

				}

				Intent intentdata = new Intent().putExtra("all_path", allPath);
				// The title is added in both album modes without the checks the OK button makes,
				// since the header camera button records with no title check.
				if (flag || flagChild) {
					intentdata.putExtra("title", getTitleText(false) + "");
				}

				try {
					if (bitmapWorkerTask != null) {
						bitmapWorkerTask.cancel(true);
						isTaskCancelled = true;
						Log.v("background task", "task cancelled.");
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				setResult(RESULT_OK, intentdata);
				finish();
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
			break;
		}
	}

	/**
	 * Queries every external video, fetches each one's thumbnail path with a second query by
	 * VIDEO_ID, and keeps only videos whose display name ends in mp4 or 3gp. Runs on LoadThumbs'
	 * background thread.
	 */
	private void printNamesToLogCat(Context context) {
		// Each load fills a list of its own, so a cancelled load that is still running does not
		// add to the list of the next one.
		ArrayList<VideoThumb> thumbsList = new ArrayList<VideoThumb>();
		this.thumbsList = thumbsList;

		try {
			String[] proThumb = new String[] {
					MediaStore.Video.Thumbnails.DATA,
					MediaStore.Video.Thumbnails.VIDEO_ID };
			Uri sourceUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Video.VideoColumns._ID,
					MediaStore.Video.VideoColumns.DATA,
					MediaStore.Video.VideoColumns.DISPLAY_NAME,
					MediaStore.Video.VideoColumns.SIZE, };

			final Cursor cursor1 = context.getContentResolver().query(
					sourceUri, projection, null, null, null);

			Log.v("count", "" + cursor1.getCount());

			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					VideoThumb videoThumb = new VideoThumb();
					int idColumn = cursor1.getColumnIndex(MediaStore.Video.VideoColumns._ID);
					int id = cursor1.getInt(idColumn);
					Cursor thumbCursor = context.getContentResolver().query(
							MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							proThumb, MediaStore.Video.Thumbnails.VIDEO_ID + "="
									+ id, null, null);

					// A video with no thumbnail row keeps a null thumbpath, which makes getView
					// generate the thumbnail itself.
					if (thumbCursor.moveToFirst()) {
						int thumbColumn = thumbCursor
								.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
						String thumbpath = thumbCursor.getString(thumbColumn);
						videoThumb.setThumbpath(thumbpath);
					}

					thumbCursor.close();
					// Indexes 1, 2 and 3 follow the projection order: DATA, DISPLAY_NAME, SIZE.
					videoThumb.setFilePath(cursor1.getString(1));
					String temp1 = cursor1.getString(2);
					videoThumb.setFilename(temp1);
					videoThumb.setFilesize(cursor1.getString(3));

					String ext = "";
					try {
						// The last dot-separated piece is the extension, e.g. "trip.final.mp4"
						// gives "mp4"; a name without a dot yields the whole name, and a null name
						// throws and leaves ext empty.
						String[] extentionType = temp1.split("\\.");
						ext = extentionType[extentionType.length - 1];
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The match is case-sensitive, so "clip.MP4" is left out.
					if (ext != null && (ext.equals("mp4") || ext.equals("3gp"))) {
						thumbsList.add(videoThumb);
					}

				}

				cursor1.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels thumbnail work and finishes without a result before passing the event on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bitmapWorkerTask != null) {
				bitmapWorkerTask.cancel(true);
				isTaskCancelled = true;
				Log.v("background task", "task cancelled.");
			}
			finish();
			activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		// Reloads only when no adapter exists and the previous load is missing or cancelled, e.g.
		// after onStop cancelled it before it finished.
		if (adapter == null && (loadThumbs == null || loadThumbs.isCancelled())) {
			loadThumbs = new LoadThumbs();
			loadThumbs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] { null });
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	/**
	 * Uses the list passed in as is, so selection flags set through the adapter are on the same
	 * VideoThumb objects the OK button reads.
	 */
	private class VideoAdapter extends BaseAdapter {
		private ArrayList<VideoThumb> list;
		private LayoutInflater inflater = null;

		public VideoAdapter(ArrayList<VideoThumb> thumbsList) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			list = thumbsList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * With one view type per position and getItemViewType returning the position, ListView
		 * only hands a row back to the position it was made for; an empty list still reports 1
		 * because ListView does not accept fewer view types.
		 */
		@Override
		public int getViewTypeCount() {
			int cnt = this.getCount();
			if (cnt > 0)
				return cnt;
			else
				return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		/**
		 * Returns the position index itself, not the VideoThumb.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public ArrayList<VideoThumb> getSelected() {
			ArrayList<VideoThumb> dataT = new ArrayList<VideoThumb>();

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					dataT.add(list.get(i));
				}
			}

			return dataT;
		}

		/**
		 * Clears every item's flag and the checkbox of the clicked view only; other visible rows
		 * pick up the change when notifyDataSetChanged makes getView redraw them.
		 */
		public void resetAll(View v) {
			Time.galleySelectedImages = 0;

			for (int i = 0; i < list.size(); i++) {
				VideoThumb stub = list.get(i);
				stub.setSelected(false);
				list.set(i, stub);

				ViewHolder holder = (ViewHolder) (v.getTag());
				ImageView checkBox = holder.box;
				checkBox.setSelected(false);

				notifyDataSetChanged();
			}
		}

		/**
		 * Toggles one item and its checkbox view. Returns 0 after a change, or 1 without changing
		 * anything when adding would go past 10 selected.
		 */
		public int changeSelection(View v, int position) {
			int result = 0;

			if (list.get(position).isSelected()) {
				list.get(position).setSelected(false);
				Time.galleySelectedImages--;
			} else {
				if (Time.galleySelectedImages == 10) {
					return 1;
				}

				else {
					list.get(position).setSelected(true);
					Time.galleySelectedImages++;
				}
			}

			ViewHolder holder = (ViewHolder) (v.getTag());
			ImageView checkBox = holder.box;
			checkBox.setSelected(list.get(position).isSelected());

			return result;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final VideoThumb obj = list.get(position);
			View vi = convertView;

			ViewHolder holder;
			// Views are inflated once per row and found again through the ViewHolder stored as the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.video_listitem, parent, false);

				holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
				holder.txtSize = (TextView) vi.findViewById(R.id.txtSize);
				holder.thumbImage = (SquareImageView) vi.findViewById(R.id.imgIcon);
				holder.box = (ImageView) vi.findViewById(R.id.checkBox_multiple);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			if (obj.isSelected()) {
				holder.box.setSelected(true);
			} else {
				holder.box.setSelected(false);
			}

			// Bytes to MB with two decimals: 7340032 becomes 7.340032, then 734.0032, rounds to
			// 734, and shows as "7.34 MB". A null size shows "0.0 MB".
			double size = obj.getFilesize() != null ? Double.parseDouble(obj.getFilesize()) : 0;
			double data = size / 1000000.0;
			data = data * 100;
			data = Math.round(data);
			data = data / 100;

			holder.txtTitle.setText(obj.getFilename());
			holder.txtSize.setText(String.valueOf(data) + " MB");

			// The row's earlier thumbnail task is cancelled, so it cannot set another video's
			// thumbnail on the recycled row.
			if (holder.task != null)
				holder.task.cancel(true);
			// A stored thumbnail path goes through Picasso; otherwise any Picasso request on the
			// view is cancelled so it cannot overwrite the generated thumbnail, and the video file
			// is read on the serial executor, one thumbnail at a time.
			if ((obj.getThumbpath() != null) && (obj.getThumbpath().length() > 0)) {
				Picasso.with(activity)
						.load(new File(obj.getThumbpath()))
						.placeholder(R.drawable.gallery_video_thumb)
						.error(R.drawable.blank)
						.fit().centerCrop().into(holder.thumbImage);
			} else {
				Picasso.with(activity).cancelRequest(holder.thumbImage);
				bitmapWorkerTask = new BitmapWorkerTask(holder.thumbImage);
				holder.task = bitmapWorkerTask;
				bitmapWorkerTask
						.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
								new String[] { obj.getFilePath() });
			}

			// Tags the checkbox with its row position.
			holder.box.setTag(position);

			return vi;
		}

	}

	/**
	 * The task field lets getView cancel the thumbnail task a reused row started earlier.
	 */
	static class ViewHolder {
		SquareImageView thumbImage;
		TextView txtTitle;
		TextView txtSize;
		ImageView box;
		BitmapWorkerTask task;
	}

	/**
	 * The media query runs in doInBackground; onPostExecute, on the UI thread, builds the adapter
	 * and switches between the list and the empty view.
	 */
	private class LoadThumbs extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			printNamesToLogCat(activity);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Reads the list that printNamesToLogCat assigned during this load.
			adapter = new VideoAdapter(thumbsList);

			gridView.setAdapter(adapter);

			// With no videos the OK button is hidden along with the list.
			if (thumbsList.size() > 0) {
				gridView.setVisibility(View.VISIBLE);
				llNoMedia.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
			} else {
				gridView.setVisibility(View.GONE);
				llNoMedia.setVisibility(View.VISIBLE);
				button.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Makes a thumbnail from a video file path. The view is held weakly so a pending task does not
	 * keep a discarded row alive.
	 */
	private class BitmapWorkerTask extends
			AsyncTask<String, Void, Bitmap> {
		private WeakReference<SquareImageView> imageViewReference;

		public BitmapWorkerTask(SquareImageView imageView) {
			imageViewReference = new WeakReference<SquareImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap thumb_image = null;
			Log.v("load bitmap", params[0]);
			Log.v("background task", "cancelled ? " + isTaskCancelled);
			// Checks the activity-wide flag, not this task's own cancelled state.
			if (!isTaskCancelled) {
				Log.v("background task", "do in back. not cancelled.");
				String imageUrl = params[0];
				// ////////////////
				// Creating thumbnail of video
				// ////////////////
				if (imageUrl.contains("///")) {
					// Uses the part after the first "///", e.g. "a///b.mp4" gives "b.mp4".
					String New[] = imageUrl.split("///");
					Log.i("New Path", "" + New[0]);
					Log.i("New Path", "" + New[1]);
					thumb_image = ThumbnailUtils.createVideoThumbnail(New[1],
							MediaStore.Images.Thumbnails.MINI_KIND);
				} else {
					thumb_image = ThumbnailUtils.createVideoThumbnail(
							imageUrl, MediaStore.Images.Thumbnails.MINI_KIND);
				}
			} else {
				// Dropping the view reference makes onPostExecute set nothing.
				imageViewReference = null;
			}
			return thumb_image;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Bitmap param) {
			if (!isTaskCancelled) {

				if (imageViewReference != null) {
					try {
						SquareImageView imageView = imageViewReference.get();

						if (param == null) {
							Log.i("empty", "EMPTY");
							imageView.setEmptyThumbnail();
							Bitmap bm = BitmapFactory.decodeResource(
									activity.getResources(),
									R.drawable.blank);
							imageView.setImageBitmap(bm);
						} else {
							Log.i("not empty", "" + param);
							imageView.setImageBitmap(param);
						}
					} catch (NullPointerException ne) {
						ne.printStackTrace();
					}
				}

			}
		}
	}

}
