/*
 * Shows local image file paths passed in the launching Intent as a grid of thumbnails and opens
 * the tapped image in StandardImageXML. onCreate reads the title, start position, paths and book
 * name extras. It finishes with a toast when the list is empty, and otherwise binds ImageAdapter
 * and scrolls to the start position. Where back goes depends on the isfromcanvas and
 * isFromNotePreview flags; without either, the same paths and book name go back to
 * ImageGalleryStaggeredActivity. The shared isAppRunning flag is set on create and resume and
 * cleared on pause, and pending notifications are cancelled on create and on each resume.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.gallerylocal.GalleryViewPager;
import com.elvolor.lyfebucket.services.Time;
import com.elvolor.staggeredview.ImageGalleryStaggeredActivity;
import com.elvolor.staggeredview.ScaleImageViewStaggered;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryLocalActivity extends Activity {

	/**
	 * Set in onCreate to the live instance; the adapter's click listener starts activities and
	 * sets transitions through it.
	 */
	public static GalleryLocalActivity activity;
	private ActionBar actionBar;
	private LinearLayout btnBack;
	
	GridView gridView;
	
	TextView title;
	
	ArrayList<String> items;
	
	ImageAdapter adapter;

	ImagePath imagePath;
	
	SessionManager sessionManager;
	private GalleryViewPager mViewPager;

	
	boolean hasImages = false;
	
	int pos=0;
	String bookname="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_main_local);
		
		activity = this;
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager !=null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		sessionManager = new SessionManager(activity);
		
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater mInflater = activity.getLayoutInflater();
		
		View view = mInflater
				.inflate(R.layout.actionbar_gallery_local, null);
		
		title = (TextView)view
				.findViewById(R.id.textviewImageviewTitle);
		btnBack = (LinearLayout) view
				.findViewById(R.id.btnImageviewBack);
		

		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		
		// A non-empty title extra is shown through Time.toDisplayCase; a missing or empty one
		// falls back to "Canvases".
		String pagetitle =getIntent().getStringExtra("title");
		if(pagetitle!=null && pagetitle.length()>0)
			title.setText(Time.toDisplayCase(pagetitle));
		else
			title.setText("Canvases");
		
		gridView = (GridView)findViewById(R.id.gridViewCanvasGallery);
		
		// Action-bar back mirrors onBackPressed. From a canvas it just finishes, and from a note
		// preview it finishes with a push-right animation. Otherwise it reopens the staggered
		// gallery with the same paths and book name.
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.i("intent value",""+getIntent().getBooleanExtra("isFromNotePreview",false));
				
				if(getIntent().getBooleanExtra("isfromcanvas", false)){
					finish();
				}else if(getIntent().getBooleanExtra("isFromNotePreview",false)){
					Log.i("inside galleryLocal","inside galleryyyyyyy");
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
				Intent intent = new Intent(getApplicationContext(),ImageGalleryStaggeredActivity.class);
				intent.putStringArrayListExtra("paths", items);
				intent.putExtra("bookname", bookname);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				finish();
				}
				
			}
		});
		
		// Defaults to 0, so the grid starts at the top when no position is passed.
		pos = getIntent().getIntExtra("pos", 0);
		items = getIntent().getStringArrayListExtra("paths");
		bookname = getIntent().getStringExtra("bookname");
		
		// An empty paths list ends the screen at once with a toast instead of showing an empty
		// grid.
		if(items.size() > 0)
			hasImages = true;
		
		if(hasImages)
		{
			adapter = new ImageAdapter(activity, items);
			gridView.setAdapter(adapter);
			gridView.setSelection(pos);
		}
		else{
			Toast.makeText(this, "No images to display.", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		
		// Same three-way choice as the action-bar back button, keyed on the flags of the launching
		// Intent.
		if(getIntent().getBooleanExtra("isfromcanvas", false)){
			finish();
		}else if(getIntent().getBooleanExtra("isFromNotePreview",false)){
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
		Intent intent = new Intent(getApplicationContext(),ImageGalleryStaggeredActivity.class);
		intent.putStringArrayListExtra("paths", items);
		intent.putExtra("bookname", bookname);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
		}
		
		super.onBackPressed();
	}
	/**
	 * Marks the app as in the foreground and clears any shown notifications each time this screen
	 * comes back.
	 */
	protected void onResume() {

		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager!=null){
			Log.v("inside","clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {

		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}
	
	/**
	 * Binds each path to one thumbnail cell. getItem and getItemId both return the position
	 * itself, not the path.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = null;
		private ArrayList<String> arrayData;

		private Context mContext;
		public ImageAdapter(Context mContex, ArrayList<String> arrayData) {
			mContext = mContex;
			this.arrayData = arrayData;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final String path = arrayData.get(position);
			
			// Cells are recycled. A view is inflated only when none is offered, and its ViewHolder
			// is stored as the tag so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.rowview_canvas_gallery_griditem,
						parent, false);

				holder.imgAppLogo1 = (ScaleImageViewStaggered) convertView
						.findViewById(R.id.ivCanvasGallery);
				
				
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Called on every bind, not just on inflation, so a recycled cell also gets 180, 180
			// through setHeightWidth.
			holder.imgAppLogo1.setHeightWidth(180, 180);
			
			
			
			if(path!=null&&path.length()>0)
			{
				// edited images skip the memory cache so the new version is shown
				if(LyfeBucketUtils.editedImagesPathList!=null && LyfeBucketUtils.editedImagesPathList.contains(path)){
					Picasso.with(mContext)
					.load(new File(path))
					.skipMemoryCache()
					.placeholder(R.drawable.blank)
					.error(R.drawable.blank)
					.into(holder.imgAppLogo1);
					
				}else{
				Picasso.with(mContext)
				.load(new File(path))
				.placeholder(R.drawable.blank)
				.error(R.drawable.blank)
				.into(holder.imgAppLogo1);
				}
			}
			else
			{
				// With no path, any pending Picasso load for this recycled view is cancelled so an
				// older image cannot arrive later and replace the blank.
				Picasso.with(mContext).cancelRequest(holder.imgAppLogo1);
				holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(mContext
						.getResources(), R.drawable.blank));
			}
			
			// A new listener is set on each bind so a recycled cell opens the image at its current
			// position. The whole list is passed along with that position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, StandardImageXML.class);
					intent.putStringArrayListExtra("paths", arrayData);
					intent.putExtra("isFromCamera", true);
					intent.putExtra("imagePosition", position);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			return convertView;
			
		}

	}
	
	/**
	 * Holds the one image view looked up per grid cell.
	 */
	static class ViewHolder {
		ScaleImageViewStaggered imgAppLogo1;
	}

	
}
