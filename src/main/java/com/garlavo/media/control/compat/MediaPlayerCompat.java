/*
 * Sets a MediaPlayer data source, passing request headers when the SDK allows it. From API 14 the
 * public Context/Uri overload takes the headers. Below that, the String/Map setDataSource is
 * reached by reflection, and only the path is used when that method is absent, the map is null or
 * empty, or access is refused. The implementation is picked once at class load, and every call
 * goes through the static setDataSource.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MediaPlayerCompat {

    /**
     * Inlined constant values, so reading them does not touch newer MediaPlayer fields at run
     * time.
     */
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_IO = MediaPlayer.MEDIA_ERROR_IO;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_MALFORMED = MediaPlayer.MEDIA_ERROR_MALFORMED;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_UNSUPPORTED = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_TIMED_OUT = MediaPlayer.MEDIA_ERROR_TIMED_OUT;

    interface MediaPlayerCompatImpl {
        void setDataSource(MediaPlayer mediaPlayer, Context context, String path, Map<String,
                String> headers) throws NullPointerException, IllegalArgumentException,
                IllegalStateException, InvocationTargetException, SecurityException, IOException;
    }

    static class BaseMediaPlayerCompatImpl implements MediaPlayerCompatImpl{
        private final Method mSetDataSourceMethod;

        /**
         * The reflective lookup runs once per instance; any failure leaves the method null, which
         * later disables the header path.
         */
        BaseMediaPlayerCompatImpl() {
            Method method = null;
            try {
                method = MediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
            }catch (Exception e){
                //ignore.
            }
            mSetDataSourceMethod = method;
        }

        @Override
        public void setDataSource(MediaPlayer mediaPlayer, Context context, String path,
                                  Map<String, String> headers) throws NullPointerException,
                IllegalArgumentException, IllegalStateException, InvocationTargetException, SecurityException,
                IOException {
            // Example: a map with one header and a found method takes the reflective path; an
            // empty map or a missing method goes straight to setDataSource(path).
            boolean withHeaders = (headers != null && !headers.isEmpty() && mSetDataSourceMethod != null);
            if(withHeaders){
                // Holds the class lock while invoking, so reflective calls from all instances run
                // one at a time.
                synchronized (BaseMediaPlayerCompatImpl.class){
                    try {
                        // An InvocationTargetException or IllegalArgumentException from invoke
                        // propagates to the caller; only IllegalAccessException falls through to
                        // the header-less call below.
                        mSetDataSourceMethod.invoke(mediaPlayer, path, headers);
                        return;
                    } catch (IllegalAccessException e) {
                        //ignore
                    }
                }
            }
            mediaPlayer.setDataSource(path);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static class ICSMediaPlayerCompatImpl implements MediaPlayerCompatImpl {

        @Override
        public void setDataSource(MediaPlayer mediaPlayer, Context context, String path,
                                  Map<String, String> headers) throws NullPointerException,
                IllegalArgumentException, IllegalStateException, InvocationTargetException, SecurityException,
                IOException {
            // Unlike the base version, an empty but non-null map still takes this overload, and
            // path is parsed as a Uri first.
            if(headers != null) {
                mediaPlayer.setDataSource(context, Uri.parse(path), headers);
                return;
            }
            mediaPlayer.setDataSource(path);
        }
    }

    static MediaPlayerCompatImpl IMPL;

    static {
        final int SDK_INT = Build.VERSION.SDK_INT;
        // API 14 and up uses the public header overload.
        if (SDK_INT >= 14) {
            IMPL = new ICSMediaPlayerCompatImpl();
        } else {
            IMPL = new BaseMediaPlayerCompatImpl();
        }
    }

    private MediaPlayerCompat() {
    }

    public static void setDataSource(MediaPlayer mediaPlayer, Context context, String path, Map<String,
            String> headers) throws NullPointerException, IllegalArgumentException,
            IllegalStateException, InvocationTargetException, SecurityException, IOException {
        IMPL.setDataSource(mediaPlayer, context, path, headers);
    }

}
