package com.elvolor.lyfebucket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a palette of colours and a preview of the chosen one, which starts at the colour
 * passed in. OK reports the chosen colour to the listener, Cancel just closes.
 */
public class ColorPickerDialog extends Dialog {

	private static final int[] PALETTE = { 0xFF000000, 0xFF616161,
			0xFF9E9E9E, 0xFFFFFFFF, 0xFF795548, 0xFFF44236, 0xFFE91E63,
			0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
			0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
			0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800 };
	private static final int COLUMNS = 5;

	private OnColorSelectedListener listener;
	private int color;
	private View preview;

	public ColorPickerDialog(Context context, int initialColor,
			OnColorSelectedListener listener) {
		super(context);
		this.color = initialColor;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Context context = getContext();
		int gap = dp(6);
		int swatchSize = dp(40);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(dp(16), dp(16), dp(16), dp(8));

		TextView title = new TextView(context);
		title.setText("Choose a colour");
		title.setTextColor(Color.parseColor("#252525"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setPadding(0, 0, 0, dp(12));
		root.addView(title);

		LinearLayout row = null;
		for (int i = 0; i < PALETTE.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				root.addView(row);
			}
			final int swatchColor = PALETTE[i];
			View cell = new View(context);
			cell.setBackground(swatch(swatchColor));
			cell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					color = swatchColor;
					preview.setBackground(swatch(color));
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					swatchSize, swatchSize);
			params.setMargins(gap, gap, gap, gap);
			row.addView(cell, params);
		}

		preview = new View(context);
		preview.setBackground(swatch(color));
		LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(36));
		previewParams.setMargins(gap, dp(12), gap, dp(8));
		root.addView(preview, previewParams);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.END);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				listener.onColorSelected(color);
			}
		});
		buttons.addView(cancel);
		buttons.addView(ok);
		root.addView(buttons);

		setContentView(root);
	}

	/**
	 * A grey outline keeps white visible on the white dialog.
	 */
	private GradientDrawable swatch(int swatchColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(swatchColor);
		drawable.setStroke(dp(1), Color.parseColor("#9E9E9E"));
		return drawable;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getContext().getResources().getDisplayMetrics());
	}

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}
}
