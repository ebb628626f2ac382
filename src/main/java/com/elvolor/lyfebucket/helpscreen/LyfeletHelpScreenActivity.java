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
 * Tips for the lyfelet list. Closing marks them shown for this run; with "Don't show again"
 * ticked the "bookList" key in NeverShow keeps them from opening on later visits.
 */
public class LyfeletHelpScreenActivity extends Activity {

	private CheckBox checkBoxNeverShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_screen);

		((TextView) findViewById(R.id.txtHelpTitle)).setText(titleId());
		((TextView) findViewById(R.id.txtHelpTips)).setText(tipsId());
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
		markShown();
		if (checkBoxNeverShow.isChecked()) {
			SharedPreferences.Editor ed = getSharedPreferences("NeverShow", Context.MODE_PRIVATE).edit();
			ed.putString(neverShowKey(), neverShowKey());
			ed.commit();
		}
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	/** The other help screens differ from this one only in these four. */
	protected int titleId() {
		return R.string.help_lyfelet_title;
	}

	protected int tipsId() {
		return R.string.help_lyfelet_tips;
	}

	protected String neverShowKey() {
		return "bookList";
	}

	protected void markShown() {
		LyfeBucketUtils.isBookTipsShown = true;
	}

	@Override
	public void onBackPressed() {
		closeTips();
	}
}
