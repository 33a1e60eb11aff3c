/*
 * Carries the payload of a backup reply: a contents string, a list of image strings and a user id.
 * Gson fills each one from the key named in its annotation.
 */
package com.valrebex.lock.book.password.secret.model.backup;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("contents")
    private String mContents;
    /**
     * Null when the reply has no "images" key. getImages returns this same list object, so a
     * caller that changes it changes this model.
     */
    @SerializedName("images")
    private List<String> mImages;
    /**
     * Typed as String, so Gson reads a numeric JSON value here as its text.
     */
    @SerializedName("user_id")
    private String mUserId;

    public String getContents() {
        return mContents;
    }

    public List<String> getImages() {
        return mImages;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setContents(String contents) {
        mContents = contents;
    }

    public void setImages(List<String> images) {
        mImages = images;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

}
