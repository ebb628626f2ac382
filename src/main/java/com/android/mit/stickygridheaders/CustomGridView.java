package com.android.mit.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with section headers. Given a {@link CustomGridBaseAdapter} or a
 * {@link CustomGridSimpleAdapter}, it shows each section's header as a row across the whole grid
 * above the section's items, and keeps the header of the section at the top pinned while the
 * section scrolls under it. Empty sections are left out. Other adapters are shown as by a GridView.
 */
public class CustomGridView extends GridView {

	private HeaderAdapter mHeaderAdapter;
	private View mStickyHeader;
	private int mStickySection = -1;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mStickyHeader = null;
		mStickySection = -1;
		if (mHeaderAdapter != null) {
			mHeaderAdapter.release();
		}
		if (adapter instanceof CustomGridBaseAdapter || adapter instanceof CustomGridSimpleAdapter) {
			mHeaderAdapter = new HeaderAdapter(adapter);
			super.setAdapter(mHeaderAdapter);
		} else {
			mHeaderAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the rows are laid out again when the number of columns is known or changes
		if (mHeaderAdapter != null && getNumColumns() > 0 && getNumColumns() != mHeaderAdapter.mColumns) {
			mHeaderAdapter.mColumns = getNumColumns();
			mHeaderAdapter.notifyDataSetChanged();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		if (first >= mHeaderAdapter.getCount()) {
			return;
		}
		int section = mHeaderAdapter.mSections[first];
		// a header row fully in view needs no pinned copy
		if (mHeaderAdapter.mKinds[first] == HeaderAdapter.HEADER && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		if (mStickyHeader == null || mStickySection != section) {
			mStickyHeader = mHeaderAdapter.getHeaderView(section, mStickyHeader, this);
			mStickySection = section;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);

		// the next section's header pushes the pinned one up
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			if (position < mHeaderAdapter.getCount() && mHeaderAdapter.mKinds[position] == HeaderAdapter.HEADER
					&& mHeaderAdapter.mSections[position] != section) {
				top = Math.min(top, getChildAt(i).getTop() - height);
				break;
			}
		}
		int save = canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restoreToCount(save);
	}

	/**
	 * Puts the headers into the grid: each section starts a row with its header and the cells
	 * after it in the row are empty; a section's last row is filled up with empty cells.
	 */
	private class HeaderAdapter extends BaseAdapter {

		static final int HEADER = -1;
		static final int FILLER = -2;

		private final ListAdapter mInner;
		private final int mInnerTypes;
		private final DataSetObserver mInnerObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};
		int mColumns = 1;
		/** Per grid position: the item's position in the inner adapter, HEADER or FILLER. */
		int[] mKinds = new int[0];
		/** Per grid position: the section it belongs to. */
		int[] mSections = new int[0];
		/** Per section: the inner position of its first item. */
		private int[] mSectionStarts = new int[0];

		HeaderAdapter(ListAdapter inner) {
			mInner = inner;
			mInnerTypes = inner.getViewTypeCount();
			inner.registerDataSetObserver(mInnerObserver);
			build();
		}

		void release() {
			mInner.unregisterDataSetObserver(mInnerObserver);
		}

		@Override
		public void notifyDataSetChanged() {
			build();
			mStickySection = -1;
			super.notifyDataSetChanged();
		}

		@Override
		public void notifyDataSetInvalidated() {
			build();
			mStickySection = -1;
			super.notifyDataSetInvalidated();
		}

		private void build() {
			int[] counts;
			if (mInner instanceof CustomGridBaseAdapter) {
				CustomGridBaseAdapter adapter = (CustomGridBaseAdapter) mInner;
				counts = new int[adapter.getNumHeaders()];
				mSectionStarts = new int[counts.length];
				int start = 0;
				for (int i = 0; i < counts.length; i++) {
					counts[i] = adapter.getCountForHeader(i);
					mSectionStarts[i] = start;
					start += counts[i];
				}
			} else {
				// consecutive items with the same header id make a section
				CustomGridSimpleAdapter adapter = (CustomGridSimpleAdapter) mInner;
				int items = adapter.getCount();
				int[] starts = new int[items];
				int sections = 0;
				for (int i = 0; i < items; i++) {
					if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
						starts[sections++] = i;
					}
				}
				counts = new int[sections];
				mSectionStarts = new int[sections];
				for (int i = 0; i < sections; i++) {
					mSectionStarts[i] = starts[i];
					counts[i] = (i + 1 < sections ? starts[i + 1] : items) - starts[i];
				}
			}

			int columns = Math.max(1, mColumns);
			int total = 0;
			for (int count : counts) {
				if (count > 0) {
					total += columns + (count + columns - 1) / columns * columns;
				}
			}
			mKinds = new int[total];
			mSections = new int[total];
			int position = 0;
			for (int section = 0; section < counts.length; section++) {
				if (counts[section] <= 0) {
					continue;
				}
				int rowEnd = position + columns;
				mKinds[position] = HEADER;
				mSections[position++] = section;
				while (position < rowEnd) {
					mKinds[position] = FILLER;
					mSections[position++] = section;
				}
				int end = position + (counts[section] + columns - 1) / columns * columns;
				for (int i = 0; position < end; i++) {
					mKinds[position] = i < counts[section] ? mSectionStarts[section] + i : FILLER;
					mSections[position++] = section;
				}
			}
		}

		View getHeaderView(int section, View convertView, ViewGroup parent) {
			if (mInner instanceof CustomGridBaseAdapter) {
				return ((CustomGridBaseAdapter) mInner).getHeaderView(section, convertView, parent);
			}
			return ((CustomGridSimpleAdapter) mInner).getHeaderView(mSectionStarts[section], convertView, parent);
		}

		@Override
		public int getCount() {
			return mKinds.length;
		}

		@Override
		public Object getItem(int position) {
			return mKinds[position] >= 0 ? mInner.getItem(mKinds[position]) : null;
		}

		@Override
		public long getItemId(int position) {
			return mKinds[position] >= 0 ? mInner.getItemId(mKinds[position]) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return mInnerTypes + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = mKinds[position];
			if (kind == HEADER) {
				return mInnerTypes;
			}
			if (kind == FILLER) {
				return mInnerTypes + 1;
			}
			return mInner.getItemViewType(kind);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return mKinds[position] >= 0 && mInner.isEnabled(mKinds[position]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int kind = mKinds[position];
			if (kind >= 0) {
				return mInner.getView(kind, convertView, parent);
			}
			if (kind == FILLER) {
				return convertView instanceof FillerCell ? convertView : new FillerCell(getContext());
			}
			HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
			View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			View header = getHeaderView(mSections[position], old, cell);
			if (header != old) {
				cell.removeAllViews();
				cell.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
			}
			return cell;
		}
	}

	/**
	 * Holds a header in the first cell of its row, measured as wide as the grid so that it spans
	 * the cells after it.
	 */
	private class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = CustomGridView.this.getWidth() - CustomGridView.this.getPaddingLeft() - CustomGridView.this.getPaddingRight();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * An empty cell, as high as the cell before it in its row, so that the grid starts the next row
	 * below the whole row.
	 */
	private static class FillerCell extends View {

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				int index = parent.indexOfChild(this);
				if (index > 0) {
					height = parent.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
