/*
 * Plays the video paths found in NotesFragment.listImageUri in a swipeable pager and titles the
 * action bar with the current position and file name. Entries without a video path are skipped,
 * and if none remain a toast is shown and the screen finishes. isAppRunning is set on create and
 * resume and cleared on pause.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.elvolor.gallerylocal.VideoUrlPagerAdapter;
import com.elvolor.lyfebucket.pojo.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryVideoLocalActivity extends Activity{

	public static GalleryVideoLocalActivity activity;
	ActionBar actionBar;
	
	private ViewPager mViewPager;
	
	List<String> items;
	
	
	boolean hasImages = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_videoview_pager);
		
		activity = this;
		
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager !=null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		
		actionBar = getActionBar();
		
		
		items = new ArrayList<String>();
		ArrayList<ImageItem>mList= new ArrayList<ImageItem>();
		
		for(ImageItem imageItem :NotesFragment.listImageUri)
		{
			if(imageItem.getVideopath()!=null)
				{
				hasImages = true;
				items.add(imageItem.getVideopath());
				}
			
		}
		
		if(hasImages)
		{
			final VideoUrlPagerAdapter pagerAdapter=new VideoUrlPagerAdapter(activity, items);
			pagerAdapter.setOnItemChangeListener(new VideoUrlPagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
					// The title is the 1-based position over the total, followed by the last path
					// segment. Position 1 of 3 for "/x/y/clip.mp4" gives "(2/3)clip.mp4".
					String[] pathArray=items.get(currentPosition).split("/");
					String name=pathArray[pathArray.length-1];
					String imagePos="("+String.valueOf(currentPosition+1)+"/"+String.valueOf(items.size())+")";
					actionBar.setTitle(imagePos+name);
				}
			});
			mViewPager = (ViewPager) findViewById(R.id.video_pager);
			// Keeps one neighbouring page on each side loaded alongside the visible one.
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setAdapter(pagerAdapter);
		}
		else{
			Toast.makeText(this, "No video to display.", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		
		
	}
	
	
	@Override
	protected void onResume() {
		// Marks the app as in the foreground and clears shown notifications on each resume.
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
	
	
}
