/*
 * Payload of a login reply: a user id, name, email, profile, the gmailLogin value and two
 * backup-related strings, each filled by Gson from its JSON key. Only user_id is a primitive.
 * Every other field is a String that stays null when its key is absent.
 */
package com.valrebex.lock.book.password.secret.model.login;

import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * Kept as the text the server sends; this model enforces no set of values for it.
     */
    @SerializedName("backup")
    private String mBackup;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("gmailLogin")
    private String mGmailLogin;
    /**
     * A timestamp kept as the server's string and not parsed into a date here.
     */
    @SerializedName("lastBackupTime")
    private String mLastBackupTime;
    @SerializedName("name")
    private String mName;
    @SerializedName("profile")
    private String mProfile;
    /**
     * A primitive long, so a missing key gives 0. Gson also accepts a numeric string here, so "15"
     * is read as 15.
     */
    @SerializedName("user_id")
    private long mUserId;

    public String getBackup() {
        return mBackup;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGmailLogin() {
        return mGmailLogin;
    }

    public String getLastBackupTime() {
        return mLastBackupTime;
    }

    public String getName() {
        return mName;
    }

    public String getProfile() {
        return mProfile;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setBackup(String backup) {
        mBackup = backup;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setGmailLogin(String gmailLogin) {
        mGmailLogin = gmailLogin;
    }

    public void setLastBackupTime(String lastBackupTime) {
        mLastBackupTime = lastBackupTime;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setProfile(String profile) {
        mProfile = profile;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

}
