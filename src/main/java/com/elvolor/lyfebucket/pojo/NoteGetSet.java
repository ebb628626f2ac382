/*
 * Holds one note record: its texts, the id and name of its book, the owner, two flags kept as
 * strings, two booleans about its lyfelet, and three long timestamps. Every setter stores its
 * value unchanged and every getter returns it.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one note record.
 */
public class NoteGetSet {

	private String noteId;
	private String noteName;
	private String noteDesc;
	private String noteCoverImage;
	private String noteLocation;
	/**
	 * The book's id and name are copied into each note rather than referenced.
	 */
	private String bookId;
	private String bookName;
	private String ownerId;
	/**
	 * isEdit and isShared are strings, separate from the boolean lyfeletShared and lyfeletEdit
	 * fields below. Those booleans default to false.
	 */
	private String isEdit;
	private String isShared;
	private boolean lyfeletShared;
	private boolean lyfeletEdit;
	/**
	 * The dates are longs that stay 0 until set; fileupadateDate is spelled as it stands.
	 */
	private long createdDate;
	private long updatedDate;
	private long fileupadateDate;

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

	public String getNoteDesc() {
		return noteDesc;
	}

	public void setNoteDesc(String noteDesc) {
		this.noteDesc = noteDesc;
	}

	public String getNoteCoverImage() {
		return noteCoverImage;
	}

	public void setNoteCoverImage(String noteCoverImage) {
		this.noteCoverImage = noteCoverImage;
	}

	public String getNoteLocation() {
		return noteLocation;
	}

	public void setNoteLocation(String noteLocation) {
		this.noteLocation = noteLocation;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(String isEdit) {
		this.isEdit = isEdit;
	}

	public String getIsShared() {
		return isShared;
	}

	public void setIsShared(String isShared) {
		this.isShared = isShared;
	}

	public boolean isLyfeletShared() {
		return lyfeletShared;
	}

	public void setLyfeletShared(boolean lyfeletShared) {
		this.lyfeletShared = lyfeletShared;
	}

	/**
	 * lyfeletEdit can be written but has no getter in this class.
	 */
	public void setLyfeletEdit(boolean lyfeletEdit) {
		this.lyfeletEdit = lyfeletEdit;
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

	public long getFileupadateDate() {
		return fileupadateDate;
	}

	public void setFileupadateDate(long fileupadateDate) {
		this.fileupadateDate = fileupadateDate;
	}
}
