package com.elvolor.gallerylocal;

/**
 * Type of GalleryLocalActivity.mViewPager, a field nothing assigns or reads.
 */
public class GalleryViewPager {
}
