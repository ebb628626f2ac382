/*
 * Lays out adapter items in a vertical scroll as columns of unequal height. The ScrollView holds a
 * single ColumnsLayout, and populate() fills it with one view per adapter position. It reuses the
 * view already at a position when that position's recorded view type still matches, and it runs
 * again whenever the registered DataSetObserver reports a change. ColumnsLayout then measures each
 * visible child at the column width and places it in the shortest column. It stores left and top
 * offsets during measuring, and onLayout applies them. viewTypes is kept parallel to the children
 * of ColumnsLayout, one entry per position, so reuse checks line up with the right view.
 */
package com.elvolor.staggeredview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Vertically scrolling grid whose cells keep their own heights: each item from the adapter goes
 * into the column that is shortest so far. The column count and spacings come from
 * android:numColumns, android:horizontalSpacing and android:verticalSpacing (2 columns and 4dp by
 * default). Item clicks are handled by the listeners the adapter sets on its item views.
 */
public class StaggeredGridViewEtsy extends ScrollView {

	private ListAdapter adapter;
	private ColumnsLayout columns;
	/**
	 * Holds the adapter view type last used at each child index. populate keeps its size equal to
	 * the child count of columns, so the index check before viewTypes.get stays in range.
	 */
	private ArrayList<Integer> viewTypes = new ArrayList<Integer>();

	/**
	 * A change and an invalidation both go through populate, which reuses matching views instead
	 * of clearing them.
	 */
	private DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridViewEtsy(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default spacing is 4dp converted to pixels: 4 px at density 1.0 and 12 px at density
		// 3.0. It is used only when the layout leaves a spacing attribute out.
		int spacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		columns = new ColumnsLayout(context);
		// Framework attribute ids, in ascending order as obtainStyledAttributes requires.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
				android.R.attr.horizontalSpacing,
				android.R.attr.verticalSpacing, android.R.attr.numColumns });
		columns.horizontalSpacing = a.getDimensionPixelSize(0, spacing);
		columns.verticalSpacing = a.getDimensionPixelSize(1, spacing);
		// Clamped to at least 1, so a value of 0 or below becomes 1 and the column width division
		// in onMeasure never divides by zero.
		columns.columnCount = Math.max(1, a.getInt(2, 2));
		a.recycle();
		// ScrollView accepts a single child, so every item view lives inside this one layout,
		// which grows to the height of the tallest column.
		addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter stops its later changes from repopulating the grid with
		// the new adapter's data.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Views and types from the previous adapter are dropped first, so none of them is handed
		// to the new adapter as a convertView.
		columns.removeAllViews();
		viewTypes.clear();
		populate();
	}

	/**
	 * Asks the adapter for every item view. A view already shown at the same position and of the
	 * same view type is handed back as convertView, so a refresh reuses it.
	 */
	private void populate() {
		// A null adapter gives a count of 0: the loop is skipped, and the trim below removes every
		// child.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int type = adapter.getItemViewType(i);
			View old = null;
			// Reuse happens only when the old view's type matches. If position 3 was type 0 and is
			// now type 1, getView receives null and builds a fresh view.
			if (i < columns.getChildCount() && viewTypes.get(i) == type) {
				old = columns.getChildAt(i);
			}
			View child = adapter.getView(i, old, columns);
			// A different view replaces the child at i, or is appended when i equals the child
			// count, so child order always matches adapter position.
			if (child != old) {
				if (i < columns.getChildCount()) {
					columns.removeViewAt(i);
				}
				columns.addView(child, i);
			}
			if (i < viewTypes.size()) {
				viewTypes.set(i, type);
			} else {
				viewTypes.add(type);
			}
		}
		// Trims children and types left from a longer previous data set. With 5 children and a new
		// count of 3, this removes index 4 and then index 3.
		while (columns.getChildCount() > count) {
			columns.removeViewAt(columns.getChildCount() - 1);
			viewTypes.remove(viewTypes.size() - 1);
		}
		columns.requestLayout();
	}

	/**
	 * onLayout uses the lefts and tops computed in the last onMeasure, so positions are only
	 * current after a measure pass over the same children.
	 */
	private static class ColumnsLayout extends ViewGroup {

		int columnCount = 2;
		int horizontalSpacing;
		int verticalSpacing;
		private int[] lefts = new int[0];
		private int[] tops = new int[0];

		public ColumnsLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// With width 1000, no padding, 2 columns and spacing 12, the column width is (1000 -
			// 12) / 2 = 494. It is clamped to 0 when padding and spacing exceed the width.
			int columnWidth = Math.max(0, (width - getPaddingLeft()
					- getPaddingRight() - (columnCount - 1) * horizontalSpacing)
					/ columnCount);
			int[] heights = new int[columnCount];
			int count = getChildCount();
			// Both arrays are resized on every measure. A GONE child keeps zero entries here and
			// is skipped again in onLayout.
			lefts = new int[count];
			tops = new int[count];

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				LayoutParams lp = child.getLayoutParams();
				// An exact layout height is honoured. Otherwise (wrap_content, match_parent or no
				// params) the child chooses its own height for the fixed column width.
				int childHeightSpec = lp != null && lp.height >= 0 ? MeasureSpec
						.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth,
						MeasureSpec.EXACTLY), childHeightSpec);

				// Picks the shortest column, with ties going to the leftmost: heights {300, 200,
				// 200} give column 1.
				int column = 0;
				for (int c = 1; c < columnCount; c++) {
					if (heights[c] < heights[column]) {
						column = c;
					}
				}
				lefts[i] = getPaddingLeft() + column
						* (columnWidth + horizontalSpacing);
				tops[i] = getPaddingTop() + heights[column];
				// Each column total includes the spacing after its last child, which the measure
				// below subtracts once for the tallest column.
				heights[column] += child.getMeasuredHeight() + verticalSpacing;
			}

			int height = 0;
			for (int h : heights) {
				height = Math.max(height, h);
			}
			// Skipped when no child was placed, so an empty grid measures to its padding instead
			// of a negative height.
			if (height > 0) {
				height -= verticalSpacing;
			}
			height += getPaddingTop() + getPaddingBottom();
			// resolveSize keeps the parent's limit. Under the ScrollView the height spec is
			// normally unspecified, so the summed column height is used.
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The check against lefts.length covers children added after the last measure; those
			// are placed on the next pass.
			for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.layout(lefts[i], tops[i],
						lefts[i] + child.getMeasuredWidth(),
						tops[i] + child.getMeasuredHeight());
			}
		}
	}
}
