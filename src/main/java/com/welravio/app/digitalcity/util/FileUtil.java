/*
 * Resolves a picked Uri to a file path. File Uris give their path directly; any other Uri is
 * looked up through the content resolver's image data column.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 选取结果的Uri转为文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// Null when the query returns no cursor or no row.
		return path;
	}
}
