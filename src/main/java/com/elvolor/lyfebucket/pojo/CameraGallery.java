/*
 * Pairs a path string with a boolean flag for one entry; the flag defaults to false.
 */
package com.elvolor.lyfebucket.pojo;

public class CameraGallery {
	private String path;
	private boolean flag;
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean getFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	

}
