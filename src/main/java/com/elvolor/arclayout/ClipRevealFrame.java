package com.elvolor.arclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while clipping is on, shows only a circle of its content around the clip
 * centre. Animating the clip radius ("ClipRadius") reveals or hides the content.
 */
public class ClipRevealFrame extends FrameLayout {

	private final Path mPath = new Path();
	private boolean mClipOutLines;
	private float mCenterX;
	private float mCenterY;
	private float mRadius;

	public ClipRevealFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		// draw() must run even without a background, it is where the clip is applied
		setWillNotDraw(false);
	}

	public void setClipOutLines(boolean clip) {
		mClipOutLines = clip;
		invalidate();
	}

	public void setClipCenter(int x, int y) {
		mCenterX = x;
		mCenterY = y;
		invalidate();
	}

	public void setClipRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mClipOutLines) {
			super.draw(canvas);
			return;
		}
		int save = canvas.save();
		mPath.reset();
		mPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
