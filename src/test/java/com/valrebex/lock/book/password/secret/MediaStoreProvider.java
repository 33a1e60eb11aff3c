package com.valrebex.lock.book.password.secret;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Test helper: the device's media store, which Robolectric does not have. Rows a test inserts under
 * a Uri come back from queries of that Uri (all rows, in insert order, "_id" numbered from 1; one row
 * per value of a group-by argument). As for an app that targets Android 10 or later, a GROUP BY
 * inside the selection is refused.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Rows are kept per exact Uri, in insert order, and a row's position plus one is its "_id".
     * Rows are never removed, since delete and update change nothing.
     */
    private final Map<Uri, List<ContentValues>> tables = new HashMap<>();

    /** Registers the store under MediaStore's authority; returns it for inserts. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = tables.computeIfAbsent(uri, u -> new ArrayList<>());
        rows.add(values);
        // The id returned is the row count after the add, so the first insert under a Uri gets 1
        // and the second 2, the same "_id" the queries report.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        // The framework's default hands this call on to the five-argument query below, which
        // returns every row. Any grouping is done here, on that result.
        Cursor all = super.query(uri, projection, args, signal);
        String groupBy = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY);
        if (groupBy == null) {
            return all;
        }
        // Keeps only the first row seen for each value of the group-by column and drops later rows
        // with the same value. The group-by column has to be in the projection.
        MatrixCursor grouped = new MatrixCursor(projection);
        HashSet<String> seen = new HashSet<>();
        while (all.moveToNext()) {
            if (seen.add(all.getString(all.getColumnIndex(groupBy)))) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    // Values are copied as strings, so a grouped "_id" of 1 comes back as the text
                    // "1".
                    row[c] = all.getString(c);
                }
                grouped.addRow(row);
            }
        }
        return grouped;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This is the refusal an app targeting Android 10 gets. Upper-casing first catches a
        // lowercase "group by" as well.
        if (selection != null && selection.toUpperCase().contains(" GROUP BY ")) {
            throw new IllegalArgumentException("Invalid token GROUP BY in selection: " + selection);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<ContentValues> rows = tables.getOrDefault(uri, new ArrayList<>());
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // "_id" comes from the row's position and is never read from the stored values. A
                // projected column the row lacks comes back null.
                row[c] = projection[c].equals(MediaStore.MediaColumns._ID) ? i + 1 : rows.get(i).get(projection[c]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
