/*
 * Describes one song entry with an int playlist id, a selection flag, and string fields for id,
 * name, path, thumbnail, duration and size.
 */
package com.elvolor.lyfebucket.pojo;

public class SongGetterSetter {

	/**
	 * Package-private with no initializer, so it is 0 until setPlaylistid runs.
	 */
	int playlistid;
	
	private boolean isSelected;
	/**
	 * Every string starts empty instead of null, so getters return "" when unset; songSize and
	 * songduration are text, not numbers.
	 */
	String songid = "", songname= "", songpath="", songthumb="", songduration="",songSize = "";

	public boolean isSelected() {
		return isSelected;
	}

	public String getSongSize() {
		return songSize;
	}

	public void setSongSize(String songSize) {
		this.songSize = songSize;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getPlaylistid() {
		return playlistid;
	}

	public void setPlaylistid(int playlistid) {
		this.playlistid = playlistid;
	}

	public String getSongid() {
		return songid;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getSongpath() {
		return songpath;
	}

	public void setSongpath(String songpath) {
		this.songpath = songpath;
	}

	public String getSongthumb() {
		return songthumb;
	}

	public void setSongthumb(String songthumb) {
		this.songthumb = songthumb;
	}

	public String getSongduration() {
		return songduration;
	}

	public void setSongduration(String songduration) {
		this.songduration = songduration;
	}
}
