/*
 * Draws the normal image into an offscreen layer, then clears everything outside a circle centred
 * in the view whose diameter is the shorter side. The circle path is rebuilt on each size change,
 * and its inverse fill type makes drawing it cover only the area outside the circle.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image cut to the largest circle that fits in it.
 */
public class CircularImageView extends ImageView {

	private final Path mOutside = new Path();
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Set here too, so the path is already inverse before the first size change.
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mOutside.reset();
		// For a 100x60 view the centre is (50, 30) and the radius is 30.
		mOutside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		mOutside.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layer confines CLEAR to this view's own pixels, so the area behind the view is not
		// erased.
		int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		// everything outside the circle is cleared
		canvas.drawPath(mOutside, mClearPaint);
		canvas.restoreToCount(save);
	}
}
