/*
 * Builds a focusable popup whose content is a LinearLayout of text rows laid out horizontally or
 * vertically. addActionItem appends the item to actionItems and a row to track in the same order.
 * Each row's click handler captures its index and item, dismisses window first and then reports to
 * the listener given through setOnActionItemClickListener.
 */
package com.elvolor.lyfebucket;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup list of ActionItems. A click on an item dismisses the popup and reports the item's
 * position and action id to the listener.
 */
public class QuickAction {

	private Context context;
	private PopupWindow window;
	private LinearLayout track;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		this.context = context;

		track = new LinearLayout(context);
		// Any orientation value other than HORIZONTAL, for example 5, gives a vertical list.
		track.setOrientation(orientation == LinearLayout.HORIZONTAL
				? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is needed for a touch outside the popup to dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		// pos is read before the add, so the first item gets 0 and the second 1, matching its
		// index in actionItems and its child index in track.
		final int pos = actionItems.size();
		actionItems.add(action);

		// 12 dp in pixels: on a display with density 2.0 this is 24 px, used on all four sides of
		// the row.
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources()
						.getDisplayMetrics());
		TextView text = new TextView(context);
		text.setText(action.getTitle());
		text.setTextColor(Color.parseColor("#252525"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setPadding(padding, padding, padding, padding);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				listener.onItemClick(QuickAction.this, pos,
						action.getActionId());
			}
		});
		track.addView(text);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
