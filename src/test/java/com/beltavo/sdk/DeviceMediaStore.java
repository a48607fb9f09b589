/*
 * Answers the media-store calls that an image save makes. insert hands out increasing row ids on
 * the given URI, openFile backs each open with a new temporary JPEG, and query returns an empty
 * cursor, so no row from an earlier install is ever found. AndroidHost registers it under the
 * MediaStore authority for each test.
 */
package com.beltavo.sdk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The device's media store, which Robolectric lacks: inserted images get a row id and a file; it
 * finds nothing saved by an earlier install.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * Row id for the next insert; it starts at 1 and grows per provider instance, so the first
     * insert into a URI U returns U/1 and the next returns U/2.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, nextId++);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // Each open gets a fresh file whatever the URI names, so bytes written under one id
            // are not read back by a later open.
            File file = File.createTempFile("media", ".jpg");
            file.deleteOnExit();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor has the requested columns, or only _id when none are given, and it never has
        // rows.
        return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
