/*
 * Describes a user's backup record from JSON: backup, contents, images, lastBackupTime and
 * user_id, each tied to its key by SerializedName. The accessors read and write the fields
 * directly with no checks, so any field stays null until something sets it.
 */
package com.valrebex.lock.book.password.secret.model.userbackup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("backup")
    private String mBackup;
    @SerializedName("contents")
    private String mContents;
    @SerializedName("images")
    private List<String> mImages;
    /**
     * Kept as the raw string from the reply and never parsed into a time here.
     */
    @SerializedName("lastBackupTime")
    private String mLastBackupTime;
    @SerializedName("user_id")
    private String mUserId;

    public String getBackup() {
        return mBackup;
    }

    public String getContents() {
        return mContents;
    }

    public List<String> getImages() {
        return mImages;
    }

    public String getLastBackupTime() {
        return mLastBackupTime;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setBackup(String backup) {
        mBackup = backup;
    }

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setImages(List<String> images) {
        mImages = images;
    }

    public void setLastBackupTime(String lastBackupTime) {
        mLastBackupTime = lastBackupTime;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

}
