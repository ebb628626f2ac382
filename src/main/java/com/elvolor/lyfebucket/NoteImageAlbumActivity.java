/*
 * Shows every image attached to the current book's notes in a staggered grid, read from the local
 * SQLite database. onCreate builds a custom action bar, wires swipe-to-refresh and the back
 * button, then starts the background load; onPostExecute switches between the grid and an
 * empty-state layout and installs a new ImageAdapter over the collected paths. A static handler
 * lets code elsewhere show or hide the action bar progress bar by sending message 101 or 102. The
 * setRefreshing flag, shared by the refresh listener and the load task, keeps a second load from
 * starting while one is running.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.DynamicHeightImageView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.services.Time;
import com.elvolor.staggeredview.StaggeredGridViewEtsy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class NoteImageAlbumActivity extends FragmentActivity {
	private Activity activity;
	private ActionBar actionBar;

	private DatabaseHandler dbHandler;
	private SessionManager sessionManager;
	private SQLiteDatabase db;
	/**
	 * Absolute image file paths. It is filled on a background thread in doInBackground, read on
	 * the UI thread in onPostExecute, and the adapter keeps this same list reference.
	 */
	private ArrayList<String> listAllBook;
	/**
	 * Static so other classes can post to it. It is set in onCreate and cleared in onDestroy only
	 * while it still points at this instance's handler, so a newer instance's handler is not
	 * wiped.
	 */
	public static Handler handlerLyfeBucketSync;
	private Handler syncHandler;

	private LinearLayout btnNoteBack, llCenterLayout;
	private ProgressBar progressBar;
	private HListView hlvListTabMain;
	private TextView textViewTitle;

	/**
	 * True from onPreExecute until 700 ms after onPostExecute; while true, pull-to-refresh
	 * gestures are ignored.
	 */
	private boolean setRefreshing = false;

	private StaggeredGridViewEtsy mGridView;
	private SwipeRefreshLayout swipeToRefreshLayout;
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_image_gallery);
		activity = this;

		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		dbHandler = new DatabaseHandler(activity);
		sessionManager = new SessionManager(activity);
		listAllBook = new ArrayList<String>();

		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_notepreview, null);

		textViewTitle = (TextView) customView
				.findViewById(R.id.textviewNoteTitle);
		btnNoteBack = (LinearLayout) customView
				.findViewById(R.id.btnNotePreviewBack);
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);

		customView.findViewById(R.id.btnSync).setVisibility(View.GONE);
		customView.findViewById(R.id.btnNoteEdit).setVisibility(View.GONE);
		customView.findViewById(R.id.btnNoteShare).setVisibility(View.GONE);
		customView.findViewById(R.id.btnGallery).setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		customView.findViewById(R.id.btnNotePreviewMore).setVisibility(
				View.GONE);

		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		textViewTitle.setText(Time.toDisplayCase(sessionManager
				.getCurrentBookName()));

		mGridView = (StaggeredGridViewEtsy) findViewById(R.id.gridview_LyfeletCanvases);
		llCenterLayout = (LinearLayout) findViewById(R.id.llCenterLayout);
		swipeToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
		swipeToRefreshLayout.setColorSchemeColors(Color.parseColor("#E46B41"),
				Color.parseColor("#009899"), Color.parseColor("#01aa73"),
				Color.parseColor("#fbad17"));

		swipeToRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					public void onRefresh() {
						// A pull during a running load does nothing, so two tasks never append to
						// the list at once.
						if (!setRefreshing) {
							setRefreshing = true;
							// doInBackground appends to listAllBook, so a fresh list is used
							// or every refresh would duplicate the images.
							listAllBook = new ArrayList<String>();
							try {
								asynctaskGetAllImagesFromDB();
							} catch (Exception e) {
								Toast.makeText(
										activity,
										"Problem fetching data! Please try again...",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});

		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 0));
		hlvListTabMain.setLongClickable(false);

		btnNoteBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back goes to DashboardActivity explicitly, then finishes this activity, rather
				// than relying on the back stack.
				Intent intent = new Intent(activity, DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});

		try {
			asynctaskGetAllImagesFromDB();
		} catch (Exception e) {
			Toast.makeText(activity,
					"Problem fetching data! Please try again...",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		// Kept in a field as well as in the static, so onDestroy can tell whether the static still
		// refers to this one.
		handlerLyfeBucketSync = syncHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 101) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (msg.what == 102) {
					progressBar.setVisibility(View.GONE);
				}
			}

		};

		// Messages only change the bar after this point, so the global sync flag decides its
		// starting state.
		if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}

	private void asynctaskGetAllImagesFromDB() throws Exception {
		AsyncTask<Void, Void, Void> asynctaskGetAllImagesFromDB = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Set here too, not only in the refresh listener, so the first load started from
				// onCreate also blocks refreshes.
				setRefreshing = true;

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... vars) {
				try {
					db = dbHandler.getReadableDatabase();

					ArrayList<String> arrayListId = new ArrayList<String>();
					// Two steps: first the ids of non-deleted notes in the session's book, then
					// each note's non-deleted image rows. IsDeleted is compared with the text
					// 'false'.
					String selectQuery = "SELECT * FROM NoteInformation WHERE IsDeleted = 'false' AND BookId=?";
					Cursor cursor = db.rawQuery(selectQuery,
							new String[] { String.valueOf(sessionManager.getBookId()) });

					if (cursor.moveToFirst()) {
						do {
							String id = cursor.getString(cursor
									.getColumnIndex("NoteId"));

							arrayListId.add(id);
						} while (cursor.moveToNext());
					}
					cursor.close();

					for (int i = 0; i < arrayListId.size(); i++) {
						String selectQueryImages = "SELECT Filename FROM NoteContent WHERE Filetype = 'image' AND IsDeleted = 'false' AND NoteId = ?";
						Cursor cursorImage = db.rawQuery(selectQueryImages,
								new String[] { String.valueOf(arrayListId.get(i)) });

						if (cursorImage.moveToFirst()) {
							do {
								String imagePath = cursorImage
										.getString(cursorImage
												.getColumnIndex("Filename"));

								// Filename is stored relative to the app's internal files
								// directory; the absolute path is what Picasso and the gallery
								// screen receive.
								File file = new File(activity.getFilesDir()
										+ "/" + imagePath);

								listAllBook.add(file.getAbsolutePath());
							} while (cursorImage.moveToNext());
						}
						cursorImage.close();
					}
					// db is a field shared across loads; the catch block closes it too if the
					// error left it open.
					db.close();
				} catch (Exception e) {
					if (db != null && db.isOpen()) {
						db.close();
					}
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// With no images, the grid is hidden and llCenterLayout is shown in its place.
					if (listAllBook.size() > 0) {
						mGridView.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);
					} else {
						mGridView.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
					}

					// A new adapter per load also starts a new height-ratio cache, so tile heights
					// are redrawn at random after each refresh.
					imageAdapter = new ImageAdapter(listAllBook);
					mGridView.setAdapter(imageAdapter);
				} catch (Exception e) {
					Toast.makeText(activity,
							"Problem fetching data! Please try again...",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				try {
					// The 700 ms delay keeps the spinner up briefly and keeps refreshes blocked
					// for that window before both are reset.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							setRefreshing = false;
							swipeToRefreshLayout.setRefreshing(false);
						}
					}, 700);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		// Runs on the thread pool instead of the default serial executor, so it is not queued
		// behind other AsyncTasks.
		asynctaskGetAllImagesFromDB.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });

	}

	@Override
	protected void onPause() {
		// isAppRunning is false while paused and set back to true, with notifications cancelled,
		// in onResume and onCreate.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (syncHandler != null) {
			// Passing null drops every pending message and runnable for this handler.
			syncHandler.removeCallbacksAndMessages(null);
			if (handlerLyfeBucketSync == syncHandler) {
				handlerLyfeBucketSync = null;
			}
		}
		super.onDestroy();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the close animation, then the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			activity.overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	// Adapter for the staggered grid of note images
	private class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		/**
		 * Caches one height ratio per position so a recycled tile keeps the same height when
		 * scrolled back into view.
		 */
		private final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
		private final Random mRandom;
		private ArrayList<String> arrayData;

		public ImageAdapter(ArrayList<String> arrayData) {
			this.arrayData = arrayData;

			mRandom = new Random();
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrayData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 0.0 marks a missing entry; a generated ratio is never 0 because its minimum is 1.0.
		 */
		private double getPositionRatio(final int position) {
			double ratio = sPositionHeightRatios.get(position, 0.0);
			if (ratio == 0) {
				ratio = getRandomHeightRatio();
				sPositionHeightRatios.append(position, ratio);
			}
			return ratio;
		}

		private double getRandomHeightRatio() {
			// nextDouble gives [0, 1), halved to [0, 0.5), plus 1 gives [1.0, 1.5); for example
			// 0.6 becomes 1.3.
			return (mRandom.nextDouble() / 2) + 1.0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Inflates and caches view lookups only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.rowview_staggered_gallery, parent, false);

				holder.imgAppLogo1 = (DynamicHeightImageView) convertView
						.findViewById(R.id.ivImageGallery);
				holder.relativeStaggered = (RelativeLayout) convertView
						.findViewById(R.id.relativeStaggered);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The overlay layout is hidden on every bind, including recycled rows.
			holder.relativeStaggered.setVisibility(View.GONE);
			String path = arrayData.get(position);
			double positionHeight = getPositionRatio(position);
			holder.imgAppLogo1.setHeightRatio(positionHeight);

			// fit and centerCrop scale the file to the height set by the ratio above; a null or
			// empty path shows the blank drawable directly.
			if (path != null && path.length() > 0) {
				Picasso.with(activity).load(new File(path))
						.placeholder(R.drawable.blank)
						.error(R.drawable.blank).fit().centerCrop()
						.into(holder.imgAppLogo1);
			} else {
				holder.imgAppLogo1
						.setImageBitmap(BitmapFactory.decodeResource(
								activity.getResources(), R.drawable.blank));
			}

			// The listener is set on every bind so the captured position matches the row now shown
			// in a recycled view.
			holder.imgAppLogo1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intentImages = new Intent(activity,
							GalleryLocalActivity.class);
					intentImages.putExtra("pos", position);
					// The gallery receives the whole path list plus the tapped index, so it can
					// open at that image.
					intentImages.putStringArrayListExtra("paths", arrayData);
					intentImages.putExtra("bookname",
							sessionManager.getCurrentBookName());
					intentImages.putExtra("isFromNotePreview", true);
					intentImages.putExtra("title",
							sessionManager.getCurrentBookName());
					activity.startActivity(intentImages);
					activity.overridePendingTransition(
							R.anim.activity_open_enter,
							R.anim.activity_open_exit);
				}

			});

			return convertView;
		}

		/**
		 * Holds the looked-up child views so getView skips findViewById on recycled rows.
		 */
		private class ViewHolder {
			DynamicHeightImageView imgAppLogo1;
			RelativeLayout relativeStaggered;
		}
	}
}
