package com.elvolor.lyfebucket.pojo;

import java.util.ArrayList;

/**
 * Data holder for one note id and the ids of its note contents.
 */
public class NoteSyncCount {

	private String noteId;
	private ArrayList<String> listNoteContentIds;

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public ArrayList<String> getListNoteContentIds() {
		return listNoteContentIds;
	}

	public void setListNoteContentIds(ArrayList<String> listNoteContentIds) {
		this.listNoteContentIds = listNoteContentIds;
	}
}
