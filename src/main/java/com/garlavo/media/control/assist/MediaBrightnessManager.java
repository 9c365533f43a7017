/*
 * Keeps one app-wide screen brightness value in 0..1 and applies it either to the Activity window
 * or, with system brightness on, to the system SCREEN_BRIGHTNESS setting. createInstance builds
 * the instance once, and later calls only rerun initialize. initialize restores a value saved in
 * the package's SharedPreferences when user changes are kept, or otherwise reads the system level.
 * setBrightness clamps the value, applies it and optionally saves it.
 */
package com.garlavo.media.control.assist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class MediaBrightnessManager {

    private static MediaBrightnessManager sMediaBrightnessManager;

    private final static String KEY_KEEP_CHANGE_BRIGHTNESS = "com.garlavo.media.control.assist.media_brightness_manager.key";
    /**
     * Lower bound used when protection is on, so a requested 0.05 is written out as 0.1.
     */
    private static float BRIGHTNESS_PROTECT_PERCENT = 0.1f;

    public static void createInstance(final Context context, final boolean keepUserChangeBrightness) {
        // The public path always passes false for system brightness, so brightness goes to the
        // window and context must then be an Activity.
        createInstance(context, false, keepUserChangeBrightness);
    }

    private static void createInstance(final Context context, final boolean supportSystemBrightness, final boolean keepUserChangeBrightness) {
        if (sMediaBrightnessManager == null) {
            sMediaBrightnessManager = new MediaBrightnessManager(context, supportSystemBrightness, keepUserChangeBrightness, true);
        } else {
            sMediaBrightnessManager.initialize(context);
        }
    }

    public static MediaBrightnessManager getInstance() {
        return sMediaBrightnessManager;
    }

    private boolean mSupportSystemBrightness;
    private boolean mKeepUserChangeBrightness;
    private boolean mProtectBrightness;
    private SharedPreferences mSharedPreferences;
    private float mCurrentBrightness;

    private MediaBrightnessManager(final Context context, final boolean supportSystemBrightness, final boolean keepUserChangeBrightness, final boolean protect) {
        mProtectBrightness = protect;
        mSupportSystemBrightness = supportSystemBrightness;
        mKeepUserChangeBrightness = keepUserChangeBrightness;
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        initialize(context);
    }

    private void initialize(final Context context) {
        // -1 marks that no value is known yet; below it is replaced by the saved value or by the
        // current system level.
        mCurrentBrightness = -1;
        final float savedBrightness = mSharedPreferences.getFloat(KEY_KEEP_CHANGE_BRIGHTNESS, -1.f);

        if (savedBrightness >= 0 && mKeepUserChangeBrightness) {
            mCurrentBrightness = savedBrightness;
        }

        if (mSupportSystemBrightness) {
            if (mCurrentBrightness != -1) {
                setSystemBrightness(context, mCurrentBrightness);//如果本地记录不为-1 则将亮度设置为本地记录值
            } else {
                mCurrentBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;//否则 读取系统亮度值
            }
        }
        else {
           if(mCurrentBrightness != -1) {
               // Reapplying goes through setBrightness, which casts context to Activity and, when
               // changes are kept, saves the value again.
               setBrightness(context, mCurrentBrightness);
           } else {
               mCurrentBrightness = getSystemBrightness(context);
           }
        }
    }

    public float getBrightnessPercent() {
        return mCurrentBrightness;
    }

    public void setBrightness(final Context context,final float brightnessPercent) {
        // Clamped before any use, so 1.4 becomes 1.0 and -0.2 becomes 0.0. The field and the saved
        // value hold this clamped value, not the protected one.
        mCurrentBrightness = Math.min(Math.max(brightnessPercent, 0.0f), 1.0f);

        if (mSupportSystemBrightness) {
            setSystemBrightness(context, mCurrentBrightness);
        } else {
            final Activity activity = (Activity) context;
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = parseBrightness(mCurrentBrightness);
            window.setAttributes(lp);
        }

        if (mKeepUserChangeBrightness) {
            putBrightnessToSharedPreferences(mSharedPreferences, mCurrentBrightness);
        }
    }

    private static float getSystemBrightness(final Context context) {
        int systemBrightness = Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                255);
        // The setting is an int out of 255, with 255 used when it is missing; a stored 128 gives
        // about 0.502.
        return systemBrightness / 255.0f;
    }

    private void setSystemBrightness(final Context context,final float percent) {
        float brightness = parseBrightness(percent);
        ContentResolver resolver = context.getContentResolver();
        // Converted back to 0..255 by truncation, so 0.5 writes 127.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, (int) (brightness * 255));
    }

    private void putBrightnessToSharedPreferences(final SharedPreferences psp,final float bright) {
        // apply() commits the edit in the background without blocking the caller.
        psp.edit().putFloat (KEY_KEEP_CHANGE_BRIGHTNESS, bright).apply();
    }

    private float parseBrightness(final float percent) {
        return mProtectBrightness ? Math.max(percent, BRIGHTNESS_PROTECT_PERCENT) : percent;
    }
}
