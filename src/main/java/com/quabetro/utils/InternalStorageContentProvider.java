/*
 * Exposes files in the app's private files directory through a content uri, so another app such as
 * the camera can write a photo there. Only openFile does real work. The query and change methods
 * return null or zero, and getType reports JPEG for any uri.
 */
package com.quabetro.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write its picture into the app's internal storage when there is no external storage.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.quabetro.utils.InternalStorageContentProvider/");

	// the file behind CONTENT_URI itself (no file name in the path)
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String name = uri.getLastPathSegment();
		// The file is resolved inside getFilesDir, named by the uri's last path segment.
		File file = new File(getContext().getFilesDir(), name != null ? name : TEMP_PHOTO_FILE_NAME);
		// parseMode turns strings such as "r", "w" or "rw" into open flags, so the caller's mode
		// decides whether the file is read or written.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
