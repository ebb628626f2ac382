/*
 * Holds one group: its id, texts, admin id, cover image, dates as strings, an own-group flag and
 * its members. Values are stored and returned unchanged.
 */
package com.elvolor.lyfebucket.pojo;

import java.util.ArrayList;

/**
 * Data holder for one group and its members.
 */
public class Group {

	private String groupId;
	private String name;
	private String desc;
	private String adminId;
	private String coverImage;
	/**
	 * Both dates are strings and are never parsed here.
	 */
	private String createdDate;
	private String updateDate;
	private boolean ownGroup;
	/**
	 * Null until setMemberList is called. The setter keeps the list it is given rather than a
	 * copy, so changes made through getMemberList affect this group.
	 */
	private ArrayList<Friend> memberList;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public boolean isOwnGroup() {
		return ownGroup;
	}

	public void setOwnGroup(boolean ownGroup) {
		this.ownGroup = ownGroup;
	}

	public ArrayList<Friend> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<Friend> memberList) {
		this.memberList = memberList;
	}
}
