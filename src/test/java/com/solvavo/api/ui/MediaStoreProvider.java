/*
 * Installs a fake MediaStore provider so the code under test can insert a row and write its bytes
 * through openFile. register() must run before that code resolves MediaStore uris. Every uri,
 * whatever its id, maps to the one cache file that rowFile() returns.
 */
package com.solvavo.api.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The part of the device's MediaStore that the widget uses, which Robolectric does not have: a new
 * row gets id 1, and the row's file can be written. Robolectric's content resolver records the rows.
 */
public class MediaStoreProvider extends ContentProvider {

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public File rowFile() {
        return new File(getContext().getCacheDir(), "media-row-1");
    }

    public boolean onCreate() { return true; }

    /**
     * Values are ignored and the id is always 1, so repeated inserts all name the same row and the
     * same file.
     */
    public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }

    public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }

    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(rowFile(), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Queries return null, so code that reads rows back through the resolver gets no cursor.
     */
    public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) { return null; }

    public String getType(Uri uri) { return null; }

    public int delete(Uri uri, String where, String[] args) { return 0; }
}
