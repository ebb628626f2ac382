package com.elvolor.gallerylocal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elvolor.lyfebucket.VideoImageView;

import java.util.List;

/**
 * Pages of videos, one per path: each page is a VideoImageView showing the video's thumbnail,
 * which plays the video when tapped. The listener hears which page is current.
 */
public class VideoUrlPagerAdapter extends PagerAdapter {

	/** Read by each VideoImageView when it is built: the paths, and the position of its page. */
	public static List<String> items;
	public static int pos;

	private final Context mContext;
	private OnItemChangeListener mOnItemChangeListener;
	private int mCurrentPosition = -1;

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	public VideoUrlPagerAdapter(Context context, List<String> items) {
		mContext = context;
		VideoUrlPagerAdapter.items = items;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		pos = position;
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(items.get(position), MediaStore.Images.Thumbnails.MINI_KIND);
		VideoImageView page = new VideoImageView(mContext, (Activity) mContext);
		if (thumb != null) {
			page.setBitmap(thumb);
		} else {
			page.setEmptyBitmap();
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (position != mCurrentPosition) {
			mCurrentPosition = position;
			if (mOnItemChangeListener != null) {
				mOnItemChangeListener.onItemChange(position);
			}
		}
	}
}
