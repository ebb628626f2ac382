package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one entry of the note filter of a canvas or vid station.
 */
public class CanvasFilter {

	private String noteId;
	private String noteName;

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getNoteName() {
		return noteName;
	}

	public void setNoteName(String noteName) {
		this.noteName = noteName;
	}
}
