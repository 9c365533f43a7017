/*
 * Wraps AudioManager for the music stream behind a lazily created singleton, giving volume as
 * whole steps or as a 0..1 fraction of the stream maximum. createInstance must run before
 * getInstance, which otherwise throws. The relative and percent setters all funnel into setVolume,
 * which clamps to 0..max.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.media.AudioManager;

public final class MediaVolumeManager {

    private final static int STREAM_TYPE = AudioManager.STREAM_MUSIC;

    private static MediaVolumeManager sInstance;

    public static void createInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new MediaVolumeManager(context);
        }
    }

    public static MediaVolumeManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    private final AudioManager mAudioManager;

    private MediaVolumeManager(final Context context) {
        // Uses the application context, so the singleton does not keep the caller's context.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolume() {
        return mAudioManager.getStreamVolume(STREAM_TYPE);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(STREAM_TYPE);
    }

    public float getVolumePercent() {
        return getVolume() / (float) getMaxVolume();
    }

    public void setVolume(final int volume, final boolean showUI) {
        final int volumeTruncated = Math.max(Math.min(volume, getMaxVolume()), 0);
        mAudioManager.setStreamVolume(STREAM_TYPE, volumeTruncated, generateFlags(showUI));
    }

    public void setVolumePercent(final float volumePercent, final boolean showUI) {
        final float percentTruncated = Math.max(Math.min(volumePercent, 1.f), 0.f);
        // 增强灵敏度
        final float adjustment = percentTruncated < 0.1 ? 0.85f : 0.f;
        setVolume((int) (adjustment + percentTruncated * getMaxVolume()), showUI);
    }

    public void addVolume(final int offset, final boolean showUI) {
        setVolume(getVolume() + offset, showUI);
    }

    public void addVolumePercent(final float offsetPercent, final boolean showUI) {
        setVolumePercent(getVolumePercent() + offsetPercent, showUI);
    }

    public void showUI() {
        // Setting the current value again with the show-UI flag brings up the system volume panel
        // without changing the level.
        setVolume(getVolume(), true);
    }

    private static int generateFlags(final boolean showUI) {
        int flags = 0;
        if (showUI) {
            flags |= AudioManager.FLAG_SHOW_UI;
        }
        return flags;
    }
}
