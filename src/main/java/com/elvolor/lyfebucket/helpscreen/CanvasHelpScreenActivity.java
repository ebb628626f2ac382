package com.elvolor.lyfebucket.helpscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;

/**
 * Tips for the canvas album. Closing marks them shown for this run; with "Don't show again"
 * ticked the "allImageAlbum" key in NeverShow keeps them from opening on later visits.
 */
public class CanvasHelpScreenActivity extends Activity {

	private CheckBox checkBoxNeverShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_screen);

		((TextView) findViewById(R.id.txtHelpTitle)).setText(R.string.help_canvas_title);
		((TextView) findViewById(R.id.txtHelpTips)).setText(R.string.help_canvas_tips);
		checkBoxNeverShow = (CheckBox) findViewById(R.id.checkBoxNeverShow);
		Button btnHelpOk = (Button) findViewById(R.id.btnHelpOk);

		btnHelpOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTips();
			}
		});
	}

	private void closeTips() {
		LyfeBucketUtils.isCanvasTipsShown = true;
		if (checkBoxNeverShow.isChecked()) {
			SharedPreferences.Editor ed = getSharedPreferences("NeverShow", Context.MODE_PRIVATE).edit();
			ed.putString("allImageAlbum", "allImageAlbum");
			ed.commit();
		}
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	@Override
	public void onBackPressed() {
		closeTips();
	}
}
