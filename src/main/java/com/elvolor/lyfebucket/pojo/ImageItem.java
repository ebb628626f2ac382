/*
 * Carries one note content item for display. It holds Uris and paths for image, video, audio and a
 * file, note and content ids, caption text, timestamps, a working and an original Bitmap, and
 * ownership and sharing text. Fields are declared between the methods that use them, but each is a
 * private value with a plain getter and setter. Nothing is validated or copied, so the object
 * holds whatever the caller last stored.
 */
package com.elvolor.lyfebucket.pojo;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageItem {
	/**
	 * uri and fileUri are independent, so setting one leaves the other unchanged; the same holds
	 * for audiouri and videouri below.
	 */
	private Uri uri, fileUri;
	private Uri audiouri;
	/**
	 * Defaults to false; read through isCanvas and written through setCanvas.
	 */
	private boolean isCanvas=false;
	
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public Bitmap getOriginalBitmap() {
		return originalBitmap;
	}
	public void setOriginalBitmap(Bitmap originalBitmap) {
		this.originalBitmap = originalBitmap;
	}

	/**
	 * bitmap and originalBitmap are two separate references, so an untouched copy stays in
	 * originalBitmap only if the caller passes a different Bitmap to each setter.
	 */
	private Bitmap bitmap,originalBitmap;
	
	/**
	 * All of these start null, and contentTypeId is a String, so type checks against it compare
	 * text.
	 */
	private String imagePath,videopath,audiopath,audioRecordpath,noteId,noteTitle,contentTypeId, noteContentId, contentUrl;
	
	public String getNoteContentId() {
		return noteContentId;
	}
	public void setNoteContentId(String noteContentId) {
		this.noteContentId = noteContentId;
	}
	public String getNoteId() {
		return this.noteId;
	}
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}
	public String getNoteTitle() {
		return this.noteTitle;
	}
	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}
	public String getContentUrl() {
		return contentUrl;
	}
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	public String getContentTypeId() {
		return this.contentTypeId;
	}
	public void setContentTypeId(String contentTypeId) {
		this.contentTypeId = contentTypeId;
	}
	public Uri getUri() {
		return this.uri;
	}
	public void setUri(Uri uri) {
		this.uri = uri;
	}
	public String getImagePath() {
		return this.imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Uri getAudiouri() {
		return this.audiouri;
	}
	public void setAudiouri(Uri audiouri) {
		this.audiouri = audiouri;
	}
	
	public boolean isCanvas() {
		return isCanvas;
	}
	public void setCanvas(boolean isCanvas) {
		this.isCanvas = isCanvas;
	}
	
	
	public String getVideopath() {
		return videopath;
	}
	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}
	public Uri getVideouri() {
		return videouri;
	}
	public void setVideouri(Uri videouri) {
		this.videouri = videouri;
	}
	public String getAudiopath() {
		return audiopath;
	}
	public void setAudiopath(String audiopath) {
		this.audiopath = audiopath;
	}
	public String getAudioRecordpath() {
		return audioRecordpath;
	}
	public void setAudioRecordpath(String audioRecordpath) {
		this.audioRecordpath = audioRecordpath;
	}
	private Uri videouri;
	
	private String edittextBottom;
	/**
	 * Dates are raw longs that default to 0, with no unit conversion here.
	 */
	private long createdDate, updatedDate, fileupadateDate;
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
	/**
	 * getSb returns the stored StringBuffer itself, so appending to the returned buffer changes
	 * the text held by this item.
	 */
	private StringBuffer sb;
	public String getEdittextBottom() {
		return edittextBottom;
	}
	public void setEdittextBottom(String edittextBottom) {
		this.edittextBottom = edittextBottom;
	}
	
	public Uri getFileUri() {
		return fileUri;
	}
	public void setFileUri(Uri fileUri) {
		this.fileUri = fileUri;
	}
	
	
	public StringBuffer getSb() {
		return sb;
	}
	public void setSb(StringBuffer sb) {
		this.sb = sb;
	}
	/**
	 * dateToSort is a String, so comparing two values with compareTo orders them by characters,
	 * not by number; the other three are String flags that are null when unset.
	 */
	private String isDeleted,dateToSort,isNoteShared,isOwnerItem;
	public String getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getDateToSort() {
		return dateToSort;
	}
	public void setDateToSort(String dateToSort) {
		this.dateToSort = dateToSort;
	}

	public String getIsNoteShared() {
		return isNoteShared;
	}

	public void setIsNoteShared(String isNoteShared) {
		this.isNoteShared = isNoteShared;
	}

	public String getIsOwnerItem() {
		return isOwnerItem;
	}

	public void setIsOwnerItem(String isOwnerItem) {
		this.isOwnerItem = isOwnerItem;
	}

	private boolean isImageEdited;


	/**
	 * Both booleans start false and change only through their setters.
	 */
	private boolean isOnlyTextContent;

	public boolean isImageEdited() {
		return isImageEdited;
	}

	public void setImageEdited(boolean imageEdited) {
		isImageEdited = imageEdited;
	}

	public boolean isOnlyTextContent() {
		return isOnlyTextContent;
	}

	public void setOnlyTextContent(boolean onlyTextContent) {
		isOnlyTextContent = onlyTextContent;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Declared after its accessors, which Java allows because field position does not affect
	 * access from methods.
	 */
	private String ownerId;
}
