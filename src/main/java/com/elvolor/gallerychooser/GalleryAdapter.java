package com.elvolor.gallerychooser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid adapter of the image picker. Each cell is a square thumbnail; in multiple pick mode a
 * selected cell is dimmed and shows a tick. The selection count is shared with the other picker
 * tab through Time.galleySelectedImages, and at most 10 images can be selected.
 */
public class GalleryAdapter extends BaseAdapter {

	private static final int MAX_SELECTION = 10;

	private Activity activity;
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	private boolean isActionMultiplePick;

	public GalleryAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * Returns a new list, so callers may add to it.
	 */
	public ArrayList<CustomGallery> getSelected() {
		ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
		for (CustomGallery item : data) {
			if (item.isSeleted) {
				selected.add(item);
			}
		}
		return selected;
	}

	public void addAll(ArrayList<CustomGallery> files) {
		data.clear();
		data.addAll(files);
		notifyDataSetChanged();
	}

	/**
	 * Toggles the item at position and updates the tapped cell. Returns false, changing nothing,
	 * when selecting it would go over the limit.
	 */
	public boolean changeSelection(View v, int position) {
		CustomGallery item = data.get(position);
		if (item.isSeleted) {
			item.isSeleted = false;
			Time.galleySelectedImages--;
		} else {
			if (Time.galleySelectedImages >= MAX_SELECTION) {
				return false;
			}
			item.isSeleted = true;
			Time.galleySelectedImages++;
		}
		showSelection((ViewHolder) v.getTag(), item.isSeleted);
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			SquareFrame cell = new SquareFrame(activity);
			holder = new ViewHolder();

			holder.imgQueue = new ImageView(activity);
			holder.imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(holder.imgQueue, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			int tickSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 28, activity.getResources()
							.getDisplayMetrics());
			holder.imgTick = new ImageView(activity);
			holder.imgTick
					.setImageResource(android.R.drawable.checkbox_on_background);
			cell.addView(holder.imgTick, new FrameLayout.LayoutParams(
					tickSize, tickSize, Gravity.TOP | Gravity.END));

			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CustomGallery item = data.get(position);
		showSelection(holder, item.isSeleted);

		if (item.sdcardPath != null && item.sdcardPath.length() > 0) {
			Picasso.with(activity).load(new File(item.sdcardPath))
					.placeholder(new ColorDrawable(Color.LTGRAY)).fit()
					.centerCrop().into(holder.imgQueue);
		} else {
			Picasso.with(activity).cancelRequest(holder.imgQueue);
			holder.imgQueue.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		}
		return convertView;
	}

	private void showSelection(ViewHolder holder, boolean selected) {
		boolean shown = isActionMultiplePick && selected;
		holder.imgTick.setVisibility(shown ? View.VISIBLE : View.GONE);
		holder.imgQueue.setAlpha(shown ? 0.6f : 1f);
	}

	private static class ViewHolder {
		ImageView imgQueue;
		ImageView imgTick;
	}

	/**
	 * Cell as tall as the column is wide.
	 */
	private static class SquareFrame extends FrameLayout {

		public SquareFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
