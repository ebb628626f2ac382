/*
 * Holds a note id, its book id, and first and last markers.
 */
package com.elvolor.lyfebucket.pojo;

/**
 * Data holder for one note waiting for its contents to sync.
 */
public class Note {

	private String noteid;
	private String bookid;
	/**
	 * Both markers default to false. last has a setter but no getter.
	 */
	private boolean first;
	private boolean last;

	public String getNoteid() {
		return noteid;
	}

	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
