package com.android.mit.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Adapter for a grid with sticky headers.
 * 
 * Items are grouped under headers; each header reports how many
 * items belong to it.
 * 
 */
public interface CustomGridBaseAdapter extends ListAdapter {

    /** @return Total number of headers */
    int getNumHeaders();

    /** @return Count of items for given header */
    int getCountForHeader(int header);
    
    /**
     * Get a View that displays the header.
     * ViewHolder pattern and checking for null views is an optimisation that is
     * optional but encouraged.
     */
    public View getHeaderView(int header, View convertView, ViewGroup parent);
    
}
