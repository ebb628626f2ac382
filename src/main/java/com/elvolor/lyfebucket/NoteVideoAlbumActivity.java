/*
 * Shows a grid of thumbnails for the videos attached to the notes of the current book, and plays a
 * video when its thumbnail is tapped. A background task first reads the ids of undeleted notes for
 * the session's book id. For each of those notes it then collects the file names of undeleted
 * video content and turns them into absolute paths under the external storage video folder. When
 * the task ends, either the grid or the empty-state layout is shown, and a new ImageAdapter is
 * built on the results; every cell the adapter binds starts a BitmapWorkerTask to make its
 * thumbnail. A pull-to-refresh reruns the same load, and the public static handler lets other code
 * toggle the action bar progress bar.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.services.Time;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * NoteVideoAlbumActivity is for showing videos.
 * 
 * */
public class NoteVideoAlbumActivity extends FragmentActivity {
	private Activity activity;
	private LinearLayout btnNoteBack;
	private TextView textViewTitle;
	private DatabaseHandler dbHandler;
	private SQLiteDatabase db;
	private SessionManager sessionManager;
	/**
	 * Video paths filled by the background load. Each refresh clears it before reloading, and the
	 * adapter receives a copy of it when a load ends.
	 */
	private ArrayList<String> listAllBook;
	private ImageAdapter imageAdapter;
	private GridView gridview;
	private SwipeRefreshLayout swipeToRefreshLayout;
	/**
	 * True from the start of a load until 700 ms after it finishes. The refresh listener starts no
	 * new load while it is set.
	 */
	private boolean setRefreshing = false;
	private LinearLayout llCenterLayout;
	private ProgressBar progressBar;
	/**
	 * Holds only the most recently started thumbnail task; each grid cell keeps its own task in
	 * its ViewHolder.
	 */
	private BitmapWorkerTask bitmapWorkerTask;
	/**
	 * Public and static so other code can post sync-progress messages here. It is set in onCreate
	 * and cleared in onDestroy.
	 */
	public static android.os.Handler handlerLyfeBucketSync;
	private android.os.Handler syncHandler;
	private ActionBar actionBar;
	private HListView hlvListTabMain;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_video_gallery);
		
		activity=NoteVideoAlbumActivity.this;

		// Marks the app as in the foreground and clears every shown notification; onPause clears
		// the flag and onResume sets it again.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		
		dbHandler = new DatabaseHandler(activity);
		sessionManager = new SessionManager(activity);
		
		listAllBook=new ArrayList<String>();
		
		actionBar = activity.getActionBar();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflator=activity.getLayoutInflater();
		View vw_actionbar=inflator.inflate(R.layout.actionbar_notepreview, null);
		
		textViewTitle=(TextView)vw_actionbar.findViewById(R.id.textviewNoteTitle);
		btnNoteBack=(LinearLayout)vw_actionbar.findViewById(R.id.btnNotePreviewBack);
		progressBar=(ProgressBar)vw_actionbar.findViewById(R.id.progressBar );
		
		vw_actionbar.findViewById(R.id.btnSync).setVisibility(View.GONE);
		vw_actionbar.findViewById(R.id.btnNoteEdit).setVisibility(View.GONE);
		vw_actionbar.findViewById(R.id.btnNoteShare).setVisibility(View.GONE);
		vw_actionbar.findViewById(R.id.btnGallery).setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		vw_actionbar.findViewById(R.id.btnNotePreviewMore).setVisibility(View.GONE);
		
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
		actionBar.setCustomView(vw_actionbar, layout);
		actionBar.setDisplayShowCustomEnabled(true);
		// The title is the session's current book name passed through Time.toDisplayCase.
		textViewTitle.setText(Time.toDisplayCase(sessionManager.getCurrentBookName()));

		gridview = (GridView) findViewById(R.id.gridview_LyfeletCanvases);
		llCenterLayout=(LinearLayout)findViewById(R.id.llCenterLayout);

		swipeToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
		swipeToRefreshLayout.setColorSchemeColors(Color.parseColor("#E46B41"),Color.parseColor("#009899"),Color.parseColor("#01aa73"),Color.parseColor("#fbad17"));
		swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				// Pulls made during a load or its 700 ms cool-down are ignored. The list is
				// cleared before reloading because the load only appends, so without the clear
				// every path would appear twice after one refresh.
				if(!setRefreshing)
				{
					setRefreshing=true;
					
					listAllBook.clear();
					
					try 
					{
						asynctaskGetAllVideosFromDB();
					} 
					catch (Exception e)
					{
						Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		});
		
		hlvListTabMain=(HListView)findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity,25,0));
		hlvListTabMain.setLongClickable(false);
		
		btnNoteBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The back button in the action bar opens the dashboard and finishes this screen
				// instead of simply returning to the previous one.
				Intent intent = new Intent(activity, DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				finish();
			}
		});

		try 
		{
			asynctaskGetAllVideosFromDB();
		} catch (Exception e) {
			Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		// Sync progress messages: 101 shows the progress bar, 102 hides it.
		handlerLyfeBucketSync=syncHandler=new android.os.Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what==101)
				progressBar.setVisibility(View.VISIBLE);
				else if(msg.what==102)
					progressBar.setVisibility(View.GONE);
			}
		};
		
		// Matches the progress bar to the current sync state, since the handler only receives
		// messages sent after it was created just above.
		if(LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING)
			progressBar.setVisibility(View.VISIBLE);
		else
			progressBar.setVisibility(View.GONE);
	}

	/** Asynctask to get all videos from DB and show when load. */
	private void asynctaskGetAllVideosFromDB() throws Exception 
	{
		new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected void onPreExecute() 
			{
				// Set here as well, so the first load started from onCreate also blocks refresh
				// pulls until it completes.
				setRefreshing=true;
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				try 
				{
					db = dbHandler.getReadableDatabase();
					String selectQuery;
					Cursor cursor=null;
					// Ids of the book's notes, collected first so the video rows can be queried
					// one note at a time.
					ArrayList<String> arrayListId=new ArrayList<>();

					//Get all notes of the current book which are stored in DB.
					selectQuery = "SELECT * FROM NoteInformation WHERE IsDeleted = 'false' AND BookId=?";
					// The session's book id is bound as a query parameter, converted to a string.
					cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(sessionManager.getBookId())});

					// moveToFirst returns false on an empty result, so a book with no notes leaves
					// the id list empty, the second loop is skipped, and the empty-state layout is
					// shown.
					if (cursor.moveToFirst()) 
					{
						do
						{
							String id = cursor.getString(cursor.getColumnIndex("NoteId"));
							arrayListId.add(id);

						} while (cursor.moveToNext());
					}
					cursor.close();

					for(int i=0;i<arrayListId.size();i++)
					{
						selectQuery = "SELECT Filename FROM NoteContent WHERE Filetype = 'video' AND IsDeleted = 'false' AND NoteId = ?";
						cursor = db.rawQuery(selectQuery,new String[] {String.valueOf(arrayListId.get(i))});

						if (cursor.moveToFirst()) 
						{
							do
							{
								String imagePath = cursor.getString(cursor.getColumnIndex("Filename"));
								
								// Filename holds a name relative to the app's video folder; for
								// example "clip.mp4" becomes the external storage root followed by
								// /LyfeBucket/.Media/LyfeBucketVideos/clip.mp4.
								File fl=new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketVideos/"+imagePath);

								listAllBook.add(fl.getAbsolutePath());

							} while (cursor.moveToNext());
						}
						cursor.close();
					}

					db.close();

				}
				catch (Exception e) 
				{
					// On any failure the database is closed if it is still open. The paths
					// collected so far are kept, so onPostExecute still shows them.
					if (db!= null && db.isOpen())
						db.close();

					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);

				try {
					// With at least one path the grid is shown; with none, the centre layout takes
					// its place.
					if(listAllBook.size()>0)
					{
						gridview.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);
					}
					else
					{
						gridview.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
					}

					// The adapter gets its own copy of listAllBook, so clearing listAllBook on
					// refresh does not change the adapter's data.
					imageAdapter=new ImageAdapter(new ArrayList<String>(listAllBook));
					gridview.setAdapter(imageAdapter);

				} 
				catch (Exception e) 
				{
					Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				try 
				{
					// Keeps the refreshing flag set for 700 ms after the grid is updated, then
					// clears it and stops the swipe spinner.
					new Handler().postDelayed(new Runnable() 
					{
						@Override
						public void run()
						{
							setRefreshing=false; 
							swipeToRefreshLayout.setRefreshing(false);
						}
					}, 700); 
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null});

	}

	@Override
	protected void onPause() 
	{
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The static handler is cleared only if it still refers to this instance's handler, so a
		// handler set by a newer instance is left in place.
		if(handlerLyfeBucketSync==syncHandler) handlerLyfeBucketSync=null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key finishes with the closing animation, and the event is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			finish();
			activity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ImageAdapter class to show thumbnails of all videos of the book's notes.
	 * Tapping a thumbnail plays the video.
	 * 
	 * */
	private class ImageAdapter extends BaseAdapter 
	{
		private ArrayList<String> arrayData;
		private LayoutInflater inflater = null;

		public ImageAdapter(ArrayList<String> arrayData) 
		{
			this.arrayData=arrayData;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return arrayData.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself rather than the video path; the path is read from
			// arrayData in getView.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view;
			final ViewHolder viewHolder;
			// New cells inflate the layout and keep their image view in a ViewHolder tag. Recycled
			// cells reuse both.
			if (convertView == null) 
			{
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.rowview_staggered_videogallery_note, parent, false);
				viewHolder.imgAppLogo1 = (SquareImageView) view.findViewById(R.id.ivVideoGallery);
				view.setTag(viewHolder);
			} 
			else 
			{
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			final String path=arrayData.get(position);

			// A recycled cell may still have a thumbnail task running for its previous position.
			// Cancelling it stops that task's onPostExecute from running, so a late result cannot
			// overwrite the thumbnail for the new position.
			if (viewHolder.task != null)
				viewHolder.task.cancel(true);
			bitmapWorkerTask = new BitmapWorkerTask(viewHolder.imgAppLogo1);
			viewHolder.task = bitmapWorkerTask;
			bitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] {path});


			viewHolder.imgAppLogo1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");

					try 
					{
						startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
					}
					catch(ActivityNotFoundException e)
					{
						// No external player available, use the in-app one.
						Intent ni=new Intent(activity, VideoViewActivity.class);
						ni.putExtra("uri",path);
						startActivity(ni);
						activity.overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
					}

				}
			});

			return view;
		}

	}

	/** ViewHolder class. */
	static class ViewHolder {
		SquareImageView imgAppLogo1;
		BitmapWorkerTask task;
	}

	/** Asynctask for video thumbnail. */
	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> 
	{ 
		/**
		 * Only a weak reference to the image view is kept, so a finished task cannot keep it
		 * alive.
		 */
		private WeakReference<SquareImageView> imageViewReference;

		public BitmapWorkerTask(SquareImageView imageView)
		{
			// Use a WeakReference to ensure the ImageView can be garbage 
			//collected 
			imageViewReference = new WeakReference<SquareImageView>(imageView);  
		}


		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap thumb;

			String path = params[0];

			// A path containing "///" is split and only the part after the first separator is
			// used; for example "x///y.mp4" gives "y.mp4".
			if(path.contains("///"))
			{
				String[] data=path.split("///");
				thumb=ThumbnailUtils.createVideoThumbnail(data[1], MediaStore.Video.Thumbnails.MINI_KIND); 
			}
			else {

				// createVideoThumbnail returns null when it cannot make a thumbnail; onPostExecute
				// handles that case.
				thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			}

			return thumb;
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if (imageViewReference != null)
			{
				try 
				{
					final SquareImageView imageView = imageViewReference.get(); 
					// With no thumbnail, the cell shows the blank drawable. The catch covers an
					// image view that has already been collected, where get() returns null.
					if(bitmap==null)
					{
						imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),R.drawable.blank));

					}
					else
						imageView.setImageBitmap(bitmap);

				} catch (NullPointerException ne) {

					ne.printStackTrace();
				}

			}
		}
	}
}
