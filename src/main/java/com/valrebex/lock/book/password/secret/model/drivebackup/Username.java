/*
 * Describes a user account nested inside a Datum, filled by Gson from the "username" object. Three
 * timestamp fields are typed Object, so Gson picks each one's Java type from the JSON value
 * itself. The id is a boxed Long that stays null when its key is missing.
 */
package com.valrebex.lock.book.password.secret.model.drivebackup;

import com.google.gson.annotations.SerializedName;

public class Username {

    /**
     * Declared as Object, so this holds a String for a JSON string, a Double for a number, a Map
     * for a nested object and null for null. Callers must check the type before casting.
     */
    @SerializedName("created_at")
    private Object mCreatedAt;
    /**
     * Typed Object like mCreatedAt. A JSON null or a missing key leaves it null.
     */
    @SerializedName("deleted_at")
    private Object mDeletedAt;
    @SerializedName("device_token")
    private String mDeviceToken;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("gmailLogin")
    private String mGmailLogin;
    /**
     * A boxed Long, so unboxing a null id into a long throws NullPointerException.
     */
    @SerializedName("id")
    private Long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("profile")
    private String mProfile;
    /**
     * Typed Object like the other timestamps. A numeric value such as 5 arrives as the Double 5.0,
     * not as a Long.
     */
    @SerializedName("updated_at")
    private Object mUpdatedAt;

    public Object getCreatedAt() {
        return mCreatedAt;
    }

    public Object getDeletedAt() {
        return mDeletedAt;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGmailLogin() {
        return mGmailLogin;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getProfile() {
        return mProfile;
    }

    public Object getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setCreatedAt(Object createdAt) {
        mCreatedAt = createdAt;
    }

    public void setDeletedAt(Object deletedAt) {
        mDeletedAt = deletedAt;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setGmailLogin(String gmailLogin) {
        mGmailLogin = gmailLogin;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setProfile(String profile) {
        mProfile = profile;
    }

    public void setUpdatedAt(Object updatedAt) {
        mUpdatedAt = updatedAt;
    }

}
