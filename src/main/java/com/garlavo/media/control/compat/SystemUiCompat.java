/*
 * Wraps system UI visibility calls behind an implementation picked at class load. From API 16 it
 * calls the View methods and tolerates a null view. Below 16 it reports unsupported, returns the
 * visible flag for every read and ignores setters. Static helpers build show and hide flag sets
 * from two booleans and test a visibility value for hiding bits, and the SYSTEM_UI_* presets are
 * precomputed from them.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@SuppressWarnings("unused")
public class SystemUiCompat {
    /**
     * Compile-time constants inlined by javac, so these names work on older SDKs without reading
     * View fields at run time.
     */
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_VISIBLE = View.SYSTEM_UI_FLAG_VISIBLE;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LOW_PROFILE = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    @SuppressLint("InlinedApi")
    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * Presets from the generators: SHOW is 0, HIDE is IMMERSIVE alone, SHOW_FULL_SCREEN is
     * LAYOUT_FULLSCREEN | LAYOUT_HIDE_NAVIGATION, and HIDE_FULL_SCREEN adds IMMERSIVE, FULLSCREEN
     * and HIDE_NAVIGATION to that.
     */
    public static final int SYSTEM_UI_SHOW = generateShowFlags(false);
    public static final int SYSTEM_UI_HIDE = generateHideFlags(false);
    public static final int SYSTEM_UI_SHOW_FULL_SCREEN = generateShowFlags(true);
    public static final int SYSTEM_UI_HIDE_FULL_SCREEN = generateHideFlags(true);

    /**
     * Receives the raw visibility bits forwarded from the platform listener on API 16 and up.
     */
    public static interface OnSystemUiVisibilityChangeListenerCompat {
        public void onSystemUiVisibilityChange(int visibility);
    }

    interface SystemUiCompatImpl {
        boolean isSystemUiSupported();
        int getSystemUiVisibility(View view);
        void setFitsSystemWindows(View view, boolean fitsSystemWindows);
        void setSystemUiVisibility(View view, int visibility);
        void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat l);
    }

    /**
     * Below API 16, reads report SYSTEM_UI_FLAG_VISIBLE and every setter, including listener
     * registration, does nothing.
     */
    static class BaseSystemUiCompatImpl implements SystemUiCompatImpl {

        @Override
        public boolean isSystemUiSupported() {
            return false;
        }

        @Override
        public int getSystemUiVisibility(View view) {
            return SYSTEM_UI_FLAG_VISIBLE;
        }

        @Override
        public void setFitsSystemWindows(View view, boolean fitsSystemWindows) {
            //Do nothing.
        }

        @Override
        public void setSystemUiVisibility(View view, int visibility) {
            //Do nothing.
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(View view, final OnSystemUiVisibilityChangeListenerCompat l) {
            //Do nothing.
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class JBSystemUiCompatImpl implements SystemUiCompatImpl {

        @Override
        public boolean isSystemUiSupported() {
            return true;
        }

        @Override
        public int getSystemUiVisibility(View view) {
            // A null view reads as visible instead of throwing; the setters below likewise skip a
            // null view.
            if (view != null) {
                return view.getSystemUiVisibility();
            }
            return SYSTEM_UI_FLAG_VISIBLE;
        }

        @Override
        public void setFitsSystemWindows(View view, boolean fitsSystemWindows) {
            if (view != null) {
                view.setFitsSystemWindows(fitsSystemWindows);
            }
        }

        @Override
        public void setSystemUiVisibility(View view, int visibility) {
            if (view != null) {
                view.setSystemUiVisibility(visibility);
            }
        }

        @Override
        public void setOnSystemUiVisibilityChangeListener(final View view, final OnSystemUiVisibilityChangeListenerCompat l) {
            if (view != null) {
                // Always installs a wrapper, even for a null l; that wrapper then drops callbacks,
                // and it replaces any listener set on the view before.
                view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if (l != null) {
                            l.onSystemUiVisibilityChange(visibility);
                        }
                    }
                });
            }
        }
    }

    static SystemUiCompatImpl IMPL;

    static {
        // API 16 and up picks the View-backed implementation.
        if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new JBSystemUiCompatImpl();
        } else {
            IMPL = new BaseSystemUiCompatImpl();
        }
    }

    public static boolean isSystemUiSupported() {
        return IMPL.isSystemUiSupported();
    }

    public static int getSystemUiVisibility(View view) {
        return IMPL.getSystemUiVisibility(view);
    }

    public static void setFitsSystemWindows(View view, boolean fitsSystemWindows) {
        IMPL.setFitsSystemWindows(view, fitsSystemWindows);
    }

    public static void setSystemUiVisibility(View view, int visibility) {
        IMPL.setSystemUiVisibility(view, visibility);
    }

    /**
     * Forwards system UI visibility changes of the view to the listener.
     *
     * @param view                        On the view.
     * @param onSystemUiVisibilityChangeListenerCompat Listener for changes.
     */
    public static void setOnSystemUiVisibilityChangeListener(View view, OnSystemUiVisibilityChangeListenerCompat onSystemUiVisibilityChangeListenerCompat) {
        IMPL.setOnSystemUiVisibilityChangeListener(view, onSystemUiVisibilityChangeListenerCompat);
    }

    /**
     * True when none of the hide-navigation, fullscreen or low-profile bits is set; layout and
     * immersive bits are ignored. Example: IMMERSIVE alone gives true, IMMERSIVE | FULLSCREEN
     * gives false.
     */
    public static boolean isSystemUIShown(int visibility) {
        return (visibility & (SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LOW_PROFILE)) == 0;
    }

    public static int generateShowFlags(boolean fullScreen) {
        // Uses one flag for both choices, so true yields LAYOUT_FULLSCREEN |
        // LAYOUT_HIDE_NAVIGATION and false yields 0.
        return generateShowFlags(fullScreen, fullScreen);
    }

    public static int generateShowFlags(boolean fullScreen, boolean layoutHideNavigation) {
        // Only LAYOUT_* flags are ever set, so no hiding bit is produced; e.g. (false, true) gives
        // LAYOUT_HIDE_NAVIGATION alone, which isSystemUIShown still reports as shown.
        int flag = fullScreen ? SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
        if (layoutHideNavigation) {
            flag |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flag;
    }

    public static int generateHideFlags(boolean fullScreen) {
        // Uses one flag for both choices, giving IMMERSIVE alone for false and all five hide and
        // layout bits for true.
        return generateHideFlags(fullScreen, fullScreen);
    }

    public static int generateHideFlags(boolean fullScreen, boolean hideNavigation) {
        // IMMERSIVE is always included; e.g. (false, true) gives IMMERSIVE |
        // LAYOUT_HIDE_NAVIGATION | HIDE_NAVIGATION, which isSystemUIShown reports as hidden.
        int flag = fullScreen
                ? SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_FULLSCREEN
                : SYSTEM_UI_FLAG_IMMERSIVE;
        if (hideNavigation) {
            flag |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        return flag;
    }

    private SystemUiCompat() {
    }

}
