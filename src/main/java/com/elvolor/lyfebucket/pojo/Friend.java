/*
 * Holds one friend or group from the friend list. Strings hold the name, email and images, and
 * three booleans record whether the entry is a group, editable or selected. Everything is stored
 * and returned as given.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one friend or group of the friend list.
 */
public class Friend {

	private String friendId;
	private String friendName;
	private String lastName;
	private String email;
	private String profileImage;
	private String coverImage;
	/**
	 * The three booleans default to false until set, so a new entry counts as a friend that is
	 * neither editable nor selected.
	 */
	private boolean group;
	private boolean edit;
	private boolean selected;

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
