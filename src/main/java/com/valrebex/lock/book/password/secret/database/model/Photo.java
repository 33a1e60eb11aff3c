/*
 * Plain Serializable record of a photo entry: a row id, a second id and a URL in public fields,
 * plus a private int mType reached only through its getter and setter.
 */
package com.valrebex.lock.book.password.secret.database.model;

import java.io.Serializable;

public class Photo implements Serializable {
    public long id;
    public long id_photo;
    public String url;
    private int mType;

    public Photo() {
    }

    public Photo(long id, long id_photo, String url) {
        this.id = id;
        this.id_photo = id_photo;
        this.url = url;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }
}
