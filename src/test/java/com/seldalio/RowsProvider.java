/*
 * Answers every query with a one-column _data cursor, so FileUtil's path lookups can run against
 * it. A Uri path ending in /gone yields an empty cursor. The other provider operations change
 * nothing and report no rows.
 */
package com.seldalio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Stand-in for the device's content providers: a `_data` row of /sdcard + the path, none for a path ending in /gone. */
public class RowsProvider extends ContentProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        if (!uri.getPath().endsWith("/gone")) {
            cursor.addRow(new Object[]{"/sdcard" + uri.getPath()});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() { return true; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
