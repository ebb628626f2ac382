/*
 * Holds one gallery entry's storage path and its selection flag.
 */
package com.elvolor.gallerychooser;

public class CustomGallery {
	
	public String sdcardPath;
	public boolean isSeleted = false;
	
}
