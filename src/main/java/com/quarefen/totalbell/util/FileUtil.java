/*
 * Static file and network helpers: folder creation and recursive deletion, whole-file text reading
 * and writing in a given charset, and a check for an available active network.
 */
package com.quarefen.totalbell.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/**
	 * Makes the folder and any missing parents, and returns the path it was given.
	 */
	public static String createFolders(String path) {
		// The mkdirs result is ignored; the unchanged path is returned so callers can append a
		// file name to it directly.
		new File(path).mkdirs();
		return path;
	}

	public static void delFile(String path) {
		new File(path).delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void delFolder(String path) {
		File folder = new File(path);
		// listFiles gives null for a plain file or an unreadable folder; then only the final
		// delete is tried.
		File[] files = folder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Contents go first because File.delete removes only empty folders.
					delFolder(files[i].getPath());
				} else {
					files[i].delete();
				}
			}
		}
		folder.delete();
	}

	public static String readTxt(String path, String charset) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			// All bytes are collected before decoding, so a multibyte character split across two
			// 4096-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	public static void createFile(String path, String text) throws IOException {
		createFile(path, text, "utf-8");
	}

	/**
	 * Writes text to the file, replacing what it held; missing parent folders are made.
	 */
	public static void createFile(String path, String text, String charset) throws IOException {
		File file = new File(path);
		// A bare file name has no parent, hence the null check.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes(charset));
		} finally {
			out.close();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = manager.getActiveNetworkInfo();
		// No active network gives null and so false.
		return netinfo != null && netinfo.isAvailable();
	}
}
