package com.elvolor.lyfebucket.lazyimage;

import android.content.Context;

/**
 * Image loader of the gallery adapters, which construct it and call nothing on it; their images
 * are loaded by Picasso.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
