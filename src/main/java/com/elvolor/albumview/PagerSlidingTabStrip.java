/*
 * Builds one text tab per page of a ViewPager and draws a coloured line under the tab of the
 * current page. The pager's page-change listener stores the page and its swipe offset in shared
 * fields, scrolls the strip and redraws. onDraw reads those fields to place the line between two
 * tabs. setViewPager must come first, because notifyDataSetChanged reads the pager's adapter and
 * each tab click calls back into the pager.
 */
package com.elvolor.albumview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. A line under
 * the tabs follows the pages as they are swiped, and a tap on a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int COLOR_SELECTED = Color.parseColor("#F44236");
	private static final int COLOR_NORMAL = Color.parseColor("#252525");

	/**
	 * Holds the tabs as TextViews in page order, so a child's index equals its page position.
	 */
	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private final Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;
	private int mTabPadding;
	/**
	 * The page at the left of the current swipe, and the fraction (0 up to below 1) moved toward
	 * the next page. The listener writes them and onDraw reads them.
	 */
	private int mCurrentPosition;
	private float mCurrentOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Filling the viewport lets the tab weights share whatever width the titles leave free.
		// setWillNotDraw(false) lets onDraw run so the line is drawn.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorHeight = dp(3);
		mTabPadding = dp(16);
		mIndicatorPaint.setColor(COLOR_SELECTED);
	}

	private int dp(int value) {
		// The cast truncates, so 3dp at a density of 2.5 gives 7 pixels, not 7.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				scrollToTab(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
				// a page set without scrolling moves the line at once
				if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
					mCurrentPosition = position;
					mCurrentOffset = 0f;
					scrollToTab(position, 0f);
					invalidate();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
			}
		});
		notifyDataSetChanged();
	}

	/** Builds the tabs again from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		// A pager without an adapter leaves the strip with no tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// wide enough for its title, and an equal share of any room left
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		// After a rebuild, the line restarts on the pager's current page with no offset.
		mCurrentPosition = mPager.getCurrentItem();
		mCurrentOffset = 0f;
		updateTabColors(mCurrentPosition);
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	private void scrollToTab(int position, float offset) {
		// The pager can report a page before its tab exists, and such pages are ignored.
		if (position >= mTabsContainer.getChildCount()) {
			return;
		}
		View tab = mTabsContainer.getChildAt(position);
		// For example, take a tab with its left edge at 300 and 100 wide, in a strip 500 wide, at
		// offset 0. Then x is 300 and the strip scrolls to 100, which shows the tab from 200 to
		// 300.
		int x = tab.getLeft() + (int) (tab.getWidth() * offset);
		// the current tab is kept near the middle of the strip
		scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0 || mCurrentPosition >= count) {
			return;
		}
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Mid-swipe, both edges of the line move toward the next tab. For a tab at 0 to 100 and
		// the next at 100 to 250, offset 0.5 gives a line from 50 to 175.
		if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		int height = getHeight();
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}
}
