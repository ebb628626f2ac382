/*
 * Draws a horizontal bar with 1001 tick indices and two thumbs, and maps touches to those indices.
 * onTouchEvent picks the nearer thumb on press, and moveThumb moves it while keeping left no
 * greater than right, telling the listener only when an index changes. xOf and indexOf convert
 * between index and pixel along a bar inset by half a thumb width at each end. onMeasure sizes the
 * view from the thumb and tick heights. Tick height and line weights are converted from dp to
 * pixels when set.
 */
package com.elvolor.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with a left and a right thumb over tick indices 0 to 1000. Dragging or tapping
 * moves the nearer thumb; the left one never passes the right one. Every index change is
 * reported to the listener. Tick height and line weights are in dp.
 */
public class RangeBar extends View {

	/**
	 * 1001 ticks give the indices 0 to 1000 and 1000 equal steps between them.
	 */
	private static final int TICK_COUNT = 1001;
	private static final float DEFAULT_THUMB_DP = 24;
	private static final float DEFAULT_WIDTH_DP = 250;
	private static final int NONE = 0, LEFT = 1, RIGHT = 2;

	private float density;
	/**
	 * Held in pixels. It is 0 until setTickHeight is called, and then onDraw draws no ticks.
	 */
	private float tickHeight;
	private Paint barPaint, connectingLinePaint, thumbPaint;
	private Drawable thumbNormal, thumbPressed;
	/**
	 * The thumbs start at 0 and 1000, covering the whole range.
	 */
	private int leftIndex = 0;
	private int rightIndex = TICK_COUNT - 1;
	private int pressedThumb = NONE;
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;

		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(Color.parseColor("#9E9E9E"));
		// The default bar line is 2dp and the connecting line is 4dp with round ends.
		barPaint.setStrokeWidth(2 * density);

		connectingLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		connectingLinePaint.setColor(Color.parseColor("#F44236"));
		connectingLinePaint.setStrokeWidth(4 * density);
		connectingLinePaint.setStrokeCap(Paint.Cap.ROUND);

		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setTickHeight(float tickHeight) {
		// Converted to pixels. A layout is requested because the measured height depends on this
		// value.
		this.tickHeight = tickHeight * density;
		requestLayout();
		invalidate();
	}

	/**
	 * Only the stroke changes, so a redraw is enough and no new layout is requested.
	 */
	public void setBarWeight(float barWeight) {
		barPaint.setStrokeWidth(barWeight * density);
		invalidate();
	}

	public void setConnectingLineWeight(float connectingLineWeight) {
		connectingLinePaint.setStrokeWidth(connectingLineWeight * density);
		invalidate();
	}

	public void setThumbImageNormal(int resId) {
		thumbNormal = getResources().getDrawable(resId, null);
		requestLayout();
		invalidate();
	}

