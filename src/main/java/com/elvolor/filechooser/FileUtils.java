package com.elvolor.filechooser;

import android.app.Activity;
import android.net.Uri;

import com.elvolor.lyfebucket.ImagePath;

/**
 * File helpers of the file chooser.
 */
public class FileUtils {

	/**
	 * Returns the file path behind a Uri picked in the file chooser, or null when it has none.
	 * ImagePath.getPath does the resolving.
	 */
	public static String getPath(Activity activity, Uri uri) {
		return ImagePath.getPath(activity, uri);
	}
}
