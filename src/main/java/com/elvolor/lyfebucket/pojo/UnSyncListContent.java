/*
 * Holds one content file that is not synced yet, as ten strings stored and returned unchanged.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one content file that is not synced yet.
 */
public class UnSyncListContent {

	private String contentId;
	private String parentId;
	private String contentType;
	/**
	 * The path is stored as given; this class neither opens nor checks it.
	 */
	private String filePath;
	private String caption;
	private String desc;
	/**
	 * Starts as "0", so an unset size reads as zero rather than null.
	 */
	private String origFileSize = "0";
	/**
	 * All three dates are strings and are never parsed here.
	 */
	private String createdDate;
	private String updatedDate;
	private String fileUpdatedDate;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOrigFileSize() {
		return origFileSize;
	}

	public void setOrigFileSize(String origFileSize) {
		this.origFileSize = origFileSize;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getFileUpdatedDate() {
		return fileUpdatedDate;
	}

	public void setFileUpdatedDate(String fileUpdatedDate) {
		this.fileUpdatedDate = fileUpdatedDate;
	}
}
