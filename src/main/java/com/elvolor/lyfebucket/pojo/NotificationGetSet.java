/*
 * Stores one notification entirely as strings: text, activity log type and id, status flags,
 * notification id and type, a cover image path, creation date, user id, owner profile image and an
 * apiResponse string. Each getter returns exactly what its setter stored, with no parsing, so the
 * date and flags stay in whatever text form the caller supplied. All fields start null.
 */
package com.elvolor.lyfebucket.pojo;

public class NotificationGetSet {


    /**
     * isActive, isDeleted and isRead are Strings rather than booleans, so checks against them
     * compare text and must handle null when a value was never set.
     */
    private String text, activityLogType, activityLogId, isActive, isDeleted, isRead;


    /**
     * notifCreatedDate is text, so comparing or sorting by it with String methods orders
     * characters, not time values.
     */
    private String notifId, notifType, coverImagePath, notifCreatedDate, userId, ownerProfileImage, apiResponse;

    public String getNotifId() {
        return notifId;
    }

    public void setNotifId(String notifId) {
        this.notifId = notifId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getActivityLogId() {
        return activityLogId;
    }

    public void setActivityLogId(String activityLogId) {
        this.activityLogId = activityLogId;
    }

    public String getActivityLogType() {
        return activityLogType;
    }

    public void setActivityLogType(String activityLogType) {
        this.activityLogType = activityLogType;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getNotifType() {
        return notifType;
    }

    public void setNotifType(String notifType) {
        this.notifType = notifType;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }


    public String getNotifCreatedDate() {
        return notifCreatedDate;
    }

    public void setNotifCreatedDate(String notifCreatedDate) {
        this.notifCreatedDate = notifCreatedDate;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOwnerProfileImage() {
        return ownerProfileImage;
    }

    public void setOwnerProfileImage(String ownerProfileImage) {
        this.ownerProfileImage = ownerProfileImage;
    }

    public String getApiResponse() {
        return apiResponse;
    }

    public void setApiResponse(String apiResponse) {
        this.apiResponse = apiResponse;
    }
}
