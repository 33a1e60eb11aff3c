/*
 * Describes one restored entry from JSON: its contents text, a list of image strings under images,
 * and the owning user_id. The accessors read and write the fields directly, so getImages hands
 * back the held list itself, or null if nothing set it.
 */
package com.valrebex.lock.book.password.secret.model.restore;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Datum {

    @SerializedName("contents")
    private String mContents;
    @SerializedName("images")
    private List<String> mImages;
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
