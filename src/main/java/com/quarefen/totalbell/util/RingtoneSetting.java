/*
 * Puts an audio file into the MediaStore with ringtone, notification or alarm flags and makes it
 * the system default for that type. For Type_Contact it opens the contact picker instead, and
 * handleRingtonePicked later writes a ringtone URI onto the chosen contact. It also has a progress
 * dialog helper and a file move.
 */
package com.quarefen.totalbell.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneSetting {

	/**
	 * The chosen contact comes back to the activity's onActivityResult under this request code.
	 */
	public static final int REQUEST_CODE_CHOOSE_CONTACT = 119;
	/**
	 * RingtoneManager's own types, because setRingtone passes type straight to
	 * setActualDefaultRingtoneUri.
	 */
	public static final int Type_Ringtone = RingtoneManager.TYPE_RINGTONE;
	public static final int Type_Notification = RingtoneManager.TYPE_NOTIFICATION;
	public static final int Type_Alarm = RingtoneManager.TYPE_ALARM;
	/**
	 * Type_Music and Type_Contact are this class's own values, not RingtoneManager types;
	 * Type_Contact sends setRingtone to the contact picker.
	 */
	public static final int Type_Music = 101;
	
	public static final int Type_Contact = 333;

	public static void doPickRingtone(Activity activity) {
		// Let the user pick a contact
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
	}

	public static void handleRingtonePicked(Context context, Uri pickedUri, long mContactId) {
		String mCustomRingtone = null;
		// A null or default URI stores null, which clears the contact's custom ringtone so the
		// default plays.
		if (pickedUri == null || RingtoneManager.isDefault(pickedUri)) {
			mCustomRingtone = null;
		} else {
			mCustomRingtone = pickedUri.toString();
		}

		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, mCustomRingtone);
		// The selection is built by appending the id, so only that contact's row changes.
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = " + mContactId, null);
	}

	public static ProgressDialog showProcess(Context context, String message) {
		// Indeterminate and created non-cancelable; setCancelable(true) then lets the back key
		// close it, while touches outside still do not.
		ProgressDialog dialog = ProgressDialog.show(context, "", message, true, false);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void setRingtone(Activity context, int type, String ringPath) {
		System.out.println("context:" + context + ";type:" + type + ";ringPath:" + ringPath);

		// The file is added to the MediaStore for every type, including Type_Contact, even though
		// that branch does not use the URI.
		Uri newUri = insertDatabase(context, type, ringPath);

		if (type == Type_Contact) {
			doPickRingtone(context);
		} else {
			RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
		}
	}

	public static Uri insertDatabase(Activity context, int type, String path) {
		File r = new File(path);

		String fileName = r.getName();
		// Only the last dot counts: "a.b.mp3" becomes "a.b".
		if (r.getName().indexOf(".") != -1) {
			// Strip the extension: the last dot followed by anything.
			fileName = r.getName().substring(0, r.getName().lastIndexOf("."));
		}
		ContentValues values = new ContentValues();

		// Insert it into the database
		values.put(MediaStore.MediaColumns.DATA, r.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, fileName);
		values.put(MediaStore.MediaColumns.SIZE, r.length());
		// The MIME type is always audio/mp3, whatever the file really holds.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		// Only the flag matching type is set true; Type_Music and Type_Contact leave all three
		// false.
		if (type == Type_Ringtone)
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		else
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		if (type == Type_Notification)
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		else
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		if (type == Type_Alarm)
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
		else
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The content URI is chosen from the path, internal or external storage.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(r.getAbsolutePath());

		// Deleting any row with the same path first keeps a repeat call from adding a duplicate
		// entry.
		context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { r.getAbsolutePath() });

		return context.getContentResolver().insert(uri, values);
	}

	// 缓存音乐到 目标路径
	public static void cacheToDownLoad(String FromPath, String ToPath) {

		// Moves the file: the source is deleted only after the whole copy succeeds. A missing
		// source does nothing, and an IOException leaves the source in place.
		File f = new File(FromPath);
		if (f.exists()) {
			File downF = new File(ToPath);
			if (!downF.getParentFile().exists())
				downF.getParentFile().mkdirs();
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(f);
				out = new FileOutputStream(downF);
				byte[] buff = new byte[1024];
				int len;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}
				// Closed before the delete so the source is not held open; the close in finally
				// then runs a second time.
				in.close();
				f.delete();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
