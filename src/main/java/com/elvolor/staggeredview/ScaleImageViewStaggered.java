package com.elvolor.staggeredview;

import android.content.Context;
import android.util.AttributeSet;
import com.elvolor.albumview.DynamicHeightImageView;

/**
 * ImageView for staggered cells: it takes the width its column gives it and a height that keeps
 * the proportions set with setHeightWidth. Unless the layout sets a scale type, the picture is
 * cropped to fill the cell.
 */
public class ScaleImageViewStaggered extends DynamicHeightImageView {

	private int imageHeight;
	private int imageWidth;

	public ScaleImageViewStaggered(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
				"scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	public void setHeightWidth(int height, int width) {
		imageHeight = height;
		imageWidth = width;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageHeight <= 0 || imageWidth <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = imageWidth;
		}
		setMeasuredDimension(width, width * imageHeight / imageWidth);
	}
}
