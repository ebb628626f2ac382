package com.elvolor.lyfebucket.helpscreen;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;

/**
 * Tips for the bucket list. Closing marks them shown for this run; with "Don't show again"
 * ticked the "bucketList" key in NeverShow keeps them from opening on later visits.
 */
public class BucketHelpScreenActivity extends LyfeletHelpScreenActivity {

	@Override
	protected int titleId() {
		return R.string.help_bucket_title;
	}

	@Override
	protected int tipsId() {
		return R.string.help_bucket_tips;
	}

	@Override
	protected String neverShowKey() {
		return "bucketList";
	}

	@Override
	protected void markShown() {
		LyfeBucketUtils.isBucketTipsShown = true;
	}
}
