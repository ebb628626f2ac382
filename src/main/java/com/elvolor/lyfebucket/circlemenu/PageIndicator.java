package com.elvolor.lyfebucket.circlemenu;

import android.support.v4.view.ViewPager;

/**
 *
 * An interface which orders the functions implemented by all page indicators.
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener
{

    /**
     * Add the viewpager as a listener for swiping gestures.
     */
    public void setViewPager(ViewPager viewPager);

    /**
     * Add the viewpager as a listener for swiping gestures and set the
     * current item index.
     */
    public void setViewPager(ViewPager viewPager, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    public void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();
}
