/*
 * Describes one entry in a drive backup listing, which DriveBackupResponse holds as a list. Gson
 * maps the entry from one JSON object. The dates stay as raw strings, and the nested "username"
 * object becomes a Username.
 */
package com.valrebex.lock.book.password.secret.model.drivebackup;

import com.google.gson.annotations.SerializedName;

public class Datum {

    /**
     * Stored exactly as sent, with no format enforced here, so code that sorts or compares backups
     * by date must parse it first.
     */
    @SerializedName("backup_date")
    private String mBackupDate;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("file_id")
    private String mFileId;
    /**
     * A primitive long, so a missing "id" key leaves 0, and 0 cannot be told apart from an absent
     * id.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    /**
     * Also a primitive long that defaults to 0. The nested Username keeps its own boxed Long id,
     * which stays null when missing.
     */
    @SerializedName("user_id")
    private long mUserId;
    @SerializedName("username")
    private Username mUsername;

    public String getBackupDate() {
        return mBackupDate;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getFileId() {
        return mFileId;
    }

    public long getId() {
        return mId;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public long getUserId() {
        return mUserId;
    }

    public Username getUsername() {
        return mUsername;
    }

    public void setBackupDate(String backupDate) {
        mBackupDate = backupDate;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public void setUsername(Username username) {
        mUsername = username;
    }

}
