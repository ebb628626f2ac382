/*
 * Fills a dashboard grid of albums from a list of AllBookGetSet, in either "canvas" or
 * "vidstation" mode chosen by the type string. getView reuses row views through a ChildView holder
 * and cancels any load still aimed at a recycled row before starting a new one. Position 0 is a
 * narrower fixed tile; other rows show a cover file, the first image path, or a blank drawable. In
 * vidstation mode, a row without an existing cover file gets a background BitmapWorkerTask that
 * builds a video thumbnail; all other covers load through Picasso. Tapping a tile stops the count
 * service, opens an album or gallery activity and finishes the host activity.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.services.AllLyfeBucketCountService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DashboardLazy extends BaseAdapter {

	private Activity activity;
	/**
	 * Static, so every adapter instance shares one inflater, and each constructor call overwrites
	 * it.
	 */
	private static LayoutInflater inflater = null;
	private List<AllBookGetSet> booklist;
	/**
	 * Holds only the most recently started task; each row also keeps its own task.
	 */
	private BitmapWorkerTask bitmapWorkerTask;
	
	public static int poss=0;
	public static boolean flag_backForbookList=false;
	boolean flag=false;
	/**
	 * Compared against "canvas" and "vidstation"; any other value still loads covers through the
	 * Picasso branch, but taps then only stop the service.
	 */
	private String type="";
	private SessionManager sessionManager;
	
	/**
	 * Type('canvas')-for showing canvas in dashboard
	 * Type('vidstation')-for showing vidstation in dashboard 
	 */
	public DashboardLazy(Activity activity ,List<AllBookGetSet> bl,String ty) {
	
		this.activity=activity;
		booklist=bl;
		this.type=ty;
		 inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 sessionManager=new SessionManager(activity);
	}
	@Override
	public int getCount() {
		return booklist.size(); 
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the book, so callers must index booklist
		// themselves to get the data.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	 @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		View rootView= convertView;
		ChildView cViewHolder;
		final AllBookGetSet bookPojo=booklist.get(position);
		if(rootView==null){
			cViewHolder=new ChildView();
			
		// Inflated with a null parent, so layout params declared on the XML root are not applied.
		rootView=inflater.inflate(R.layout.rowview_dashboard_canvas, null);
		
		cViewHolder.imgAppLogo1=(ImageView)rootView.findViewById(R.id.albumPicture);
		cViewHolder.llAlbumImage=(LinearLayout)rootView.findViewById(R.id.llAlbumImage);
		cViewHolder.frameCanvasMain=(FrameLayout)rootView.findViewById(R.id.frameCanvasMain);
		
		
		rootView.setTag(cViewHolder);
		}
		else
		{
			cViewHolder=(ChildView)rootView.getTag();
			
		}
		ArrayList<String> images=bookPojo.getImages();
		// cancel(false) lets a running thumbnail decode finish, but a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so the old result never lands in this recycled
		// ImageView; the Picasso cancel does the same for file loads.
		if(cViewHolder.workerTask!=null)
			cViewHolder.workerTask.cancel(false);
		cViewHolder.workerTask=null;
		Picasso.with(activity).cancelRequest(cViewHolder.imgAppLogo1);
		// Widths are given in dp and scaled to pixels; at density 2.0 the first tile becomes 270
		// px and the others 340 px.
		float devicedensity=activity.getResources().getDisplayMetrics().density;
		
		String imagepath="";
		// The first tile has a transparent background and the empty drawable, and its click opens
		// the album list rather than a book.
		if (position == 0) {
			int newWidth=(int) (135 * devicedensity);
			cViewHolder.llAlbumImage.getLayoutParams().width = newWidth;
			cViewHolder.imgAppLogo1.setImageBitmap(((BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty))));
			cViewHolder.llAlbumImage.setBackgroundColor(Color.parseColor("#00000000"));
			
		}
		else {
			int newWidth=(int) (170 * devicedensity);
			cViewHolder.llAlbumImage.getLayoutParams().width = newWidth;
			imagepath="";
			cViewHolder.llAlbumImage.setBackgroundResource(R.drawable.picture_frame);
			if(type.equals("vidstation")){
				
				if(bookPojo.getBookCoverImage()!=null&&bookPojo.getBookCoverImage().length()>0){
					imagepath=bookPojo.getBookCoverImage();
					
							// The cover path is set but the file is gone, so the first image path
							// is used if there is one, and a video thumbnail is built in the
							// background.
							if(!new File(bookPojo.getBookCoverImage()).exists() || bookPojo.getBookCoverImage().length() == 0){
						if(images.size()>0)
							imagepath=images.get(0);
									 bitmapWorkerTask = new BitmapWorkerTask(
										cViewHolder.imgAppLogo1);
								bitmapWorkerTask.execute(imagepath);
								cViewHolder.workerTask=bitmapWorkerTask;
							}else {if(new File(bookPojo.getBookCoverImage())!=null&&new File(bookPojo.getBookCoverImage()).exists())
							     	Picasso.with(activity).load(new File(bookPojo.getBookCoverImage())).placeholder(R.drawable.blank).error(R.drawable.blank).fit().centerCrop().into(cViewHolder.imgAppLogo1);
								else
									cViewHolder.imgAppLogo1.setImageBitmap(((BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank)))); 
								
							}
					
				}
				else {
					// With no cover and no images, imagepath stays "", and if the task produces no
					// bitmap, onPostExecute shows the blank drawable.
					if(images.size()>0)
						imagepath=images.get(0);
				    bitmapWorkerTask = new BitmapWorkerTask(
							cViewHolder.imgAppLogo1);
				bitmapWorkerTask.execute(imagepath);
				cViewHolder.workerTask=bitmapWorkerTask;
				}
			} else {
				
				// Canvas path: prefer an existing cover file, else the first image; a missing
				// cover with no images keeps the cover path, and Picasso's error drawable covers
				// it.
				try{
					if(bookPojo.getBookCoverImage()!=null&&bookPojo.getBookCoverImage().length()>0)
					{
						imagepath=bookPojo.getBookCoverImage();
						if(!new File(imagepath).exists()){
							if(images.size()>0)
							imagepath=images.get(0);
						}
						
					}else{
					if(images.size()>0)
						imagepath=images.get(0);
					}
					if(imagepath != null && imagepath.length() > 0)
				     	Picasso.with(activity).load(new File(imagepath)).placeholder(R.drawable.blank).centerCrop().fit().error(R.drawable.blank).into(cViewHolder.imgAppLogo1);
					else
						cViewHolder.imgAppLogo1.setImageBitmap(((BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank)))); 
						
					
				}catch(Exception e){
					cViewHolder.imgAppLogo1.setImageBitmap(((BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank)))); 
						
					e.printStackTrace();
					}
							
			}
		}
		
		    
		    // The listener is set again on every getView so that position and bookPojo match the
		    // row now bound to this recycled view.
		    cViewHolder.imgAppLogo1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try
					{
						// Failure to stop the service is only logged, so navigation still goes
						// ahead.
						activity.stopService(new Intent(activity,AllLyfeBucketCountService.class));
						sessionManager.setIsFirstSyncCount(false);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					
					if(type.equals("canvas"))
					{
					
					
					if (position == 0) {
						Intent images_album = new Intent(activity,
								AllImageAlbumActivity.class);
						activity.startActivity(images_album);
						activity.overridePendingTransition(R.anim.activity_open_enter,
								R.anim.activity_open_exit);
						activity.finish();
					} else {
					
						boolean isshared;
						// Only the exact lowercase string "true" counts as shared, and the flag
						// travels to the next screen through the static LyfeBucketUtils field
						// rather than as an extra.
						if(bookPojo.getIsShared().equals("true")){
							isshared=true;
						}
						else{
							isshared=false;
						}
						
						Intent intent=new Intent(activity, AllImageCanvasGalleryActivity.class);
						intent.putStringArrayListExtra("paths", bookPojo.getImages());
						intent.putExtra("canvasid", bookPojo.getMyBookId());
						sessionManager.saveCurrentCanvasId(bookPojo.getMyBookId());
						intent.putExtra("tabpos", 2);
						intent.putExtra("gridItemPosition", position);
						// A book whose name equals "canvas" in any case is passed on as untitled.
						if(bookPojo.getMyBookName().equalsIgnoreCase("canvas")){
							intent.putExtra("isUntitled", true);
						}else{
							intent.putExtra("isUntitled", false);
						}
						intent.putExtra("iscanvas",true);
						LyfeBucketUtils.isCanvasShared=isshared;
						intent.putExtra("isFromMyCanvases",true);
						intent.putExtra("canvastime",bookPojo.getCreatedDate());
						intent.putExtra("bookname", bookPojo.getMyBookName());
						activity.startActivity(intent);
						 activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
						 activity.finish();
					
					}
					}else if(type.equals("vidstation"))
					{
						if (position == 0) {
							Intent video_album = new Intent(activity,
									AllVideoAlbumActivity.class);
							activity.startActivity(video_album);
							activity.overridePendingTransition(R.anim.activity_open_enter,
									R.anim.activity_open_exit);
							activity.finish();
						} else {

							boolean isshared;
							if(bookPojo.getIsShared().equals("true")){
								isshared=true;
							}
							else{
								isshared=false;
							}
							Intent intent=new Intent(activity, AllVideoLibraryGalleryActivity.class);
							intent.putStringArrayListExtra("paths", bookPojo.getImages());
							intent.putExtra("canvasid", bookPojo.getMyBookId());
							intent.putExtra("iscanvas",true);
							intent.putExtra("gridItemPosition", position);
							intent.putExtra("tabpos", 2);
							
							// Same rule as canvas mode: a book named "vidstation" in any case is
							// untitled.
							if(bookPojo.getMyBookName().equalsIgnoreCase("vidstation")){
								intent.putExtra("isUntitled", true);
							}else{
								intent.putExtra("isUntitled", false);
							}
							LyfeBucketUtils.isCanvasShared=isshared;
							sessionManager.saveCurrentCanvasId(bookPojo.getMyBookId());
							intent.putExtra("isFromMyVidStation",true);
							intent.putExtra("canvastime",bookPojo.getCreatedDate());
							intent.putExtra("bookname", bookPojo.getMyBookName());
							activity.startActivity(intent);
							 activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
							
							activity.finish();
						
						}
					}
				}
			});
		    // Setting a long-click listener makes the view long-clickable again, and returning
		    // true consumes every long press so nothing else reacts to it.
		    cViewHolder.imgAppLogo1.setLongClickable(false);
		    cViewHolder.imgAppLogo1.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			
	       // The animation runs on every getView call, including rows recycled while scrolling.
	       Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dashboard_translate);
	        	rootView.startAnimation(anim);
    	
        
        return rootView;
    }
	 
	 /**
	  * Formats epoch milliseconds as "dd MMM,yyyy" with the default locale and time zone, building
	  * a new formatter on each call.
	  */
	 public static String convertDateToString(long l)
		{
			Date news = new Date(l);
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM,yyyy");
			return sdf.format(news);
		}
	 
	 /**
	  * Per-row holder; workerTask lets the next getView for this view cancel a thumbnail load
	  * still in flight.
	  */
	 private class ChildView {

			private FrameLayout frameCanvasMain;
			private LinearLayout llAlbumImage;
			private ImageView imgAppLogo1;
			private BitmapWorkerTask workerTask;

		}
	 
	 /**
	  * Takes one path and decodes a MINI_KIND video thumbnail off the main thread, holding the
	  * target view only weakly.
	  */
	 class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	       private WeakReference<ImageView> imageViewReference;
	      
	      

		   	public BitmapWorkerTask(ImageView imgAddImage) {
				
		       // Use a WeakReference to ensure the ImageView can be garbage collected
		       imageViewReference = new WeakReference<ImageView>(imgAddImage);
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
		   	protected Bitmap doInBackground(String... params) {
		   		
		   		Bitmap myBitmap_ = null;
		  		
		   		Log.v("load bitmap", params[0]);
		   		
		  	     // While DashboardActivity.isTaskCancelled is set, decoding is skipped and the
		  	     // reference is dropped, so onPostExecute leaves the view untouched.
		  	     if(!DashboardActivity.isTaskCancelled)
		  	     {
		  	    	Log.v("background task", "do in back. not cancelled.");
		  	    	 String url=params[0];
		  	    	 // A path containing "///" is split and only the part after the first
		  	    	 // separator is decoded; "a///b" yields "b".
		  	    	 if(url.contains("///")){
		  	    		String newurl[]=url.split("///");		  	    		
		  			Log.i("New Path", ""+newurl[0]);
		  			Log.i("New Path", ""+newurl[1]);
		  			myBitmap_ = ThumbnailUtils.createVideoThumbnail(newurl[1], Thumbnails.MINI_KIND);
		  	    	}else{
		  	    		myBitmap_ = ThumbnailUtils.createVideoThumbnail(url, Thumbnails.MINI_KIND);
		  	    	}
		  		}
		  	     else{
		  	    	 imageViewReference = null;
		  	     }
		 		return myBitmap_;
			}

		 
		 @Override
		  protected void onPostExecute(Bitmap bitmap) {
		      if (imageViewReference != null) {
		          try{
		              // get() returns null once the view has been collected, and the resulting
		              // NullPointerException is caught and logged below.
		              ImageView imageView = imageViewReference.get();
		              
		              if(bitmap==null)
		              {
		            	  Log.i("empty", "EMPTY");
		            	  // A failed or empty decode shows the blank drawable with the same
		            	  // fade-in as a real thumbnail.
		            	  imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank));
		            	  Animation anim = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
							imageView.startAnimation(anim);
		              }
		              else
		              {
		            	  Log.i("not empty", ""+bitmap);
		            	  imageView.setImageBitmap(bitmap);
		            	  Animation anim = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
							imageView.startAnimation(anim);
		              }
		              }
		          catch(NullPointerException ne)
		          {
		              ne.printStackTrace();
		             
		          	}
		           
		      }
		  }
		   	
		}
}
