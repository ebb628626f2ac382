package com.elvolor.lyfebucket;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Helper for decoding large images at a reduced size.
 */
public class ImageLoadingUtils {

	public ImageLoadingUtils(Context context) {
	}

	/**
	 * Returns the largest power of two by which the image in options (read with
	 * inJustDecodeBounds) can be subsampled while both sides stay at least reqWidth x reqHeight.
	 * For example, 4000x3000 asked for 812x609 gives 4 (1000x750).
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
