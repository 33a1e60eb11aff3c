/*
 * Holds one diary entry as a serializable bean with public fields: text, date and time values, a
 * feeling code, styling (colour, font), delete and favourite flags as ints, and lists of photo and
 * audio objects plus their URL strings.
 */
package com.valrebex.lock.book.password.secret.database.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Diary implements Serializable {
    public int color;
    public String font;
    public int is_delete;
    public int is_favourite;
    public long date_second;
    public String title;
    public String content;
    public ArrayList<Photo> photos;
    public ArrayList<Audio> audios;
    public int feeling;
    public long time;
    public long id;
    /**
     * Both URL lists are created at declaration, so they are non-null whichever constructor runs.
     */
    public  ArrayList<String> photosURL=new ArrayList<>();
    public  ArrayList<String> audioURL=new ArrayList<>();

    /**
     * Leaves audios null, and color, font and the two flags at their Java defaults.
     */
    public Diary(long id, long date_second, String title, String content, int feeling, long time, ArrayList<Photo> photos) {
        this.id = id;
        this.date_second = date_second;
        this.title = title;
        this.content = content;
        this.feeling = feeling;
        this.time = time;
        this.photos = photos;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }


    public Diary() {
        photos = new ArrayList<>();
        audios = new ArrayList<>();
        // Feeling starts at -1 here rather than the int default of 0.
        feeling = -1;
    }
}
