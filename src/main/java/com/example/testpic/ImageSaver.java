/*
 * prepare must run before saveBitmap: it creates an upload folder under the app cache and sets
 * filePrefix to that folder's path with a trailing slash. saveBitmap then writes each bitmap
 * there, as PNG when the name ends in .png and as JPEG otherwise, both at quality 90. An I/O error
 * is only printed.
 */
package com.example.testpic;

import android.graphics.Bitmap;

import com.welravio.app.digitalcity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Keeps the scaled copies of the chosen photos that are uploaded: filePrefix + the lowercased file
 * name.
 */
public class ImageSaver {
	public static String filePrefix = "";

	/** Makes the folder of the copies. */
	public static void prepare() {
		File dir = new File(MyApplication.getInstance().getCacheDir(), "upload");
		dir.mkdirs();
		filePrefix = dir.getPath() + "/";
	}

	public static void saveBitmap(Bitmap bitmap, String name) {
		try {
			FileOutputStream out = new FileOutputStream(filePrefix + name.toLowerCase(Locale.getDefault()));
			try {
				bitmap.compress(name.toLowerCase(Locale.getDefault()).endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
