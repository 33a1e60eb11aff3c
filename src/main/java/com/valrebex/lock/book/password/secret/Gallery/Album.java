package com.valrebex.lock.book.password.secret.Gallery;

import java.util.ArrayList;

/**
 * A device image album (one media bucket) with its cover path and its photos.
 */
public class Album {

    private int id;
    private String name;
    private String coverUri;
    /**
     * The list is final, so an album keeps one list for its whole life and callers fill it through
     * the getter.
     */
    private final ArrayList<PhonePhoto> albumPhotos = new ArrayList<>();

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    /**
     * Returns the live list, not a copy: adding to it fills the album, and its size is the count
     * the album grid shows.
     */
    public ArrayList<PhonePhoto> getAlbumPhotos() {
        return albumPhotos;
    }
}