	public void setThumbImagePressed(int resId) {
		thumbPressed = getResources().getDrawable(resId, null);
		requestLayout();
		invalidate();
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Uses the larger of the two drawables' intrinsic sizes, so pressing a thumb never changes the
	 * thumb box. With no usable drawable it uses 24dp.
	 */
	private int thumbSize(boolean width) {
		int size = 0;
		for (Drawable d : new Drawable[] { thumbNormal, thumbPressed }) {
			if (d != null) {
				size = Math.max(size, width ? d.getIntrinsicWidth() : d
						.getIntrinsicHeight());
			}
		}
		// Shapes without a size of their own are drawn at the default size.
		return size > 0 ? size : (int) (DEFAULT_THUMB_DP * density);
	}

	/**
	 * The bar is inset by half a thumb on each side, so a thumb at index 0 or 1000 stays inside
	 * the padding.
	 */
	private float barLeft() {
		return getPaddingLeft() + thumbSize(true) / 2f;
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - thumbSize(true) / 2f;
	}

	private float xOf(int index) {
		// With barLeft at 12 and barRight at 312, index 500 maps to 12 + 300 * 500 / 1000 = 162.
		return barLeft() + (barRight() - barLeft()) * index / (TICK_COUNT - 1);
	}

	private int indexOf(float x) {
		float length = barRight() - barLeft();
		// Before layout the width is 0 and the length can be zero or negative, so every touch maps
		// to 0 instead of dividing by it.
		if (length <= 0) {
			return 0;
		}
		// Rounds to the nearest tick: with the bar from 12 to 312, x = 162 gives 150 / 300 * 1000
		// = 500. Touches past either end clamp to 0 or 1000.
		int index = Math.round((x - barLeft()) / length * (TICK_COUNT - 1));
		return Math.max(0, Math.min(TICK_COUNT - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Only an unspecified width falls back to 250dp; otherwise the full offered width is
		// taken.
		if (MeasureSpecMode.getMode(widthMeasureSpec) == MeasureSpecMode.UNSPECIFIED) {
			width = (int) (DEFAULT_WIDTH_DP * density);
		}

		// Height must fit the taller of the thumb and a tick, plus the vertical padding.
		int wanted = (int) Math.max(thumbSize(false), tickHeight)
				+ getPaddingTop() + getPaddingBottom();
		int height = MeasureSpec.getSize(heightMeasureSpec);
		MeasureSpecMode heightMode = MeasureSpecMode.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpecMode.UNSPECIFIED) {
			height = wanted;
		} else if (heightMode == MeasureSpecMode.AT_MOST) {
			// An upper bound caps the wanted height, and an exact height is kept as given.
			height = Math.min(wanted, height);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bar runs through the vertical centre of the space inside the padding.
		float y = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
		if (tickHeight > 0) {
			// Each of the 1001 ticks is drawn with the bar paint, centred on the bar line.
			for (int i = 0; i < TICK_COUNT; i++) {
				float x = xOf(i);
				canvas.drawLine(x, y - tickHeight / 2, x, y + tickHeight / 2,
						barPaint);
			}
		}
		// Drawn after the bar and ticks so the selected span sits on top of them.
		canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y,
				connectingLinePaint);

		// Thumbs are drawn last. The right one is drawn after the left, so it covers the left when
		// both share a tick.
		drawThumb(canvas, xOf(leftIndex), y, pressedThumb == LEFT);
		drawThumb(canvas, xOf(rightIndex), y, pressedThumb == RIGHT);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		// The pressed image is used only when one is set; otherwise a pressed thumb shows the
		// normal image with the pressed state.
		Drawable d = pressed && thumbPressed != null ? thumbPressed
				: thumbNormal;
		if (d == null) {
			// With no image the thumb is a circle 24dp across when pressed and 80% of that size
			// otherwise, in a darker red when pressed.
			float radius = DEFAULT_THUMB_DP * density / 2;
			thumbPaint.setColor(pressed ? Color.parseColor("#C62828") : Color
					.parseColor("#F44236"));
			canvas.drawCircle(x, y, pressed ? radius : radius * 0.8f,
					thumbPaint);
			return;
		}
		int w = thumbSize(true);
		int h = thumbSize(false);
		// The image is centred on the thumb point, using the shared thumb box size.
		d.setBounds((int) (x - w / 2f), (int) (y - h / 2f),
				(int) (x + w / 2f), (int) (y + h / 2f));
		d.setState(pressed ? PRESSED_ENABLED_STATE_SET : ENABLED_STATE_SET);
		d.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float leftX = xOf(leftIndex);
			float rightX = xOf(rightIndex);
			// The thumb nearer the touch is taken. An equal distance falls to the case below.
			if (Math.abs(x - leftX) < Math.abs(x - rightX)) {
				pressedThumb = LEFT;
			} else if (Math.abs(x - leftX) > Math.abs(x - rightX)) {
				pressedThumb = RIGHT;
			} else {
				// Both thumbs on one tick: the side of the touch decides.
				pressedThumb = x < leftX ? LEFT : RIGHT;
			}
			// Keeps a scrolling parent from taking over the drag once a thumb is held.
			getParent().requestDisallowInterceptTouchEvent(true);
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
			// The lift point is applied as the last move before the release handling below.
			moveThumb(x);
			// falls through
		case MotionEvent.ACTION_CANCEL:
			// A release or cancel frees the thumb and lets the parent intercept touches again.
			pressedThumb = NONE;
			getParent().requestDisallowInterceptTouchEvent(false);
			invalidate();
			return true;
		default:
			// Other actions are not consumed.
			return false;
		}
	}

	private void moveThumb(float x) {
		int index = indexOf(x);
		int left = leftIndex;
		int right = rightIndex;
		// The left thumb is clamped so it never passes the right one. Dragging it to 700 while the
		// right thumb is at 600 leaves both at 600.
		if (pressedThumb == LEFT) {
			left = Math.min(index, rightIndex);
		} else if (pressedThumb == RIGHT) {
			right = Math.max(index, leftIndex);
		} else {
			// With no thumb held, a touch moves nothing.
			return;
		}
		// The listener hears only real index changes. The view is still redrawn on every call so
		// the pressed look stays current.
		if (left != leftIndex || right != rightIndex) {
			leftIndex = left;
			rightIndex = right;
			if (listener != null) {
				listener.onIndexChangeListener(this, leftIndex, rightIndex);
			}
		}
		invalidate();
	}

	/**
	 * Receives both indices after each change from a touch.
	 */
	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
				int rightThumbIndex);
	}
}
