package com.quarefen.totalbell;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's media store and contacts as the app's legacy storage sees them: rows kept as
 * inserted (with _data) in an SQLite table per path, an item's type its mime_type, and its file
 * opened from _data.
 */
public class TableProvider extends ContentProvider {
	static final String COLUMNS = "title, _data, _size, mime_type, is_ringtone, is_notification, is_alarm, is_music,"
			+ " custom_ringtone, display_name";
	private SQLiteDatabase db;

	/** Registers a provider for the media store and one for contacts; gives the contacts one. */
	static TableProvider install() {
		// RingtoneManager names the media store with the user's id in front.
		ShadowContentResolver.registerProviderInternal("0@media",
				Robolectric.setupContentProvider(TableProvider.class, "media"));
		return Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private String table(Uri uri) {
		if (db == null) {
			db = SQLiteDatabase.create(null);
		}
		// One store for all volumes: the device files a path under a volume that the app doesn't name.
		String path = uri.getPath().replaceAll("/[0-9]+$", "").replaceFirst("^/(external|internal)[a-z_]*/", "/");
		String table = "t" + path.replaceAll("[^a-z]", "_");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
		return table;
	}

	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("[0-9]+")) {
			return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String table = table(uri);
		return db.query(table, projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = table(uri);
		return db.update(table, values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = table(uri);
		return db.delete(table, where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}
}
