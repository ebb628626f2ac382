package com.elvolor.lyfebucket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvolor.gallerylocal.VideoUrlPagerAdapter;

import java.util.List;

public class VideoImageView extends RelativeLayout {
	protected Context mContext;
	protected ImageButton mImageView;
	protected ImageView mImageViewTop;
	List<String> items;
	int pos;
	Activity activity;

	public VideoImageView(Context ctx, Activity activity) {
		super(ctx);
		mContext = ctx;
		// The list reference and the index are read from VideoUrlPagerAdapter's static fields at
		// construction, so each view plays the entry that was current when it was built.
		items = VideoUrlPagerAdapter.items;
		pos = VideoUrlPagerAdapter.pos;
		this.activity = activity;
		init();
	}

	/**
	 * The XML constructor leaves items, pos and activity at their defaults, so init takes its
	 * screen size from the resource display metrics.
	 */
	public VideoImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}

	public ImageView getImageView() {
		return mImageView;
	}

	protected void init() {
		mImageView = new ImageButton(mContext);
		mImageViewTop = new ImageView(mContext);
		DisplayMetrics met = new DisplayMetrics();
		// Uses the activity's default display when an activity was given; e.g. a 1080x1920 screen
		// gives a 1080x640 thumbnail.
		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(met);
		} else {
			met.setTo(mContext.getResources().getDisplayMetrics());
		}
		LayoutParams params = new LayoutParams(met.widthPixels,
				met.heightPixels / 3);
		LayoutParams paramsTop = new LayoutParams(25, 25);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		paramsTop.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImageView.setLayoutParams(params);
		mImageView.setBackgroundColor(Color.TRANSPARENT);
		mImageViewTop.setLayoutParams(paramsTop);
		addView(mImageView);
		addView(mImageViewTop);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items
						.get(pos)));
				intent.setDataAndType(Uri.parse(items.get(pos)), "video/*");
				mContext.startActivity(intent);

			}
		});

	}

	public void setBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
		// The play icon appears only once a real bitmap is set; setEmptyBitmap changes only the
		// thumbnail and leaves the icon as it was.
		mImageViewTop.setImageResource(R.drawable.play);
	}

	public void setEmptyBitmap() {
		Log.i("empty image", "EMPTY");
		mImageView.setImageResource(R.drawable.blank);
	}

}
