/*
 * Keeps decoded bitmaps in one process-wide LRU store for Volley's ImageLoader. Entries are
 * weighed in bytes, and the least recently used ones are dropped once the total passes a sixth of
 * the heap limit. getInstance builds the single instance lazily, and getBitmap, putBitmap and
 * remove all work on the static cache its constructor creates.
 */
package com.welravio.app.digitalcity.api;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.digitalcity.util.LogUtils;

/**
 * 此类主要用于图片加载的缓存
 */

public class ImageCache implements ImageLoader.ImageCache {

    private static LruCache<String, Bitmap> cache;
    private static ImageCache instance;

    private ImageCache () {

        // Budget in bytes, matching what sizeOf reports: a 192 MB heap limit gives 32 MB.
        final int maxSize = (int) Runtime.getRuntime().maxMemory() / 6;
        LogUtils.logDebug("Total CacheSize =" + maxSize);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {

                // Weighs each entry by its pixel byte count rather than counting entries, so
                // maxSize acts as a byte budget.
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                return value.getByteCount();
            }

            @Override
            public void trimToSize(int maxSize) {
                super.trimToSize(maxSize);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // 被移除的图片不做回收处理
                if (oldValue != null && !oldValue.isRecycled()) {
                }
            }
        };
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, so the first bitmap stored under a key wins until
        // it is evicted or removed.
        if (getBitmap(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
