/*
 * Holds one row of the Download table as six strings, each stored and returned exactly as given.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one row of the Download table.
 */
public class DownloadGetSet {

	private String downloadId;
	private String type;
	private String contentId;
	/**
	 * This update time is kept as a string, unlike the long dates of the other holders, and it is
	 * never parsed here.
	 */
	private String contentUpdatedTime;
	private String fileName;
	private String status;

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentUpdatedTime() {
		return contentUpdatedTime;
	}

	public void setContentUpdatedTime(String contentUpdatedTime) {
		this.contentUpdatedTime = contentUpdatedTime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
