/*
 * Represents one archived item, with its archive id, account id, content type, title, flag, dates,
 * list position, and restore and selection markers. Every accessor stores or returns the field
 * directly.
 */
package com.elvolor.lyfebucket.pojo;

public class TrashGetSet {
	
	
	private String archiveId;
	private String userAccountId;	
	private String contentTypeId;
	/**
	 * createDate and createDateLong are kept separately, and setting one does not update the
	 * other, so a caller filling one must fill the other to keep them matching.
	 */
	private String createDate;
	private long createDateLong;
	private String archiveTitle;
	/**
	 * flag is a String, unlike the boolean markers below, so checks against it compare text.
	 */
	private String flag;
	private String updateDate;
	private boolean isRestore;
	/**
	 * A plain int that defaults to 0; nothing here keeps it in step with where the item actually
	 * sits in a list.
	 */
	private int position;
	private boolean isSelected;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getArchiveId() {
		return archiveId;
	}
	public void setArchiveId(String archiveId) {
		this.archiveId = archiveId;
	}
	public String getUserAccountId() {
		return userAccountId;
	}
	public void setUserAccountId(String userAccountId) {
		this.userAccountId = userAccountId;
	}
	public String getContentTypeId() {
		return contentTypeId;
	}
	public void setContentTypeId(String contentTypeId) {
		this.contentTypeId = contentTypeId;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public long getCreateDateLong() {
		return createDateLong;
	}

	public void setCreateDateLong(long createDateLong) {
		this.createDateLong = createDateLong;
	}

	public String getArchiveTitle() {
		return archiveTitle;
	}
	public void setArchiveTitle(String archiveTitle) {
		this.archiveTitle = archiveTitle;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public boolean isRestore() {
		return isRestore;
	}

	public void setRestore(boolean restore) {
		isRestore = restore;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}
}
