package com.valrebex.lock.book.password.secret.Gallery;

/**
 * One device image found by PhotoFragment: its media id, its album (bucket) name and its file path.
 */
public class PhonePhoto {

    private int id;
    private String albumName;
    private String photoUri;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * Holds a file path, as the class comment states; AlbumActivityAdapter hands it on as one of
     * the album's paths.
     */
    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
