/*
 * Sets up process-wide paths and services before any screen runs. onCreate stores the instance for
 * the static getters, fills in the screen width and the cache and download folders, and builds one
 * Volley ImageLoader that all four loader getters return. That loader answers with an empty
 * container instead of fetching when the image setting is off and the active network is mobile. It
 * also writes the launcher icon to the cache once, for use in shares.
 */
package com.welravio.app.digitalcity;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welravio.app.digitalcity.api.ImageCache;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.welravio.app.digitalcity.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The application: screen size, cache and download folders, the shared image loader and the main-thread handler.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    public static int screenWidth;
    public static String downloadDir;
    public static String cacheDirPath;
    public static String imageCacheDir;
    public String shareImagePath;
    public Handler handler;
    private ImageLoader imageLoader;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that static getters used by the later steps already work.
        instance = this;
        // The settings' 移动网络下加载图片 switch (off until it is saved) decides whether the image loader fetches on mobile data.
        ScreenUtils.mobileDataBlocked = !PreferenceUtils.getInstance(this).getBoolean("preference_setting_wifi");
        // Created on the main thread, so anything posted to it runs on the main looper.
        handler = new Handler();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        cacheDirPath = getCacheDir().getPath();
        imageCacheDir = new File(getCacheDir(), "volley").getPath();
        File download = new File(getFilesDir(), "download");
        // Creates the folder on the first start; on later starts it already exists.
        download.mkdirs();
        downloadDir = download.getPath();
        // One request queue and one cache for the whole app; every get goes through the override
        // below.
        imageLoader = new ImageLoader(Volley.newRequestQueue(this), ImageCache.getInstance()) {
            @Override
            public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
                // Checked on every request, so a change of network affects the next image straight
                // away.
                if (!isMobileDataBlocked()) {
                    return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
                }
                // No image is fetched: the view keeps its default image, and with no URL in the answer it asks again later.
                ImageContainer none = new ImageContainer(null, null, null, null);
                // Answers synchronously, inside the same get call, with isImmediate set to true.
                listener.onResponse(none, true);
                return none;
            }
        };
        File share = new File(getCacheDir(), "share.png");
        // The icon that shares carry is written once; later starts find it in the cache.
        if (share.length() == 0) {
            try (FileOutputStream out = new FileOutputStream(share)) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                // decodeResource can return null; the file then stays empty and the next start
                // tries again.
                if (icon != null) {
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        shareImagePath = share.getPath();
    }

    /** Whether the settings' 移动网络下加载图片 switch is off while the device is on a mobile network. */
    private boolean isMobileDataBlocked() {
        // The cached flag is checked first, so the connectivity service is only asked when the
        // setting blocks mobile data.
        if (!ScreenUtils.mobileDataBlocked) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, nothing is blocked.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * All four accessors share the same loader, request queue and cache.
     */
    public ImageLoader getHeadImageLoader() {
        return imageLoader;
    }

    public ImageLoader getMenuImageLoader() {
        return imageLoader;
    }

    public ImageLoader getIconImageLoader() {
        return imageLoader;
    }
}
