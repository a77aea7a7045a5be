package com.norbelor.game.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the device's media store (its gallery and camera), which Robolectric does not have:
 * a query's every row is the picked file (the gallery), and a file given to the camera is handed
 * back as it is.
 */
public class HostMediaStore extends ContentProvider {
    /**
     * Must be set before a query that asks for the path, size or title; those columns read it
     * directly.
     */
    public static File picked;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The projection cannot be null: its length sizes the row.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        // Only the path, size and title columns get values; every other asked-for column is null.
        for (int i = 0; i < projection.length; i++)
            row[i] = projection[i].equals(MediaStore.Video.Media.DATA) ? picked.getPath()
                    : projection[i].equals(MediaStore.Video.Media.SIZE) ? picked.length()
                    : projection[i].equals(MediaStore.Video.Media.TITLE) ? picked.getName() : null;
        // Exactly one row, whatever the uri or selection.
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports video/mp4.
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
