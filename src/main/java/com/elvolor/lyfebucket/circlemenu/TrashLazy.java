/*
 * Adapter that draws each trash item as a grid cell with its title, creation date and a type icon.
 * The selected flag is kept on the TrashGetSet objects themselves. It holds the caller's list
 * rather than a copy, so the fragments' filtered lists and this adapter see the same items and
 * selection. Toggling a row, through getView's row click listener or through changeSelection, also
 * moves the shared TrashActivity.trashCount. The row listener shows or hides TrashActivity's
 * delete and restore controls from that count. getSelected and removeAllSelection read and reset
 * the flags for bulk actions.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.pojo.TrashGetSet;
import com.elvolor.lyfebucket.services.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TrashLazy extends BaseAdapter {

	Activity activity;
	private ArrayList<TrashGetSet> list;
	private Animation animation1, animation2;
	/**
	 * Static, so each new adapter replaces the inflater that all instances use; it is taken from
	 * the application context.
	 */
	private static LayoutInflater inflater = null;

	public TrashLazy(Activity activity,
			ArrayList<TrashGetSet> arrayListTrash) {
		this.activity = activity;
		list = arrayListTrash;
		inflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One pair per adapter, played on the type button by the row click listener.
		animation1 = AnimationUtils.loadAnimation(activity, R.anim.to_middle);
		animation2 = AnimationUtils.loadAnimation(activity, R.anim.from_middle);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself, not the TrashGetSet; getItemId does the same.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Treats the value as milliseconds since the epoch and formats it with a two-digit day, the
	 * short month name and a two-digit year, in the default locale and time zone.
	 */
	public static String convertDateToString(long l) {
		Date date = new Date(l);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
		return dateFormat.format(date);
	}

	/**
	 * Clears the flags only; TrashActivity resets trashCount.
	 */
	public void removeAllSelection() {

		try {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					list.get(i).setSelected(false);
				}
			}
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Builds a new list of the selected items in adapter order; it is empty when nothing is
	 * selected.
	 */
	public ArrayList<TrashGetSet> getSelected() {
		ArrayList<TrashGetSet> dataT = new ArrayList<TrashGetSet>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSelected()) {
				dataT.add(list.get(i));
			}
		}
		return dataT;
	}


	/**
	 * Toggles the item at position and moves trashCount by one. Deselecting restores the type icon
	 * with its letter as text, and "B" and "L" both show "L". Selecting only sets the flag, so the
	 * check mark appears when getView next binds this row. The view's tag must be the Holder set
	 * in getView. It returns 0 and leaves the delete and restore controls as they are.
	 */
	public int changeSelection(View v, int position) {
		final TrashGetSet tagGetSet =list.get(position);
		final String flag = tagGetSet.getFlag();
		if (list.get(position).isSelected()) {

			list.get(position).setSelected(false);
			TrashActivity.trashCount--;
			if (flag.equals("B") || flag.equals("L")) {

				((Holder) v.getTag()).imageViewType
				.setText("L");
				((Holder) v.getTag()).imageViewType
				.setBackgroundResource(R.drawable.trash_lyfelet);
			} else if (flag.equals("N")) {
				((Holder) v.getTag()).imageViewType
				.setText("N");
				((Holder) v.getTag()).imageViewType
				.setBackgroundResource(R.drawable.trash_note);
			} else if (flag.equals("C")) {
				((Holder) v.getTag()).imageViewType
				.setText("C");
				((Holder) v.getTag()).imageViewType
				.setBackgroundResource(R.drawable.trash_canvas);
			} else if (flag.equals("V")) {
				((Holder) v.getTag()).imageViewType
				.setText("V");
				((Holder) v.getTag()).imageViewType
				.setBackgroundResource(R.drawable.trash_vidstation);
			}

		} else {
			list.get(position).setSelected(true);
			TrashActivity.trashCount++;
		}

		
		Log.e("true false:",""+list.get(position).isSelected());

		return 0;


	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Holder holder = null;
		final TrashGetSet tagGetSet = list.get(position);
		final String flag = tagGetSet.getFlag();
		// A recycled view already carries its Holder as tag, so the view lookups run only for
		// newly inflated rows.
		if (convertView == null) {
			holder = new Holder();
			vi = inflater.inflate(R.layout.rowview_restore, null);
			holder.textViewTrash = (TextView) vi.findViewById(R.id.textViewTrash);
			holder.textViewTrashDate = (TextView) vi
					.findViewById(R.id.textViewTrashDate);
			holder.imageViewType = (Button) vi
					.findViewById(R.id.imageViewType);

			vi.setTag(holder);
		} else {
			holder = (Holder) vi.getTag();
		}

		long d = Time.convertToLong(tagGetSet.getCreateDate());
		
		
			holder.textViewTrashDate.setText(convertDateToString(d));
		

		
			// Concatenating with "" turns a null title into the text "null" before
			// Time.toDisplayCase sees it.
			holder.textViewTrash.setText(Time.toDisplayCase(""
					+ tagGetSet
							.getArchiveTitle()));
	

				// Final copy so the click listener below can capture the holder. The icon branches
				// cover flags B, L, N, C and V; any other flag leaves the button as the recycled
				// view last had it.
				final Holder holder1 =holder ;
	

			// selected items show the check mark, others their type icon
			if (flag.equals("B") || flag.equals("L")) {

				if (list.get(position).isSelected()) {

				
					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_checked);
					holder.imageViewType.setText("");
				} else {
					holder.imageViewType.setText("");
					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_lyfelet);
				}

			} else if (flag.equals("N")) {

				if (list.get(position).isSelected()) {
				
				

					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_checked);
					holder.imageViewType.setText("");
				} else {
					holder.imageViewType.setText("");
					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_note);
				}

			} else if (flag.equals("C")) {
				if (list.get(position).isSelected()) {

			

					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_checked);
					holder.imageViewType.setText("");
				} else {
					holder.imageViewType.setText("");
					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_canvas);
				}
			} else if (flag.equals("V")) {
				if (list.get(position).isSelected()) {
					

					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_checked);
					holder.imageViewType.setText("");
				} else {
					holder.imageViewType.setText("");
					holder.imageViewType
							.setBackgroundResource(R.drawable.trash_vidstation);
				}
			}
			holder.imageViewType.setTag(position);

			// A new listener is set on every bind, so a recycled row acts on its current position
			// and flag.
			vi.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {

					if (list.get(position).isSelected()) {
						list.get(position).setSelected(false);
						TrashActivity.trashCount--;
						if (flag.equals("B") || flag.equals("L")) {
							holder1.imageViewType.setText("");
							holder1.imageViewType
							.setBackgroundResource(R.drawable.trash_lyfelet);
						} else if (flag.equals("N")) {
							holder1.imageViewType.setText("");
							holder1.imageViewType
							.setBackgroundResource(R.drawable.trash_note);
						} else if (flag.equals("C")) {
							holder1.imageViewType.setText("");
							holder1.imageViewType
							.setBackgroundResource(R.drawable.trash_canvas);
						} else if (flag.equals("V")) {
							holder1.imageViewType.setText("");
							holder1.imageViewType
							.setBackgroundResource(R.drawable.trash_vidstation);
						}
						holder1.imageViewType.startAnimation(animation1);

					} else {
						list.get(position).setSelected(true);
						TrashActivity.trashCount++;
						holder1.imageViewType
						.setBackgroundResource(R.drawable.trash_checked);
						holder1.imageViewType.setText("");
						holder1.imageViewType.startAnimation(animation2);
				
					}
					// delete and restore are only offered while something is selected
					if (TrashActivity.trashCount > 0) {
						// trashCount is shared by every tab's adapter. With two items selected,
						// deselecting one leaves it at 1 and the controls shown, and deselecting
						// the second drops it to 0 and hides them. INVISIBLE keeps their space in
						// the layout.
						TrashActivity.delete.setVisibility(View.VISIBLE);
						TrashActivity.restore.setVisibility(View.VISIBLE);
					} else {
						TrashActivity.delete.setVisibility(View.INVISIBLE);
						TrashActivity.restore.setVisibility(View.INVISIBLE);
					}
				}
			});
	

		return vi;
	}

	/**
	 * Caches a row's three views; it is stored as the row view's tag and read back by getView and
	 * changeSelection.
	 */
	static class Holder {
		TextView textViewTrash;
		TextView textViewTrashDate;
		Button imageViewType;
	}

}
