/*
 * Holds one bucket list entry: its text fields, its flags kept as strings, and four timestamps
 * kept as long. Each setter stores the value as given and each getter returns it unchanged, with
 * no checks or conversion.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one bucket list entry.
 */
public class BucketGetSet {

	/**
	 * The id is kept as a string and is never parsed here.
	 */
	private String bucketId;
	private String bucketName;
	private String bucketDesc;
	private String coverImage;
	private String createLyfelet;
	/**
	 * isDone and isShared are strings whose values are set by the callers; nothing here reads them
	 * as booleans.
	 */
	private String isDone;
	private String isShared;
	/**
	 * Starts as "0", so an entry whose size is never set reads as zero rather than null.
	 */
	private String origFileSize = "0";
	private String uid;
	/**
	 * All four dates are longs and stay 0 until set. This class fixes no unit for them.
	 */
	private long createdDate;
	private long completedDate;
	private long updatedDate;
	private long fileupadateDate;

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketDesc() {
		return bucketDesc;
	}

	public void setBucketDesc(String bucketDesc) {
		this.bucketDesc = bucketDesc;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getCreateLyfelet() {
		return createLyfelet;
	}

	public void setCreateLyfelet(String createLyfelet) {
		this.createLyfelet = createLyfelet;
	}

	public String getIsDone() {
		return isDone;
	}

	public void setIsDone(String isDone) {
		this.isDone = isDone;
	}

	/**
	 * isShared can be written, but this class has no getter for it; the same goes for uid below.
	 */
	public void setIsShared(String isShared) {
		this.isShared = isShared;
	}

	public String getOrigFileSize() {
		return origFileSize;
	}

	public void setOrigFileSize(String origFileSize) {
		this.origFileSize = origFileSize;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(long completedDate) {
		this.completedDate = completedDate;
	}

	public long getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(long updatedDate) {
		this.updatedDate = updatedDate;
	}

	public long getFileupadateDate() {
		return fileupadateDate;
	}

	public void setFileupadateDate(long fileupadateDate) {
		this.fileupadateDate = fileupadateDate;
	}
}
