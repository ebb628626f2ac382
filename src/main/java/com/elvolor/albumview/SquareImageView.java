package com.elvolor.albumview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as high as it is wide, for grid thumbnails.
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	/**
	 * Shown when no thumbnail could be made from a video.
	 */
	public void setEmptyThumbnail() {
		setImageDrawable(new ColorDrawable(Color.DKGRAY));
	}

	/**
	 * Shown when there is no image to show.
	 */
	public void setEmptyImage() {
		setImageDrawable(new ColorDrawable(Color.LTGRAY));
	}
}
