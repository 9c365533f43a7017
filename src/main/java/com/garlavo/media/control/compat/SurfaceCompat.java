/*
 * Answers surface setup questions by SDK level through an implementation picked when the class
 * loads: whether a surface is reusable, whether a SurfaceHolder type must be set, and which pixel
 * format the default display uses. It also sets that holder type. Below API 11 the holder type is
 * applied, while from 11 it is neither needed nor set.
 */
package com.garlavo.media.control.compat;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class SurfaceCompat {
    /**
     * Plain int codes defined here; only SURFACE_TYPE_PUSH_BUFFERS maps to a platform value.
     */
    public static final int SURFACE_TYPE_NORMAL = 0;
    public static final int SURFACE_TYPE_HARDWARE = 1;
    public static final int SURFACE_TYPE_GPU = 2;

    @SuppressWarnings("deprecation")
    public static final int SURFACE_TYPE_PUSH_BUFFERS = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;

    interface SurfaceCompatImpl {
        boolean isReusable();
        boolean isNeedSurfaceType();
        int getPixelFormat(Context context);
        void setSurfaceType(SurfaceHolder surfaceHolder, int type);
    }

    static class BaseSurfaceCompatImpl implements SurfaceCompatImpl {

        @Override
        public boolean isReusable() {
            return true;
        }

        @Override
        public boolean isNeedSurfaceType() {
            return true;
        }

        @Override
        public int getPixelFormat(Context context) {
            // Casts the window service to WindowManager and reads the default display's pixel
            // format; context must be non-null.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return windowManager.getDefaultDisplay().getPixelFormat();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setSurfaceType(SurfaceHolder surfaceHolder, int type) {
            surfaceHolder.setType(type);
        }
    }

    /**
     * Shares the pixel-format lookup and reusable answer of the base, but reports no surface type
     * needed and ignores setSurfaceType calls.
     */
    static class HCSurfaceCompatImpl extends BaseSurfaceCompatImpl {

        @Override
        public boolean isNeedSurfaceType() {
            return false;
        }

        @Override
        public void setSurfaceType(SurfaceHolder surfaceHolder, int type) {
            //Do nothing.
        }
    }

    static class JB2SurfaceCompatImpl extends HCSurfaceCompatImpl {

        /**
         * API 18 and up keeps every other HC answer and returns true here.
         */
        @Override
        public boolean isReusable() {
            return true;
        }
    }

    static SurfaceCompatImpl IMPL;

    static {
        // Checked from the highest level down.
        if (Build.VERSION.SDK_INT >= 18) {
            IMPL = new JB2SurfaceCompatImpl();
        } else if(Build.VERSION.SDK_INT >= 11) {
            IMPL = new HCSurfaceCompatImpl();
        } else {
            IMPL = new BaseSurfaceCompatImpl();
        }
    }

    private SurfaceCompat() {
    }

    public static boolean isReusable() {
        return IMPL.isReusable();
    }

    public static boolean isNeedSurfaceType() {
        return IMPL.isNeedSurfaceType();
    }

    public static int getPixelFormat(Context context) {
        return IMPL.getPixelFormat(context);
    }

    public static void setSurfaceType(SurfaceHolder surfaceHolder, int type) {
        IMPL.setSurfaceType(surfaceHolder, type);
    }
}
