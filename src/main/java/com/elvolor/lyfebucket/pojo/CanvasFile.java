/*
 * Describes one file attached to a canvas: ids linking it to a canvas and a note, names and a
 * thumbnail path, permission and sharing text, timestamps, and in-memory display state such as a
 * Bitmap. Every field is set and read through a getter and setter that stores or returns the value
 * directly, with no checks. Deletion and sync status are Strings, while the loaded, edited and
 * flag markers are booleans that start false.
 */
package com.elvolor.lyfebucket.pojo;

import android.graphics.Bitmap;

public class CanvasFile {

    private String fileid;
    private String filename;
    private String thumbPath;
    private String contentTypeId;
    /**
     * fileCanvasId and fileCanvasNoteId are separate String ids, and setting one does not update
     * the other.
     */
    private String fileCanvasId;
    private String fileCanvasNoteId;
    private String filePermission;
    private String isCanvasShared;
    private long createdDate;
    private long updatedDate;
    private String title;
    private long fileupadateDate;
    /**
     * Deletion and sync state are Strings, so tests against them compare text, and null means the
     * value was never set.
     */
    private String fileIsDeleted;
    private String fileIsSync;
    /**
     * isLoaded and imageBitmap are independent: setLoaded loads nothing and setImageBitmap does
     * not change isLoaded, so callers must update both together.
     */
    private boolean isLoaded;
    /**
     * Holds the Bitmap reference passed to setImageBitmap, and the getter returns that same
     * object, so recycling or drawing into it affects every holder.
     */
    private Bitmap imageBitmap;
    /**
     * Starts false and changes only through setImageEdited.
     */
    private boolean isImageEdited = false;
    private String ownerId ;
    /**
     * A general-purpose marker that defaults to false and changes only through setFlag.
     */
    private boolean flag = false;


    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(String contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public String getFilePermission() {
        return filePermission;
    }

    public void setFilePermission(String filePermission) {
        this.filePermission = filePermission;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getFileupadateDate() {
        return fileupadateDate;
    }

    public void setFileupadateDate(long fileupadateDate) {
        this.fileupadateDate = fileupadateDate;
    }

    public String getFileIsDeleted() {
        return fileIsDeleted;
    }

    public void setFileIsDeleted(String fileIsDeleted) {
        this.fileIsDeleted = fileIsDeleted;
    }

    public String getFileIsSync() {
        return fileIsSync;
    }

    public void setFileIsSync(String fileIsSync) {
        this.fileIsSync = fileIsSync;
    }

    public String getFileCanvasId() {
        return fileCanvasId;
    }

    public void setFileCanvasId(String fileCanvasId) {
        this.fileCanvasId = fileCanvasId;
    }

    public String getFileCanvasNoteId() {
        return fileCanvasNoteId;
    }

    public void setFileCanvasNoteId(String fileCanvasNoteId) {
        this.fileCanvasNoteId = fileCanvasNoteId;
    }

    public String getIsCanvasShared() {
        return isCanvasShared;
    }

    public void setIsCanvasShared(String isCanvasShared) {
        this.isCanvasShared = isCanvasShared;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public boolean isImageEdited() {
        return isImageEdited;
    }

    public void setImageEdited(boolean imageEdited) {
        isImageEdited = imageEdited;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
