package com.elvolor.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view and lets the user zoom it with two fingers or a
 * double tap and move the zoomed image with one finger.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private Matrix mMatrix;
	/** Scale of the fitted image; the zoom is measured against it. */
	private float mFitScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getZoom() > 1.01f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// also called by the ImageView constructor, before init()
		if (mMatrix != null) {
			fitImage();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mMatrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// a zoomed image keeps the finger, so a pager around it does not turn the page
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getZoom() > 1.01f || event.getPointerCount() > 1);
		}
		return true;
	}

	private float getZoom() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X] / mFitScale;
	}

	private void zoomBy(float factor, float x, float y) {
		float zoom = getZoom();
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		float scale = target / zoom;
		mMatrix.postScale(scale, scale, x, y);
		applyMatrix();
	}

	/** Scales the image to fit the view, centred. */
	private void fitImage() {
		Drawable d = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		mMatrix.reset();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || width <= 0 || height <= 0) {
			mFitScale = 1f;
			setImageMatrix(mMatrix);
			return;
		}
		mFitScale = Math.min((float) width / d.getIntrinsicWidth(), (float) height / d.getIntrinsicHeight());
		mMatrix.postScale(mFitScale, mFitScale);
		mMatrix.postTranslate((width - d.getIntrinsicWidth() * mFitScale) / 2f,
				(height - d.getIntrinsicHeight() * mFitScale) / 2f);
		setImageMatrix(mMatrix);
	}

	/** Keeps the image over the view: centred where it is smaller, edge to edge where larger. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}
