/*
 * Fills a Point with a display's size, using getWidth and getHeight below API 13 and
 * Display.getSize from 13, with the implementation picked once when the class loads.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class DisplayCompat {

    interface DisplayCompatImpl {
        void getSize(Display display, Point out);
    }

    static class BaseDisplayCompatImpl implements DisplayCompatImpl {
        @SuppressWarnings("deprecation")
        @Override
        public void getSize(Display display, Point out) {
            out.x = display.getWidth();
            out.y = display.getHeight();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    static class HCMR2DisplayCompatImpl implements DisplayCompatImpl {

        @Override
        public void getSize(Display display, Point out) {
            display.getSize(out);
        }
    }

    static DisplayCompatImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 13) {
            IMPL = new HCMR2DisplayCompatImpl();
        } else {
            IMPL = new BaseDisplayCompatImpl();
        }
    }

    private DisplayCompat() {
    }

    /**
     * Writes into and returns the caller's Point rather than allocating one, so out must be
     * non-null and the call can be used inline, e.g. getSize(d, new Point()).x.
     */
    public static Point getSize(Display display, Point out) {
        IMPL.getSize(display, out);
        return out;
    }

}
