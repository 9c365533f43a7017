/*
 * Reports whether the screen is on, and optionally also unlocked, and delivers screen on/off
 * changes to subclasses of ScreenStateReceiver. The singleton holds the application context
 * together with the power and keyguard services. createInstance must run before getInstance, and
 * before any broadcast reaches a receiver, because onReceive consults the instance for its lock
 * check.
 */
package com.garlavo.media.control.assist;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public final class ScreenStateManager {

    private static ScreenStateManager sInstance;

    private final PowerManager mPowerManager;
    private final KeyguardManager mKeyguardManager;
    private final Context mApplicationContext;

    private ScreenStateManager(final Context context) {
        this.mApplicationContext = context.getApplicationContext();
        this.mPowerManager = (PowerManager) this.mApplicationContext.getSystemService(Context.POWER_SERVICE);
        this.mKeyguardManager = (KeyguardManager) this.mApplicationContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static void createInstance(Context context) {
        if (ScreenStateManager.sInstance == null) {
            ScreenStateManager.sInstance = new ScreenStateManager(context);
        }
    }

    public static ScreenStateManager getInstance() {
        if (ScreenStateManager.sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return ScreenStateManager.sInstance;
    }

    /**
     * Registers on the application context with the user-present, screen-on and screen-off filter,
     * so the registration is not tied to an Activity and has to be undone with
     * unregisterScreenStateReceiver.
     */
    public void registerScreenStateReceiver(final ScreenStateReceiver receiver) {
        final IntentFilter intentFilter = ScreenStateReceiver.generateIntentFilter();
        this.mApplicationContext.registerReceiver(receiver, intentFilter);
    }

    public void unregisterScreenStateReceiver(final ScreenStateReceiver receiver) {
        this.mApplicationContext.unregisterReceiver(receiver);
    }

    /**
     * Without strictly, only the power state counts. With strictly, the screen must also be
     * outside keyguard restricted input mode. A missing PowerManager reads as off.
     */
    public boolean isScreenOn(final boolean strictly) {
        boolean isScreenOn = mPowerManager != null && mPowerManager.isScreenOn();
        return strictly ? isScreenOn && checkScreenOnStrictly() : isScreenOn;
    }

    /**
     * A missing KeyguardManager is treated as unlocked, so only a reported lock makes this false.
     */
    boolean checkScreenOnStrictly() {
        return mKeyguardManager == null || !this.mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    public static abstract class ScreenStateReceiver extends BroadcastReceiver {

        public static IntentFilter generateIntentFilter() {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            return intentFilter;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // While the keyguard is up, screen-on is not reported; the on event then comes
                // from ACTION_USER_PRESENT after unlocking. Screen-off is reported
                // unconditionally.
                if (ScreenStateManager.getInstance().checkScreenOnStrictly()) {
                    onScreenStateChanged(true);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenStateChanged(false);
            }
        }

        public abstract void onScreenStateChanged(final boolean screenOn);

    }
}
