package com.elvolor.lyfebucket;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvolor.lyfebucket.pojo.CanvasFilter;

import java.util.ArrayList;

/**
 * Spinner of the note filter of a canvas or vid station gallery: one row per CanvasFilter showing
 * its note name ("All" comes first).
 */
public class SpinnerCustomAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<CanvasFilter> listCanvasFilter;

	public SpinnerCustomAdapter(Activity activity,
			ArrayList<CanvasFilter> listCanvasFilter) {
		this.activity = activity;
		this.listCanvasFilter = listCanvasFilter;
	}

	@Override
	public int getCount() {
		return listCanvasFilter.size();
	}

	@Override
	public CanvasFilter getItem(int position) {
		return listCanvasFilter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return row(position, convertView, 8);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return row(position, convertView, 14);
	}

	/**
	 * Rows are built in code; the drop-down rows get more vertical padding than the closed spinner.
	 */
	private View row(int position, View convertView, int verticalPaddingDp) {
		TextView text = (TextView) convertView;
		if (text == null) {
			float density = activity.getResources().getDisplayMetrics().density;
			text = new TextView(activity);
			text.setTextColor(Color.parseColor("#252525"));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setSingleLine(true);
			text.setPadding((int) (12 * density),
					(int) (verticalPaddingDp * density), (int) (12 * density),
					(int) (verticalPaddingDp * density));
		}
		String name = listCanvasFilter.get(position).getNoteName();
		text.setText(name == null ? "" : name);
		return text;
	}
}
