/*
 * Works out whether the default display's natural (zero-rotation) orientation is portrait or
 * landscape, and maps sensor-proposed rotations to portrait and landscape values relative to it.
 * createInstance builds the single process-wide instance from the current rotation and display
 * size, and getInstance throws until that has happened. ScreenRotationObserver creates the
 * instance in its constructor and caches the natural orientation. It then forwards each mapped
 * rotation, except UNSPECIFIED, to the subclass's onScreenRotationChanged.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.garlavo.media.control.compat.DisplayCompat;

public final class ScreenRotationManager {

    private static final String TAG = "ScreenRotationManager";

    private static ScreenRotationManager sInstance;

    /**
     * Holds Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE and is fixed at
     * construction, so it is not recomputed if the display changes later.
     */
    private final int mNaturalOrientation;

    /**
     * Undoes the current rotation. For example, a display reporting ROTATION_90 with a 1200x1920
     * size is portrait now, so its natural orientation is landscape. At ROTATION_0 or ROTATION_180
     * the current orientation is already the natural one.
     */
    private ScreenRotationManager(final Context context) {
        final Display display = getWindowManager(context.getApplicationContext()).getDefaultDisplay();
        final int rotation = display.getRotation();
        final int orientation = getScreenOrientation(display);
        final int naturalOrientation;
        switch (rotation) {
            // a quarter turn away from the natural rotation swaps the orientation
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                naturalOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT
                        : Configuration.ORIENTATION_LANDSCAPE;
                break;
            default:
                naturalOrientation = orientation;
                break;
        }
        this.mNaturalOrientation = naturalOrientation;
        Log.d(ScreenRotationManager.TAG,
                new StringBuilder().append("natural orientation: ")
                        .append((isNaturalLandscape() ? "land" : "prot"))
                        .append(", rotation: ")
                        .append(rotation)
                        .append(", orientation: ")
                        .append((orientation == Configuration.ORIENTATION_LANDSCAPE ? "land" : "port"))
                        .toString()
        );
    }

    /**
     * Only the first call builds the instance; later calls are ignored, even with another context.
     */
    public static void createInstance(Context context) {
        if (ScreenRotationManager.sInstance == null) {
            ScreenRotationManager.sInstance = new ScreenRotationManager(context);
        }
    }

    public static ScreenRotationManager getInstance() {
        if (ScreenRotationManager.sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return ScreenRotationManager.sInstance;
    }

    public static WindowManager getWindowManager(final Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public int getNaturalOrientation() {
        return this.mNaturalOrientation;
    }

    public boolean isNaturalLandscape() {
        return this.mNaturalOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A square display (x == y) counts as portrait, so only a strictly wider display is landscape.
     */
    private static final int getScreenOrientation(final Display display) {
        final Point point = DisplayCompat.getSize(display, new Point());
        return point.x <= point.y ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    public static abstract class ScreenRotationObserver extends WindowOrientationListener {

        public final static int UNSPECIFIED = -1;
        public final static int PORTRAIT = 1;
        public final static int PORTRAIT_REVERSED = 2;
        public final static int LANDSCAPE = 3;
        public final static int LANDSCAPE_REVERSED = 4;

        private final boolean mNaturalLandscape;

        public ScreenRotationObserver(Context context) {
            this(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public ScreenRotationObserver(Context context, int rate) {
            super(context, rate);
            // The first observer created fixes the natural orientation that every later observer
            // reads.
            ScreenRotationManager.createInstance(context);
            mNaturalLandscape = ScreenRotationManager.getInstance().isNaturalLandscape();
        }

        @Override
        public void onProposedRotationChanged(final int rotation) {
            // Proposed rotations other than the four Surface constants map to UNSPECIFIED and
            // produce no callback.
            final int screenRotation = generateRotation(rotation, this.mNaturalLandscape);
            if (screenRotation != ScreenRotationObserver.UNSPECIFIED) {
                onScreenRotationChanged(screenRotation);
            }
        }

        public abstract void onScreenRotationChanged(final int screenRotation);

        /**
         * On a natural-portrait device, ROTATION_0 gives PORTRAIT, 90 and 270 give LANDSCAPE, and
         * 180 gives PORTRAIT_REVERSED. On a natural-landscape device, 0 gives LANDSCAPE, 90 and
         * 270 give PORTRAIT, and 180 gives LANDSCAPE_REVERSED.
         */
        private static int generateRotation(final int rotation, final boolean naturalLandscape) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return naturalLandscape ? ScreenRotationObserver.LANDSCAPE : ScreenRotationObserver.PORTRAIT;
                case Surface.ROTATION_90:
                    return naturalLandscape ? ScreenRotationObserver.PORTRAIT : ScreenRotationObserver.LANDSCAPE;
                case Surface.ROTATION_180:
                    return naturalLandscape ? ScreenRotationObserver.LANDSCAPE_REVERSED : ScreenRotationObserver.PORTRAIT_REVERSED;
                case Surface.ROTATION_270:
                    return naturalLandscape ? ScreenRotationObserver.PORTRAIT : ScreenRotationObserver.LANDSCAPE;
            }
            return ScreenRotationObserver.UNSPECIFIED;
        }
    }
}
