/*
 * Wraps one private SharedPreferences file as a process-wide singleton with typed getters and
 * setters. Getters fall back to "" for strings, false for booleans and -1 for ints, so a missing
 * key can't be told apart from one holding those values.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项操作
 * 
 */
public class PreferenceUtils {
    private static final String PREFERENCE_NAME = "digitl_city";
    private static SharedPreferences preferences = null;

    private static PreferenceUtils instance = null;

    private PreferenceUtils() {
    }

    /**
     * The file is opened from the first context passed; later contexts are ignored.
     */
    public static synchronized PreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtils();
            preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, one write per put.
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
