/*
 * Plain Serializable record of an audio entry: a row id, a second id and a URL, all in public
 * fields.
 */
package com.valrebex.lock.book.password.secret.database.model;

import java.io.Serializable;

public class Audio implements Serializable {
    public long id;
    public long id_audio;
    public String url;

    public Audio() {
    }

    public Audio(long id, long id_audio, String url) {
        this.id = id;
        this.id_audio = id_audio;
        this.url = url;
    }
}
