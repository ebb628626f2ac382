package com.elvolor.lyfebucket.helpscreen;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;

/**
 * Tips for the vid station album. Closing marks them shown for this run; with "Don't show again"
 * ticked the "allVideoAlbum" key in NeverShow keeps them from opening on later visits.
 */
public class VidStationHelpScreenActivity extends LyfeletHelpScreenActivity {

	@Override
	protected int titleId() {
		return R.string.help_vidstation_title;
	}

	@Override
	protected int tipsId() {
		return R.string.help_vidstation_tips;
	}

	@Override
	protected String neverShowKey() {
		return "allVideoAlbum";
	}

	@Override
	protected void markShown() {
		LyfeBucketUtils.isVidStationTipsShown = true;
	}
}
