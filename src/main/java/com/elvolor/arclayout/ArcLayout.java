/*
 * Places the visible children on an arc around an origin point chosen by gravity, and can fill the
 * circle behind them with a colour. onMeasure sizes the layout from the radius or takes the
 * offered size. onLayout then works out the origin, radius, start angle and span, and how far the
 * children's centres sit from the origin, and places each child at its angle. onLayout also stores
 * the circle that onDraw fills, so drawing relies on a layout pass having run.
 */
package com.elvolor.arclayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out on an arc around an origin: a full circle around the centre, a half circle
 * along an edge or a quarter circle in a corner.
 *
 * Attributes (res/values/attrs.xml): arc_origin (gravity of the arc's centre in the layout,
 * default center), arc_radius (radius of the arc, default as large as fits), arc_axisRadius
 * (distance of the children's centres from the origin, default so that they stay inside the arc),
 * arc_color (fill of the arc, default none), arc_freeAngle (children take their arc_angle instead of
 * being spread evenly), arc_reverseAngle (children are placed in the other direction). A child may
 * set arc_origin (which side of it touches its point on the arc, default center) and arc_angle (in
 * degrees, 0 to the right, growing clockwise; used with arc_freeAngle).
 */
public class ArcLayout extends ViewGroup {

	private int mOrigin = Gravity.CENTER;
	private int mColor = Color.TRANSPARENT;
	/**
	 * -1 marks an attribute that was not given. For both radii, onMeasure and onLayout then work
	 * the value out from the size.
	 */
	private int mRadius = -1;
	private int mAxisRadius = -1;
	private boolean mFreeAngle;
	private boolean mReverseAngle;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	/**
	 * The radius of the last layout. onDraw fills nothing while it is 0.
	 */
	private int mDrawnRadius;

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = obtain(context, attrs, "arc_origin");
		mOrigin = a.getInt(0, mOrigin);
		a.recycle();
		a = obtain(context, attrs, "arc_color");
		mColor = a.getColor(0, mColor);
		a.recycle();
		a = obtain(context, attrs, "arc_radius");
		mRadius = a.getDimensionPixelSize(0, mRadius);
		a.recycle();
		a = obtain(context, attrs, "arc_axisRadius");
		mAxisRadius = a.getDimensionPixelSize(0, mAxisRadius);
		a.recycle();
		a = obtain(context, attrs, "arc_freeAngle");
		mFreeAngle = a.getBoolean(0, mFreeAngle);
		a.recycle();
		a = obtain(context, attrs, "arc_reverseAngle");
		mReverseAngle = a.getBoolean(0, mReverseAngle);
		a.recycle();
		mPaint.setColor(mColor);
		// With a fully transparent colour, onDraw is skipped. The paint colour is set only here.
		setWillNotDraw(Color.alpha(mColor) == 0);
	}

	/** The attributes are looked up by name: they belong to the app's package. */
	private static TypedArray obtain(Context context, AttributeSet attrs, String name) {
		int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
		// Only one attribute is asked for, so callers read its value at index 0.
		return context.obtainStyledAttributes(attrs, new int[] { id });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontal = mOrigin & Gravity.HORIZONTAL_GRAVITY_MASK;
		int vertical = mOrigin & Gravity.VERTICAL_GRAVITY_MASK;
		// An origin on the left or right edge needs one radius of width, and anywhere else a full
		// diameter. The same holds for height with the top or bottom edge. For example, a radius
		// of 100 at the left centre asks for 100 wide and 200 high, plus padding.
		boolean onSideX = horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT;
		boolean onSideY = vertical == Gravity.TOP || vertical == Gravity.BOTTOM;
		int width;
		int height;
		if (mRadius >= 0) {
			width = resolveSize((onSideX ? mRadius : 2 * mRadius) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
			height = resolveSize((onSideY ? mRadius : 2 * mRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		} else {
			// Without a radius, the layout takes the size it is offered, whatever the spec mode.
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);

		// Children may be as large as the layout, and their own width and height narrow that.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				child.measure(getChildMeasureSpec(childWidthSpec, 0, lp.width),
						getChildMeasureSpec(childHeightSpec, 0, lp.height));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		int horizontal = mOrigin & Gravity.HORIZONTAL_GRAVITY_MASK;
		int vertical = mOrigin & Gravity.VERTICAL_GRAVITY_MASK;

		int originX = horizontal == Gravity.LEFT ? left : horizontal == Gravity.RIGHT ? right : (left + right) / 2;
		int originY = vertical == Gravity.TOP ? top : vertical == Gravity.BOTTOM ? bottom : (top + bottom) / 2;

		// the largest radius that fits, and the span of the arc, follow from the origin
		int fitX = horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? right - left : (right - left) / 2;
		int fitY = vertical == Gravity.TOP || vertical == Gravity.BOTTOM ? bottom - top : (bottom - top) / 2;
		// For example, a 400 by 300 area with a left-centre origin fits 400 across but only 150 up
		// or down, so the radius is 150.
		int radius = mRadius >= 0 ? mRadius : Math.max(0, Math.min(fitX, fitY));
		float start;
		float span;
		// Angles are in degrees with y pointing down, so they grow clockwise. Each case starts at
		// one end of the arc and spans its open side; a top-left corner, for example, runs from 0
		// (right) to 90 (down).
		if (horizontal == Gravity.LEFT) {
			start = vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? 270 : -90;
			span = vertical == Gravity.TOP || vertical == Gravity.BOTTOM ? 90 : 180;
		} else if (horizontal == Gravity.RIGHT) {
			start = vertical == Gravity.TOP ? 90 : vertical == Gravity.BOTTOM ? 180 : 90;
			span = vertical == Gravity.TOP || vertical == Gravity.BOTTOM ? 90 : 180;
		} else if (vertical == Gravity.TOP) {
			start = 0;
			span = 180;
		} else if (vertical == Gravity.BOTTOM) {
			start = 180;
			span = 180;
		} else {
			start = 270;
			span = 360;
		}

		int count = 0;
		int largest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				count++;
				largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
			}
		}
		// By default the centres sit half the largest child inside the radius: a radius of 200
		// with an 80-pixel child gives 160.
		int axis = mAxisRadius >= 0 ? mAxisRadius : Math.max(0, radius - largest / 2);

		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			ArcLayout.LayoutParams lp = (ArcLayout.LayoutParams) child.getLayoutParams();
			// Reversing swaps the order in which children take the evenly spread places.
			int place = mReverseAngle ? count - 1 - index : index;
			float angle;
			if (mFreeAngle) {
				// Free angles come from each child, and reversing mirrors them across the
				// horizontal axis.
				angle = mReverseAngle ? -lp.angle : lp.angle;
			} else if (span == 360) {
				angle = start + span * place / count;
			} else if (count == 1) {
				angle = start + span / 2;
			} else {
				// A partial arc puts the first and last children on its ends: three children over
				// 180 degrees from 0 get 0, 90 and 180.
				angle = start + span * place / (count - 1);
			}
			index++;

			double rad = Math.toRadians(angle);
			int x = originX + (int) Math.round(axis * Math.cos(rad));
			int y = originY + (int) Math.round(axis * Math.sin(rad));
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int childHorizontal = lp.origin & Gravity.HORIZONTAL_GRAVITY_MASK;
			int childVertical = lp.origin & Gravity.VERTICAL_GRAVITY_MASK;
			// The child's origin picks which edge of it touches its point, and centres it on any
			// axis the origin leaves unset.
			int childLeft = childHorizontal == Gravity.LEFT ? x : childHorizontal == Gravity.RIGHT ? x - w : x - w / 2;
			int childTop = childVertical == Gravity.TOP ? y : childVertical == Gravity.BOTTOM ? y - h : y - h / 2;
			child.layout(childLeft, childTop, childLeft + w, childTop + h);
		}

		mDrawnRadius = radius;
		mArcRect.set(originX - radius, originY - radius, originX + radius, originY + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawnRadius > 0) {
			canvas.drawOval(mArcRect, mPaint);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// This keeps the cast in onLayout valid, because other params given with a child are
		// converted by the generateLayoutParams methods.
		return p instanceof ArcLayout.LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height are copied, so origin falls back to center and angle to 0.
		return new LayoutParams(p.width, p.height);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public int origin = Gravity.CENTER;
		/**
		 * In degrees, used only when arc_freeAngle is set.
		 */
		public float angle;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = obtain(context, attrs, "arc_origin");
			origin = a.getInt(0, origin);
			a.recycle();
			a = obtain(context, attrs, "arc_angle");
			angle = a.getFloat(0, angle);
			a.recycle();
		}
	}
}
