/*
 * Holds one canvas or vid station record. Its strings, one counter, one boolean and two long dates
 * are stored and returned as given. Several fields have only setters.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one canvas or vid station record.
 */
public class CanvasGetSet {

	private String canvasId;
	private String canvasTitle;
	private String coverImage;
	/**
	 * isEdit, isDeleted and isSync are strings, while shared below is a real boolean that defaults
	 * to false.
	 */
	private String isEdit;
	private String isDeleted;
	private String isSync;
	private String permission;
	private String flag;
	/**
	 * The count stays 0 until setCount is called, and there is no getter for it.
	 */
	private int count;
	private boolean shared;
	private long createdDate;
	private long updatedDate;

	public String getCanvasId() {
		return canvasId;
	}

	public void setCanvasId(String canvasId) {
		this.canvasId = canvasId;
	}

	public String getCanvasTitle() {
		return canvasTitle;
	}

	public void setCanvasTitle(String canvasTitle) {
		this.canvasTitle = canvasTitle;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(String isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * isDeleted, isSync, permission, flag and count can only be written through this class.
	 */
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public void setIsSync(String isSync) {
		this.isSync = isSync;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(long updatedDate) {
		this.updatedDate = updatedDate;
	}
}
