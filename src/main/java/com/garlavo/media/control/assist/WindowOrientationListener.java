/*
 * Wraps an OrientationEventListener and turns its degree readings into a rotation. It remembers
 * the last proposal so that only changes reach the subclass, and enable clears that memory so the
 * current rotation is proposed anew.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Proposes the screen rotation (Surface.ROTATION_*) that suits how the device is held, from the
 * orientation sensor. A rotation is proposed once when it changes, and again after enable().
 */
public abstract class WindowOrientationListener {

    // An angle must be this close to a quarter's centre to select it, so holding the device near
    // 45 degrees doesn't flip the rotation back and forth.
    private static final int HYSTERESIS_DEGREES = 35;

    private final OrientationEventListener mListener;
    private int mProposedRotation = -1;

    public WindowOrientationListener(Context context, int rate) {
        mListener = new OrientationEventListener(context, rate) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounds to the nearest quarter, with 315 and above wrapping to 0; for example 100
                // degrees gives quarter 1, and 330 gives 375 / 90 = 4, then 4 % 4 = 0.
                int quarter = ((degrees + 45) / 90) % 4;
                int distance = Math.abs(degrees - quarter * 90);
                // The distance is taken the short way round, so 350 degrees is 10 from quarter 0,
                // not 350. At 50 degrees the reading is 40 from quarter 1 (90), so it is ignored
                // and the previous rotation stays.
                if (Math.min(distance, 360 - distance) > HYSTERESIS_DEGREES) {
                    return;
                }
                // The device turned clockwise by n quarters needs the screen turned back by n (ROTATION_n == n).
                int rotation = (4 - quarter) % 4;
                if (rotation != mProposedRotation) {
                    mProposedRotation = rotation;
                    onProposedRotationChanged(rotation);
                }
            }
        };
    }

    public void enable() {
        mProposedRotation = -1;
        mListener.enable();
    }

    public void disable() {
        mListener.disable();
    }

    /**
     * @param rotation One of Surface.ROTATION_0, ROTATION_90, ROTATION_180 or ROTATION_270.
     */
    public abstract void onProposedRotationChanged(int rotation);
}
