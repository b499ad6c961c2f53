/*
 * Helpers for files. They resolve a content Uri to a file path through the media store, read a
 * whole file into Base64 text, sum the size of a folder tree, format a byte count in MB and delete
 * a folder's contents. encodeUriToBase64 chains getImagePath with the same read-and-encode steps
 * that encodeFileToBase64 uses.
 */
package com.talnevio.anteater.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

	public static String getImagePath(Context context, Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Returns null when the resolver gives no cursor or no row.
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row's DATA column is read.
			if (cursor.moveToFirst()) {
				res = cursor.getString(column_index);
			}
			cursor.close();
		}
		return  res;
	}
	
	public static String encodeFileToBase64(File file) {

		if (file != null) {
			// The buffer is sized from the file length cast to int, so the whole file must fit in
			// one array.
			byte[] b = new byte[(int) file.length()];
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				fileInputStream.read(b);
				fileInputStream.close();

				// Base64.DEFAULT wraps output lines, so the result contains newlines.
				return Base64.encodeToString(b, Base64.DEFAULT);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Returns "" for a null file or on any read failure.
		return "";
	}

	public static String encodeUriToBase64(Context context, Uri contentUri) {

		File file = null;
		try {
			// A failed lookup, such as a null path making new File throw, leaves file null and
			// ends in "".
			String imagePath = getImagePath(context, contentUri);
			file = new File(imagePath);
		} catch (Exception e) {

		}

		if (file != null) {
			// The same read as encodeFileToBase64: one buffer the size of the file, one read, then
			// Base64 with line wrapping.
			byte[] b = new byte[(int) file.length()];
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				fileInputStream.read(b);
				fileInputStream.close();

				return Base64.encodeToString(b, Base64.DEFAULT);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Recurses into every child, so a tree's size is the sum of its files' lengths. Folders add
	 * nothing of their own, and a folder whose listFiles returns null counts as 0.
	 */
	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) return 0;
		if (file.isFile()) return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * Size in MB with up to two decimals, e.g. "0MB" or "1.5MB".
	 */
	public static String formatSize(long size) {
		// Divides by 1024 twice, so 1572864 bytes gives 1.5 and "1.5MB". The pattern drops
		// trailing zeros and rounds past two places, so 1048577 bytes shows as "1MB".
		return new DecimalFormat("0.##").format(size / 1024.0 / 1024.0) + "MB";
	}

	/**
	 * Deletes the file, or everything inside the folder.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, which sends it to the else
		// branch. For a folder, each child is emptied first and then deleted, so nested folders
		// are already empty when delete runs on them.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getPath());
				child.delete();
			}
		} else {
			file.delete();
		}
	}
}
