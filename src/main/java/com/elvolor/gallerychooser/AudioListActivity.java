/*
 * Lets the user pick audio tracks from the device's media store and hands their file paths back to
 * the calling activity. onCreate sets up a custom action bar, loads the music rows into
 * SongGetterSetter objects through listAllSongs, and gives that list to the inner SonglistAdapter.
 * Row taps go through changeSelection, which flips a song's selected flag unless the file is too
 * large or ten songs are already chosen. The OK button gathers the selected paths into a
 * "SONGS_PATH" extra, sets RESULT_OK and finishes. The adapter's list and songsListData are the
 * same list object, so selection state lives on the song objects themselves.
 */
package com.elvolor.gallerychooser;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.NotesFragment;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.pojo.SongGetterSetter;

import java.io.File;
import java.util.ArrayList;

public class AudioListActivity extends Activity {

	private Button btnOk;
	private ListView listView;
	private SonglistAdapter lazy;
/**
 * Used as the query projection; the single "*" entry asks for every column.
 */
private String STAR[] = {"*"};
private ArrayList<SongGetterSetter> songsListData;
private Activity activity;
private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Must be set before the adapter is built, because the SonglistAdapter constructor and the
		// anonymous listeners read this field.
		activity = this;
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_audio_file, null);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		listView = (ListView) findViewById(R.id.listviewSongs);
		btnOk = (Button) findViewById(R.id.buttonSongsOk);
		// The media query runs synchronously here, before the list is shown.
		lazy = new SonglistAdapter(listAllSongs(activity));
		listView.setAdapter(lazy);
		onClickEvents();
	}
	
	private void onClickEvents()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// A result of 0 means the tap was applied and needs no toast.
				int isValid = lazy.changeSelection(view, position);
				if(isValid == 1)
				{
					Toast.makeText(activity, "Cannot attach more than 10 audioes.", Toast.LENGTH_SHORT).show();
				}
				else if(isValid == 2)
				{
					Toast.makeText(activity, "Cannot attach file more than 7 MB size.", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				ArrayList<String> songPath = new ArrayList<String>();
				// getSelected builds a fresh filtered list on every call, so paths come out in
				// list order, not in the order they were tapped.
				for(int i=0;i<lazy.getSelected().size();i++)
				{
					songPath.add(lazy.getSelected().get(i).getSongpath());
				}
				// The intent is only handed to setResult, not started, so its component is not
				// launched; the caller reads SONGS_PATH from it.
				Intent intentMessage = new Intent(AudioListActivity.this, NotesFragment.class);
				intentMessage.putStringArrayListExtra("SONGS_PATH", songPath);
				setResult(RESULT_OK, intentMessage);
		        finish();
		        // Called after finish so the slide animation applies to this activity's exit.
		        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	}
	
	
	/**
	 * Returns an empty list when external storage is not mounted, the query returns null or it has
	 * no rows. Each call replaces songsListData with a new list.
	 */
	public ArrayList<SongGetterSetter> listAllSongs(Activity activity) {
		Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Keeps only rows flagged as music; rows whose IS_MUSIC value is 0 are left out.
		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC
				+ " != 0";
		 songsListData = new ArrayList<SongGetterSetter>();
		if (isSdPresent()) {
			Cursor cursor = activity.getContentResolver().query(allsongsuri,
					STAR, selection, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						SongGetterSetter getterSetter = new SongGetterSetter();
						String songName = cursor
								.getString(cursor
										.getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
						getterSetter.setSongname(songName);
						String SongID = cursor.getString(cursor
								.getColumnIndex(android.provider.MediaStore.Audio.Media._ID));
						getterSetter.setSongid(SongID);
						String fullpath = cursor.getString(cursor
								.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));
						getterSetter.setSongpath(fullpath);

						String songSize = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.Audio.Media.SIZE));
						// A null size is treated as 0 bytes. Sizes use decimal megabytes rounded
						// to two places: 3,456,789 bytes gives 3.456789, then round(345.6789) =
						// 346, then 3.46, shown as "3.46 MB".
						double x = songSize != null ? Double.parseDouble(songSize) : 0;
						double size_in_mb = Math.round(x / 1000000*100)/100.0d ;
						getterSetter.setSongSize(String.valueOf(size_in_mb) + " MB");

						// Duration is read in milliseconds and formatted as hh:mm:ss by
						// milliSecondsToTimer.
						int songDuration = cursor
								.getInt(cursor
										.getColumnIndex(android.provider.MediaStore.Audio.Media.DURATION));
						String time = milliSecondsToTimer(Long
								.parseLong(String.valueOf(songDuration)));
						getterSetter.setSongduration(time);
						songsListData.add(getterSetter);
					} while (cursor.moveToNext());

				}
				cursor.close();
			}
		}
		return songsListData;
	}

	/**
	 * True only for the MEDIA_MOUNTED state; any other storage state returns false.
	 */
	public static boolean isSdPresent() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Binds songs to rows and tracks selection through each SongGetterSetter's selected flag
	 * rather than in the adapter.
	 */
	public class SonglistAdapter extends BaseAdapter {

		private class HolderView {
			private TextView tvName, textViewSongDuration, textViewSongSize;
			private View viewLine;
			private ImageView box;
		}

		ArrayList<SongGetterSetter> list;
		private LayoutInflater inflater = null;

		public SonglistAdapter(ArrayList<SongGetterSetter> songs) {
			this.list = songs;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the boxed position, not the song; code that needs the song must index list
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns a new list of the songs whose flag is set, empty when none are.
		 */
		public ArrayList<SongGetterSetter> getSelected() {
			ArrayList<SongGetterSetter> dataT = new ArrayList<SongGetterSetter>();

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					dataT.add(list.get(i));
				}
			}

			return dataT;
		}

		// Returns 0 on success, 1 when the selection limit is reached, 2 when the file is too large
		public int changeSelection(View v, int position) {
			int result = 0;
			// File.length returns 0 for a missing file, so such an entry passes the size gate.
			File file = new File(list.get(position).getSongpath());
			   long length = file.length(); 
			   Log.e("file length", "file length:"+length);
			   // Files of 7,250,000 bytes or more return 2 before any flag changes, whether
			   // selecting or deselecting.
			   if(length<7250000)
			   {
				// Deselecting skips the count limit, so a chosen song can always be removed if it
				// passed the size gate.
				if (list.get(position).isSelected()) {
					list.get(position).setSelected(false);
				} else {
					// The limit is counted from this list's own selected songs.
					if(getSelected().size() >= 10)
						return 1;
						
					// Reached only when fewer than ten are selected; with ten chosen, tapping an
					// eleventh returns 1 and nothing changes. The tapped row's checkbox is then
					// updated directly through the HolderView tag that getView stored.
					list.get(position).setSelected(true);
				}
				
			((HolderView) v.getTag()).box.setSelected(list.get(position).isSelected());
			
			   }
			   else
			   {
				   return 2;
			   }
				return result;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			HolderView holder;
			SongGetterSetter song = list.get(position);

			// New rows are inflated and their views cached in a HolderView tag; recycled rows
			// reuse that tag.
			if (convertView == null) {

				holder = new HolderView();
				convertView = inflater.inflate(R.layout.rowview_songlist, null);
				
				holder.tvName = (TextView) convertView.findViewById(R.id.textViewPlaylistSongName);
				holder.textViewSongDuration = (TextView) convertView.findViewById(R.id.textViewSongDuration);
				holder.viewLine = convertView.findViewById(R.id.viewLine);
				holder.box = (ImageView) convertView.findViewById(R.id.checkBox_multiple);
				holder.textViewSongSize = (TextView) convertView.findViewById(R.id.textViewSongSize);

				convertView.setTag(holder);

			} else {
				holder = (HolderView) convertView.getTag();
			}

			holder.box.setTag(position);
			// Reset on every bind because a recycled row still shows the previous song's
			// selection.
			holder.box.setSelected(song.isSelected());
			
			// Songs with an empty name hide their fields with INVISIBLE, so the row keeps its
			// height.
			if(!song.getSongname().equals("")){
				holder.viewLine.setVisibility(View.VISIBLE);
				holder.tvName.setVisibility(View.VISIBLE);
				holder.textViewSongDuration.setVisibility(View.VISIBLE);
				holder.textViewSongSize.setVisibility(View.VISIBLE);
				holder.tvName.setText(song.getSongname());
				holder.textViewSongDuration.setText(song.getSongduration());
				holder.textViewSongSize.setText(song.getSongSize());
				
			}else{
				holder.viewLine.setVisibility(View.INVISIBLE);
				holder.tvName.setVisibility(View.INVISIBLE);
				holder.textViewSongDuration.setVisibility(View.INVISIBLE);
				holder.textViewSongSize.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}
	
	
	/**
	 * Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, formatted "01:02:05". Hours are
	 * not capped, so 36,000,000 ms gives "10:00:00".
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		String finalTimerString = "";
		String secondsString = "";
		String minutesString = "";

		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		// The cast applies before the division, which is fine because the remainder is below
		// 3,600,000.
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Prepending 0 to hours if it is one digit
		if (hours >= 10) {
			finalTimerString = hours + ":";
		} else {
			finalTimerString = "0" + hours + ":";
		}

		// Prepending 0 to minutes if it is one digit

		if (minutes < 10) {
			minutesString = "0" + minutes;
		} else {
			minutesString = "" + minutes;
		}

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10) {
			secondsString = "0" + seconds;
		} else {
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutesString + ":"
				+ secondsString;

		// return timer string
		return finalTimerString;
	}
	
	
	//android back action handled
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// No result is set on this path, so the caller receives RESULT_CANCELED.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				finish();
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			return super.onKeyDown(keyCode, event);
			
		 }
	
}
