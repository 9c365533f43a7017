/*
 * Static state shared by the album, preview and publish screens. paths and bitmaps are parallel
 * lists, and remove keeps them aligned by dropping the same index from both and lowering loadIndex
 * by one.
 */
package com.example.testpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos chosen for the post being written: their paths (added by the album, the camera) and
 * the thumbnails decoded so far (bitmaps[i] is paths[i] for i < loadIndex).
 */
public class SelectedPhotos {
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static List<String> paths = new ArrayList<String>();
	public static int loadIndex = 0;
	private static int maxCount = 9;

	public static void setMaxCount(int count) {
		maxCount = count;
	}

	public static int getMaxCount() {
		return maxCount;
	}

	/** The photo at path scaled down to at most 1000 pixels a side. */
	public static Bitmap decodeBitmap(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side fits within 1000. For a 4000x3000 photo, 4000
		// and then 2000 are too large and 1000 fits, so the sample stops at 4 and the result is
		// 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not an image: " + path);
		}
		return bitmap;
	}

	/** Drops the photo at index. */
	public static void remove(int index) {
		bitmaps.remove(index);
		paths.remove(index);
		loadIndex--;
	}
}
