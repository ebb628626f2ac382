/*
 * Lists the audio attachments of the notes in the session's current book and opens a tapped one in
 * an external player. onCreate builds a custom action bar titled with the book name, a tab strip
 * and pull-to-refresh, then starts a background load. The load reads the book's non-deleted notes,
 * then each note's audio and recorded-audio rows, and hands the results to the UI thread, which
 * shows either the list or the empty layout. The setRefreshing flag keeps a pull from starting a
 * second load while one is running. A public static handler lets sync progress toggle the action
 * bar's progress bar.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.services.Time;

import java.io.File;
import java.util.ArrayList;

public class NoteAudioListActivity extends Activity
{
	private Activity activity;
	private ListView listViewAudio;
	private LinearLayout llCenterLayout;
	private TextView textViewTitle;
	private ArrayList<AudioGetSet> listAudioGetSets;
	private LinearLayout btnNoteBack;
	private DatabaseHandler dbHandler;
	private SQLiteDatabase db;
	private ImageAdapter imageAdapter;
	private SwipeRefreshLayout swipeToRefreshLayout;
	/**
	 * True from the moment a load begins until 700 ms after its results are shown. onRefresh
	 * ignores pulls while it is set.
	 */
	private boolean setRefreshing=false;
	private HListView hlvListTabMain;
	private ProgressBar progressBar;
	private ActionBar actionBar;
	private SessionManager sessionManager;
	/**
	 * Public and static, so it can be reached without a reference to this activity. Message 101
	 * shows the progress bar and 102 hides it.
	 */
	public static Handler handlerLyfeBucketSync;
	/**
	 * Keeps this instance's handler so onDestroy can tell whether the static field still points at
	 * it.
	 */
	private Handler syncHandler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_audio_gallery);
		activity=this;
		// Marks the app as in the foreground and clears all notifications. onResume repeats this
		// and onPause undoes the flag.
		LyfeBucketUtils.isAppRunning=true;
		if(LyfeBucketUtils.notificationmanager!=null)
		{
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		dbHandler=new DatabaseHandler(activity);
		sessionManager=new SessionManager(activity);
		listAudioGetSets=new ArrayList<>();
		
		//====================Action bar===============================
		actionBar=activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = activity.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar_notepreview, null);
		textViewTitle=(TextView)v.findViewById(R.id.textviewNoteTitle);
		btnNoteBack=(LinearLayout)v.findViewById(R.id.btnNotePreviewBack);
		progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
		v.findViewById(R.id.btnSync).setVisibility(View.GONE);
		v.findViewById(R.id.btnNoteEdit).setVisibility(View.GONE);
		v.findViewById(R.id.btnNoteShare).setVisibility(View.GONE);
		v.findViewById(R.id.btnGallery).setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		v.findViewById(R.id.btnNotePreviewMore).setVisibility(View.GONE);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		textViewTitle.setText(Time.toDisplayCase(sessionManager.getCurrentBookName()));
		
		listViewAudio=(ListView)findViewById(R.id.listViewAudio);
		llCenterLayout=(LinearLayout)findViewById(R.id.llCenterLayout);
		
		//====================Top bar=================================
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity,25,0));
		hlvListTabMain.setLongClickable(false);
		
		//=======================Pull to Refresh========================
		swipeToRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeToRefresh);
		swipeToRefreshLayout.setColorSchemeColors(Color.parseColor("#E46B41"),Color.parseColor("#009899"), Color.parseColor("#01aa73"), Color.parseColor("#fbad17"));
		swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
			@Override
			public void onRefresh()
			{
				if(!setRefreshing)
				{
					setRefreshing=true;
					// The task appends to this same list in onPostExecute, so without this clear a
					// refresh would duplicate every row. notifyDataSetChanged empties the visible
					// list while the load runs.
					listAudioGetSets.clear();
					if(imageAdapter!=null) imageAdapter.notifyDataSetChanged();
					try{asynctaskGetAllAudioFromDB();}catch(Exception e){Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();e.printStackTrace();}
				}
			}
		});
		
		btnNoteBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Back goes explicitly to the dashboard and finishes this screen, rather than
				// returning to whatever screen came before.
				Intent intent=new Intent(activity,DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				finish();
			}
			});
		
		try{asynctaskGetAllAudioFromDB();}catch(Exception e){Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();e.printStackTrace();}
		handlerLyfeBucketSync=new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what==101)
				{
					progressBar.setVisibility(View.VISIBLE);
				}
				else if(msg.what==102)
				{
					progressBar.setVisibility(View.GONE);
				}
			}
		};
		syncHandler=handlerLyfeBucketSync;
		// The handler only reacts to messages sent after this point, so a sync that is already
		// running is shown from the global flag instead.
		if(LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) progressBar.setVisibility(View.VISIBLE);
		else progressBar.setVisibility(View.GONE);
	}
	
	private void asynctaskGetAllAudioFromDB() throws Exception
	{
		new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected void onPreExecute() 
			{
				// onPreExecute runs on the UI thread before the background work, so the flag is
				// set before any further pull can be handled.
				setRefreshing=true;
				super.onPreExecute();
			}
			// Rows are gathered off the UI thread into this task-private list. They are merged
			// into listAudioGetSets only in onPostExecute, so the list the adapter holds is never
			// changed from a background thread.
			private final ArrayList<AudioGetSet> loaded=new ArrayList<>();
			@Override
			protected Void doInBackground(Void... params) 
			{
				try
				{
					db=dbHandler.getReadableDatabase();
					ArrayList<NoteGetSet> arrayListId=new ArrayList<NoteGetSet>();
					String selectQuery = "SELECT * FROM NoteInformation WHERE IsDeleted = 'false' AND BookId=?";
					Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sessionManager.getBookId())});
					try
					{
					if (cursor.moveToFirst()) 
					{
						do
						{
							NoteGetSet ngs=new NoteGetSet();
							String noteId=cursor.getString(cursor.getColumnIndex("NoteId"));
							// CreatedDatetime is stored as text. A non-numeric value throws here,
							// the exception is caught below, and loaded stays empty, so the screen
							// shows the empty layout.
							long createtime = Long.parseLong(cursor.getString(cursor.getColumnIndex("CreatedDatetime")));
							ngs.setNoteId(noteId);
							ngs.setCreatedDate(createtime);
							
							arrayListId.add(ngs);
						}while (cursor.moveToNext());
						
					}
					}
					finally
					{
						cursor.close();
					}
					
					// Issues one content query per note, so N notes cost N+1 queries. Each audio
					// row takes its note's creation time.
					for(int i=0;i<arrayListId.size();i++)
					{
						String selectQueryImages = "SELECT Filename,Filetype FROM NoteContent WHERE (Filetype = 'audio' OR Filetype = 'audio_record')  AND IsDeleted = 'false' AND NoteId = ?";
						Cursor cursorImage = db.rawQuery(selectQueryImages, new String[]{String.valueOf(arrayListId.get(i).getNoteId())});
						if (cursorImage.moveToFirst()) 
						{
							do
							{
								AudioGetSet audioGetSet=new AudioGetSet();
								String type = cursorImage.getString(cursorImage.getColumnIndex("Filetype"));
								String imagPath = cursorImage.getString(cursorImage.getColumnIndex("Filename"));
								audioGetSet.setType(type);
								audioGetSet.setTime(arrayListId.get(i).getCreatedDate());
								// For example, a Filename of "12345talk.mp3" becomes <external
								// storage>/LyfeBucket/.Media/LyfeBucketAudios/12345talk.mp3.
								audioGetSet.setPath(new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketAudios/"+imagPath).getAbsolutePath());
								loaded.add(audioGetSet);
							}
							while(cursorImage.moveToNext());
						}
						cursorImage.close();
					}
					db.close();
				}
				catch(Exception ex)
				{
					// On failure the database is closed if it is open and the trace is printed.
					// onPostExecute still runs with whatever rows were collected before the error.
					if (db != null && db.isOpen()) 
					{
						db.close();
					}
					ex.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				listAudioGetSets.addAll(loaded);
				try
				{
					if(listAudioGetSets.size()>0)
					{
						listViewAudio.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);
					}
					else
					{
						listViewAudio.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
					}
					// The adapter holds the list the task's rows were added to. A new adapter is
					// attached after every load.
					imageAdapter=new ImageAdapter(listAudioGetSets);
					listViewAudio.setAdapter(imageAdapter);
				}
				catch (Exception e)
				{
					Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				try
				{
					// This handler is created on the UI thread, so the runnable runs there. Pulls
					// made during the 700 ms delay are still ignored.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() 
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
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
	}
	private class ImageAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private ArrayList<AudioGetSet> arrayData;
		public ImageAdapter(ArrayList<AudioGetSet> listAudioGetSets)
		{
			// Keeps a reference to the passed list rather than a copy. A clear made in onRefresh
			// therefore shows up once notifyDataSetChanged is called.
			this.arrayData = listAudioGetSets;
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
			// Returns the position itself, not the AudioGetSet at that position.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View view=convertView;
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is supplied. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if(view==null)
			{
				viewHolder=new ViewHolder();
				view=inflater.inflate(R.layout.rowview_notelist_audiolist, parent,false);
				viewHolder.imgPlay=(ImageView)view.findViewById(R.id.imageViewAudioPlay);
				viewHolder.txtAudioName=(TextView)view.findViewById(R.id.textViewAudioName);
				viewHolder.imgType=(ImageView)view.findViewById(R.id.imageViewAudioType);
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder=(ViewHolder)view.getTag();
			}
			final AudioGetSet audGetSet=arrayData.get(position);
			// The query selects only these two Filetype values, and each one gets its own icon.
			if(audGetSet.getType().equals("audio"))
			{
				viewHolder.imgType.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.audio));
			}
			else if(audGetSet.getType().equals("audio_record"))
			{
				viewHolder.imgType.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.audio_recording));
			}
			// Takes the last path segment and strips the creation-time prefix from it. For
			// example, ".../12345talk.mp3" with time 12345 is displayed as "talk.mp3".
			String pathArray[] = audGetSet.getPath().split("/");
			String name=origFileName(pathArray[pathArray.length-1],audGetSet.getTime());
			viewHolder.txtAudioName.setText(name);
			// The listener is set again on every bind, so a recycled row plays its current item
			// and not the one it showed before.
			viewHolder.imgPlay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(audGetSet.getPath())), "audio/*");
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				}
			});
			return view;
		}
		
	}
	private class ViewHolder
	{
		ImageView imgPlay;
		ImageView imgType;
		TextView txtAudioName;
	}
	/**
	 * One list row: the Filetype value, the absolute file path, and the creation time of the
	 * owning note.
	 */
	private class AudioGetSet
	{
		private String type;
		private String path;
		private long time;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		
	}
	// Strips the leading creation-time prefix from a stored file name, if present
	private String origFileName(String nm,long time)
	{
		// Worked example with time 12345, so length is 5. "12345talk.mp3" has 13 chars and its
		// first 5 match, giving "talk.mp3". "99999talk.mp3" is returned unchanged. "12345" is not
		// longer than 5, so it is returned as is and never emptied.
		int length=String.valueOf(time).length();
		String onlyName="";
		if(nm.length()>length)
		{
			String firstNm=nm.substring(0, length);
			String name=nm.substring(length,nm.length());
			if(firstNm.equals(String.valueOf(time)))
			{
				onlyName=name;
			}
			else
			{
				onlyName=nm;
			}
		}
		else
		{
			onlyName=nm;
		}
		return onlyName;
	}
	@Override
	protected void onPause() 
	{
		LyfeBucketUtils.isAppRunning=false;
		super.onPause();
	}
	@Override
	protected void onDestroy() 
	{
		// Clears the static handler only while it still belongs to this instance, so a newer
		// instance that replaced it keeps receiving messages.
		if(handlerLyfeBucketSync==syncHandler) handlerLyfeBucketSync=null;
		super.onDestroy();
	}
	@Override
	protected void onResume() 
	{
		LyfeBucketUtils.isAppRunning=true;
		if(LyfeBucketUtils.notificationmanager!=null)
		{
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}
	@Override	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Finishes with the close animation, then still passes the event to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			activity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
		}
		return super.onKeyDown(keyCode, event);
	}
}
