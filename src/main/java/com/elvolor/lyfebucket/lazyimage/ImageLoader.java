package com.elvolor.lyfebucket.lazyimage;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Image loader of the gallery adapters. The loading itself is Picasso's, which keeps the memory
 * and disk caches for the whole application.
 */
public class ImageLoader {

	private Picasso picasso;

	public ImageLoader(Context context) {
		picasso = Picasso.with(context.getApplicationContext());
	}
}
