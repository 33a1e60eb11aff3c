/*
 * Payload of a register reply, mapped by Gson. Besides the user details it carries plan, status,
 * backup and diary-count fields. The @Expose marks matter only when the Gson instance excludes
 * unexposed fields. mEmail is the one field without the mark, so that setting would skip it.
 */
package com.valrebex.lock.book.password.secret.model.register;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("email")
    private String mEmail;
    @SerializedName("user_id")
    @Expose
    private long mUserId;

    @SerializedName("profile")
    @Expose
    private String mProfile;

    @SerializedName("name")
    @Expose
    private String mName;

    /**
     * A primitive int, so a missing "plan_id" gives 0. A number beyond int range makes Gson throw
     * JsonSyntaxException rather than truncate it.
     */
    @SerializedName("plan_id")
    @Expose
    private int planId;

    @SerializedName("gmailLogin")
    @Expose
    private String mGmailLogin;

    /**
     * Separate from the outer ResponseCode in RegisterResponse. Both are plain strings, and
     * neither is checked here.
     */
    @SerializedName("status_code")
    @Expose
    private String statusCode;

    @SerializedName("status_message")
    @Expose
    private String statusMessage;

    /**
     * A String that stays null when the reply has no "file_id", unlike the primitive fields, which
     * fall back to 0.
     */
    @SerializedName("file_id")
    @Expose
    private String mFileId;

    @SerializedName("backup_date")
    @Expose
    private String mBackupDate;

    /**
     * Also a primitive int, so a reply without "totalDiaries" reads as 0.
     */
    @SerializedName("totalDiaries")
    @Expose
    private int totalDiaries;

    public String getBackupDate() {
        return mBackupDate;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getGmailLogin() {
        return mGmailLogin;
    }

    public String getName() {
        return mName;
    }

    public int getPlanId() {
        return planId;
    }

    public String getProfile() {
        return mProfile;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getTotalDiaries() {
        return totalDiaries;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setBackupDate(String backupDate) {
        mBackupDate = backupDate;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setGmailLogin(String gmailLogin) {

        mGmailLogin = gmailLogin;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setProfile(String profile) {
        mProfile = profile;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setTotalDiaries(int totalDiaries) {
        this.totalDiaries = totalDiaries;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

}
