package com.elvolor.lyfebucket.helpscreen;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;

/**
 * Tips for the canvas album. Closing marks them shown for this run; with "Don't show again"
 * ticked the "allImageAlbum" key in NeverShow keeps them from opening on later visits.
 */
public class CanvasHelpScreenActivity extends LyfeletHelpScreenActivity {

	@Override
	protected int titleId() {
		return R.string.help_canvas_title;
	}

	@Override
	protected int tipsId() {
		return R.string.help_canvas_tips;
	}

	@Override
	protected String neverShowKey() {
		return "allImageAlbum";
	}

	@Override
	protected void markShown() {
		LyfeBucketUtils.isCanvasTipsShown = true;
	}
}
