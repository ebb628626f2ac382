/*
 * Holds one row of a search, notification or unsync list: ids, text, a type string, a long
 * creation time, a child count and a shared flag.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one row of a search, notification or unsync list.
 */
public class SearchGetSet {

	private String id;
	private String parentId;
	private String text;
	/**
	 * The type is stored as given, and this class does not check it.
	 */
	private String type;
	private long createdTime;
	/**
	 * The child count defaults to 0 and the shared flag to false until set.
	 */
	private int childCount;
	private boolean shared;
	/**
	 * Starts as "0" and has only a setter here.
	 */
	private String origFileSize = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setOrigFileSize(String origFileSize) {
		this.origFileSize = origFileSize;
	}
}
