/*
 * Stand-in for PlusShare of Google+ (play-services-plus), which no package registry serves. It has
 * only the members the app calls: PlusShare.Builder with setType, setText, setContentUrl and
 * getIntent. getIntent builds a plain ACTION_SEND intent from what was set: the MIME type, and as
 * EXTRA_TEXT the text followed by the content URL.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static class Builder {

		private String type;
		private CharSequence text;
		private Uri contentUrl;

		// The activity only names the caller in the real library; the plain intent needs none.
		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Intent getIntent() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(type != null ? type : "text/plain");
			StringBuilder shareText = new StringBuilder();
			if (text != null) {
				shareText.append(text);
			}
			if (contentUrl != null) {
				if (shareText.length() > 0) {
					shareText.append('\n');
				}
				shareText.append(contentUrl.toString());
			}
			intent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
			return intent;
		}
	}
}
