/*
 * Holds one book record as a mutable bean: ids, name, description, location, cover image paths,
 * timestamps, media lists and sharing fields. Each one is reached through a plain getter and
 * setter with no validation or copying. Callers fill it field by field and read it back later, and
 * nothing here ties fields together, so keeping them consistent is up to the caller. Flag-like
 * values such as deletion, sharing and edit state are kept as Strings, while dates are longs.
 */
package com.elvolor.lyfebucket.pojo;

import java.util.ArrayList;

public class AllBookGetSet {

    private String myBookId;
    private String myBookName;
    private String mybookDesc;
    private String bookLocation;
    private String bookCoverImage;
    /**
     * isDeleted is a String, not a boolean, so checks against it compare text, and null means it
     * was never set.
     */
    private String isDeleted;
    private String oldCOverImage;
    private String uid;
    /**
     * The three date fields are raw longs that stay 0 until set; nothing here converts them or
     * checks their unit.
     */
    private long createdDate;
    private long updatedDate;
    private long fileupadateDate;
    /**
     * Both lists are null until set, and setImages and getImages pass the same ArrayList reference
     * through, so adding to a returned list changes this object's list too.
     */
    private ArrayList<String> images;
    private ArrayList<String> videos;
    private String salt;

    /**
     * Exposed through isCanvas and setCanvas, so bean-style tools see the property as canvas; it
     * defaults to false.
     */
    private boolean isCanvas;

    /**
     * Both counters start at 0 rather than being left unset, and setProgress accepts any int with
     * no range check.
     */
    private int notecount=0;
    private int progress=0;


    private String isShared;
    private String isEdit;
    private String ownerName;

    /**
     * Starts as the string "0" instead of null, so getOrigFileSize returns a value even when no
     * size was assigned, unless a caller explicitly sets null.
     */
    private String origFileSize = "0";


    public long getFileupadateDate() {
        return fileupadateDate;
    }

    public void setFileupadateDate(long fileupadateDate) {
        this.fileupadateDate = fileupadateDate;
    }

    public String getMyBookId() {
        return myBookId;
    }

    public void setMyBookId(String myBookId) {
        this.myBookId = myBookId;
    }

    public String getMyBookName() {
        return myBookName;
    }

    public void setMyBookName(String myBookName) {
        this.myBookName = myBookName;
    }


    public String getMybookDesc() {
        return mybookDesc;
    }

    public String getBookLocation() {
        return bookLocation;
    }

    public void setBookLocation(String bookLocation) {
        this.bookLocation = bookLocation;
    }

    public String getBookCoverImage() {
        return bookCoverImage;
    }

    public void setBookCoverImage(String bookCoverImage) {
        this.bookCoverImage = bookCoverImage;
    }

    public String getOldCOverImage() {
        return oldCOverImage;
    }

    public void setOldCOverImage(String oldCOverImage) {
        this.oldCOverImage = oldCOverImage;
    }

    public void setMybookDesc(String mybookDesc) {
        this.mybookDesc = mybookDesc;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<String> videos) {
        this.videos = videos;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public boolean isCanvas() {
        return isCanvas;
    }

    public void setCanvas(boolean canvas) {
        isCanvas = canvas;
    }

    public int getNotecount() {
        return notecount;
    }

    public void setNotecount(int notecount) {
        this.notecount = notecount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getIsShared() {
        return isShared;
    }

    public void setIsShared(String isShared) {
        this.isShared = isShared;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(String isEdit) {
        this.isEdit = isEdit;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOrigFileSize() {
        return origFileSize;
    }

    public void setOrigFileSize(String origFileSize) {
        this.origFileSize = origFileSize;
    }
}
