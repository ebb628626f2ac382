package com.android.mit.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * This is used to insert header rows into a regular adapter.
 * This does not support all the functionality of {@link CustomGridBaseAdapter}.
 *
 */
public interface CustomGridSimpleAdapter extends ListAdapter {

    /**
     * Get a View that displays the header.
     * ViewHolder pattern and checking for null views is an optimisation that is
     * optional but encouraged.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent);
    
    /** Get an id for the header at position */
    public long getHeaderId(int position);
    
}
