/*
 * Exposes view layer-type and layer-paint calls through one implementation chosen by SDK level
 * when the class loads. The static methods forward to IMPL. Below API 11 they report no layer and
 * change nothing, and from 11 they call the View layer APIs. From 17 setLayerPaint uses the
 * platform method instead of re-applying the layer type.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

@SuppressWarnings("unused")
public class CommonCompat {

    /**
     * These compile-time constants are inlined by javac, so using them does not read View fields
     * at run time on older SDKs.
     */
    @SuppressLint("InlinedApi")
    public static final int LAYER_TYPE_NONE = View.LAYER_TYPE_NONE;
    @SuppressLint("InlinedApi")
    public static final int LAYER_TYPE_SOFTWARE = View.LAYER_TYPE_SOFTWARE;
    @SuppressLint("InlinedApi")
    public static final int LAYER_TYPE_HARDWARE = View.LAYER_TYPE_HARDWARE;

    interface CommonCompatImpl {
        int getLayerType(View view);
        void setLayerType(View view, int layoutType, Paint paint);
        void setLayerPaint(View view, Paint paint);
    }

    static class BaseCommonCompatImpl implements CommonCompatImpl {

        @Override
        public int getLayerType(View view) {
            return LAYER_TYPE_NONE;
        }

        @Override
        public void setLayerType(View view, int layoutType, Paint paint) {
            //Do nothing.
        }

        @Override
        public void setLayerPaint(View view, Paint paint) {
            //Do nothing.
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class HCCommonCompatImpl implements CommonCompatImpl {

        @Override
        public int getLayerType(View view) {
            return view.getLayerType();
        }

        @Override
        public void setLayerType(View view, int layoutType, Paint paint) {
            view.setLayerType(layoutType, paint);
        }

        @Override
        public void setLayerPaint(View view, Paint paint) {
            // Re-applies the current layer type with the new paint, then invalidates so the view
            // redraws with it.
            int layerType = getLayerType(view);
            setLayerType(view, layerType, paint);
            view.invalidate();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class JBMR1ViewCompatImpl extends HCCommonCompatImpl {

        @Override
        public void setLayerPaint(View view, Paint paint) {
            // API 17 can change the layer paint directly without resetting the layer type.
            view.setLayerPaint(paint);
        }
    }

    static CommonCompatImpl IMPL;

    static {
        final int SDK_INT = Build.VERSION.SDK_INT;
        // Thresholds are checked from the highest SDK down, so a level of 17 or more picks the
        // subclass that also keeps the API 11 methods.
        if (SDK_INT >= 17) {
            IMPL = new JBMR1ViewCompatImpl();
        } else if (SDK_INT >= 11) {
            IMPL = new HCCommonCompatImpl();
        } else {
            IMPL = new BaseCommonCompatImpl();
        }
    }

    private CommonCompat() {
    }

    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    public static void setLayerType(View view, int layoutType, Paint paint) {
        IMPL.setLayerType(view, layoutType, paint);
    }

    public static void setLayerPaint(View view, Paint paint) {
        IMPL.setLayerPaint(view, paint);
    }
}
