package com.elvolor.gallerychooser;

/**
 * One video of the device library: thumbnail path, file path, display name, size in bytes and
 * whether it is picked.
 */
public class VideoThumb {

	private String thumbpath;
	private String filePath;
	private String filename;
	private String filesize;
	private boolean selected = false;

	public String getThumbpath() {
		return thumbpath;
	}

	public void setThumbpath(String thumbpath) {
		this.thumbpath = thumbpath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
