/*
 * Queries MediaStore's external image table, filtered by BUCKET_DISPLAY_NAME, to count an album's
 * images or find its newest one, and formats MediaStore timestamps given in seconds. mappingInbox
 * packs one album's fields into a string map under fixed keys, which MapComparator can sort on any
 * of those keys.
 */
package com.valrebex.lock.book.password.secret.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Album helpers over the device's MediaStore images, one album per bucket name.
 */
public class Function {

    public static String getCount(Context context, String album_name) {
        return String.valueOf(getCountImages(context, album_name));
    }

    public static int getCountImages(Context context, String album_name) {
        // Only the DATA column is fetched because only the row count is used; the album name is
        // bound as a selection argument, so quotes in it need no escaping.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?", new String[]{album_name}, null);
        // A null cursor is treated as an empty album.
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Path of the album's most recently modified image, or "" when it has none.
     */
    public static String getLastImagePath(Context context, String album_name) {
        String path = "";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?", new String[]{album_name},
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            // With the DESC sort on DATE_MODIFIED, the first row is the newest image.
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * MediaStore's DATE_MODIFIED (seconds) as "dd/MM/yyyy HH:mm"; "" when it is not a number.
     */
    public static String converToTime(String timestamp) {
        try {
            // Seconds times 1000 gives milliseconds, so "60" becomes 60000 ms; null or non-numeric
            // text throws NumberFormatException and gives "".
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(Long.parseLong(timestamp) * 1000L));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static HashMap<String, String> mappingInbox(String album, String path, String timestamp, String time, String count, int count_images) {
        HashMap<String, String> map = new HashMap<>();
        map.put("album_name", album);
        map.put("path", path);
        map.put("timestamp", timestamp);
        map.put("time", time);
        map.put("count", count);
        // Stored as text, so every value in the map is a String and MapComparator can compare any
        // key.
        map.put("count_images", String.valueOf(count_images));
        return map;
    }
}
