/*
 * Lays adapter item views out left to right inside the padding and scrolls by offsetting the child
 * views themselves, so their positions hold the scroll state. onLayout either rebuilds the
 * children from mFirstPosition and mFirstLeft after a data change or re-places the existing ones,
 * then runs fillRight, fillLeft, keepInBounds and removeHidden; scrollItems runs the same fill,
 * bound and trim steps after each drag or fling step. mFirstPosition must stay the adapter
 * position of child 0, so each step that adds or drops a front child adjusts it.
 * onInterceptTouchEvent and onTouchEvent share the down position, drag flag and velocity tracker:
 * a move past the touch slop scrolls, a fast release starts an OverScroller fling stepped by a
 * posted runnable, and a release without a drag becomes an item click.
 */
package com.elvolor.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A list that lays its items out in a row and scrolls sideways. Only the items on screen have
 * views; views that scroll out are handed back to the adapter as convertView. A tap on an item
 * that does not handle it itself goes to the OnItemClickListener.
 */
public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter, setSelection and the observer; the next onLayout then recycles every
	 * child and builds the row fresh from mFirstPosition and mFirstLeft.
	 */
	private boolean mDataChanged;
	private int mFirstPosition;
	/** Where the first item starts when the items are built again. */
	private int mFirstLeft;
	/**
	 * One scrap list per adapter view type, indexed by type and sized in setAdapter from
	 * getViewTypeCount.
	 */
	private final ArrayList<ArrayList<View>> mScrap = new ArrayList<ArrayList<View>>();

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	/**
	 * Last scroller x seen by the fling runnable; each frame scrolls by the change, and every
	 * fling starts at 0.
	 */
	private int mLastFlingX;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// the items are bound again where they are
			mFirstLeft = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Handled as a change, so the views are rebound from the adapter's present state.
			onChanged();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns false once the fling ends or was forced finished by a touch, setAdapter or
			// setSelection; nothing reposts then, so the loop stops.
			if (!mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			// Scrolls by the change since the last frame: currX 120 after 80 moves the items 40 px
			// to the right.
			boolean atEnd = scrollItems(x - mLastFlingX);
			mLastFlingX = x;
			// keepInBounds pulled the items back, so the list hit its start or end and the fling
			// is cut off there.
			if (atEnd) {
				mScroller.forceFinished(true);
			} else {
				postOnAnimation(this);
			}
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// Scrap views of the old adapter are dropped; view types outside 0 to getViewTypeCount() -
		// 1 are never recycled.
		mScrap.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			for (int i = 0; i < adapter.getViewTypeCount(); i++) {
				mScrap.add(new ArrayList<View>());
			}
		}
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mFirstLeft = getPaddingLeft();
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// items are tapped, not selected
		return null;
	}

	/** Scrolls the list so that the item at position comes first, as far as the list can scroll. */
	@Override
	public void setSelection(int position) {
		mScroller.forceFinished(true);
		// A position past the end is clamped to the last item in onLayout, and keepInBounds then
		// pulls the row back until the end is flush with the right edge.
		mFirstPosition = Math.max(0, position);
		mFirstLeft = getPaddingLeft();
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no children this gives mFirstPosition - 1.
		return mFirstPosition + getChildCount() - 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An exact height is used as given; the width is always the spec size, whatever its mode.
		if (heightMode != MeasureSpec.EXACTLY) {
			// as high as the items: those on screen, or else the first one
			int itemHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				itemHeight = Math.max(itemHeight, getChildAt(i).getMeasuredHeight());
			}
			if (getChildCount() == 0 && mAdapter != null && mAdapter.getCount() > 0) {
				// The probe view goes back to scrap afterwards, so the first layout reuses it as
				// convertView.
				View child = obtainView(0);
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				child.measure(itemWidthSpec(lp, width), lp.height >= 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = child.getMeasuredHeight();
				recycle(child);
			}
			int wanted = itemHeight + getPaddingTop() + getPaddingBottom();
			// AT_MOST caps the wanted height, UNSPECIFIED takes it whole: items 120 high with
			// padding 8 and 8 under AT_MOST 100 give 100.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		if (mDataChanged) {
			mDataChanged = false;
			// Old children go to scrap before removal, so the rebuild below gets them back as
			// convertView.
			for (int i = 0; i < getChildCount(); i++) {
				recycle(getChildAt(i));
			}
			removeAllViewsInLayout();
			int count = mAdapter.getCount();
			// With an empty adapter this gives max(0, -1) = 0, and fillRight then adds nothing.
			mFirstPosition = Math.max(0, Math.min(mFirstPosition, count - 1));
		} else {
			// the views stay; they are measured and placed again from where the first one is
			int left = getChildCount() > 0 ? getChildAt(0).getLeft() : mFirstLeft;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureItem(child);
				placeItem(child, left);
				left = child.getRight();
			}
		}
		// fillRight runs first because with no children it starts at mFirstLeft; fillLeft then
		// closes any gap before the first item.
		fillRight();
		fillLeft();
		keepInBounds();
		removeHidden();
	}

	/**
	 * Moves the items by dx (to the right when positive), adds those that come into view and
	 * removes those that leave it. Returns true when the list reached its start or its end.
	 */
	private boolean scrollItems(int dx) {
		// An empty list never reports an end, so a fling over it runs until the scroller finishes
		// on its own.
		if (getChildCount() == 0 || dx == 0) {
			return false;
		}
		offsetItems(dx);
		fillLeft();
		fillRight();
		boolean atEnd = keepInBounds();
		removeHidden();
		invalidate();
		return atEnd;
	}

	private void offsetItems(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	private void fillRight() {
		int right = getWidth() - getPaddingRight();
		int count = mAdapter.getCount();
		int position = mFirstPosition + getChildCount();
		int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mFirstLeft;
		// Stops once the right padding edge is reached, so the last item added may reach past it.
		while (edge < right && position < count) {
			View child = obtainView(position);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			measureItem(child);
			placeItem(child, edge);
			edge = child.getRight();
			position++;
		}
	}

	private void fillLeft() {
		int left = getPaddingLeft();
		// Each item added in front becomes child 0, so mFirstPosition drops by one to keep
		// matching it.
		while (getChildCount() > 0 && mFirstPosition > 0 && getChildAt(0).getLeft() > left) {
			int edge = getChildAt(0).getLeft();
			View child = obtainView(mFirstPosition - 1);
			addViewInLayout(child, 0, child.getLayoutParams(), true);
			measureItem(child);
			placeItem(child, edge - child.getMeasuredWidth());
			mFirstPosition--;
		}
	}

	/**
	 * No space is left before the first item or after the last one (unless all items are narrower
	 * than the list: then they start at the left). Returns true when the items had to be moved.
	 */
	private boolean keepInBounds() {
		boolean moved = false;
		// A second pass checks the edges again after a shift pulled in new items. The left check
		// overrides the right one: with padding 0, width 500 and items 0 to 2 all shown with the
		// last ending at 300, shift is first 200, but the first item would move off 0, so shift
		// becomes 0 and the loop breaks with the items left-aligned.
		for (int pass = 0; pass < 2 && getChildCount() > 0; pass++) {
			int shift = 0;
			View last = getChildAt(getChildCount() - 1);
			int right = getWidth() - getPaddingRight();
			if (mFirstPosition + getChildCount() == mAdapter.getCount() && last.getRight() < right) {
				shift = right - last.getRight();
			}
			View first = getChildAt(0);
			if (mFirstPosition == 0 && first.getLeft() + shift > getPaddingLeft()) {
				shift = getPaddingLeft() - first.getLeft();
			}
			if (shift == 0) {
				break;
			}
			offsetItems(shift);
			fillLeft();
			fillRight();
			moved = true;
		}
		return moved;
	}

	private void removeHidden() {
		// At least one child is kept, so the fill methods always have an edge to build from.
		while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
			View child = getChildAt(0);
			recycle(child);
			removeViewInLayout(child);
			mFirstPosition++;
		}
		// Trailing items are dropped without touching mFirstPosition, since positions count from
		// the front.
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth() - getPaddingRight()) {
			View child = getChildAt(getChildCount() - 1);
			recycle(child);
			removeViewInLayout(child);
		}
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		// A negative or out-of-range type gets no convertView and is not recycled.
		if (type >= 0 && type < mScrap.size() && !mScrap.get(type).isEmpty()) {
			ArrayList<View> scrap = mScrap.get(type);
			convertView = scrap.remove(scrap.size() - 1);
		}
		View child = mAdapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		LayoutParams lp;
		// Params are replaced by this list's LayoutParams so the view type can be stored; a view
		// without params gets WRAP_CONTENT width and MATCH_PARENT height.
		if (params == null) {
			lp = (LayoutParams) generateDefaultLayoutParams();
		} else if (!(params instanceof LayoutParams)) {
			lp = (LayoutParams) generateLayoutParams(params);
		} else {
			lp = (LayoutParams) params;
		}
		lp.viewType = type;
		child.setLayoutParams(lp);
		return child;
	}

	private void recycle(View child) {
		int type = ((LayoutParams) child.getLayoutParams()).viewType;
		if (type >= 0 && type < mScrap.size()) {
			mScrap.get(type).add(child);
		}
	}

	private int itemWidthSpec(LayoutParams lp, int listWidth) {
		if (lp.width >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		}
		if (lp.width == LayoutParams.MATCH_PARENT) {
			return MeasureSpec.makeMeasureSpec(Math.max(0, listWidth - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		}
		// WRAP_CONTENT and any other negative width are measured unconstrained, at the item's
		// natural width.
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private void measureItem(View child) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// getChildMeasureSpec makes MATCH_PARENT fill this height, caps WRAP_CONTENT at it and
		// keeps a fixed height exact.
		int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
		child.measure(itemWidthSpec(lp, getMeasuredWidth()),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, lp.height));
	}

	/** Places a measured item with its left edge at left, centred vertically. */
	private void placeItem(View child, int left) {
		int space = getHeight() - getPaddingTop() - getPaddingBottom();
		// Space 100 and a child 60 high give top 20; a child taller than the space gets a negative
		// offset and overflows both edges.
		int top = getPaddingTop() + (space - child.getMeasuredHeight()) / 2;
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			// a touch on a moving list only stops it
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Returning true takes the rest of the gesture away from the touched child once a drag
		// started.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			if (mDragging) {
				// Moves by whole pixels and advances mLastX by the same amount, so the fractional
				// rest carries over to the next move.
				int dx = (int) (ev.getX() - mLastX);
				scrollItems(dx);
				mLastX += dx;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					mLastFlingX = 0;
					// The fling has no limits of its own; keepInBounds stops it at either end.
					mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
					postOnAnimation(mFlingRunnable);
				}
			} else {
				// Only a release without a drag counts as a tap, taken at the release point.
				clickItemAt((int) ev.getX(), (int) ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		return true;
	}

	private void startDragIfMoved(float x) {
		if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
			mDragging = true;
			// Resetting mLastX here keeps the slop distance itself from jumping the items.
			mLastX = x;
			if (getParent() != null) {
				// Keeps a parent scroller from taking the gesture once the row scrolls.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void clickItemAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				// The child index plus mFirstPosition gives the adapter position passed to the
				// OnItemClickListener.
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height are copied; margins of other params types are lost.
		return new LayoutParams(p.width, p.height);
	}

	/** Remembers the view type an item view was made for, so it is reused for the same type. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * Set by obtainView from getItemViewType and read by recycle to pick the scrap list.
		 */
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
