/*
 * Declares what a backend must offer for UniformPlayer to drive it. This covers a display surface,
 * asynchronous preparation, the start, pause, seek, stop and release commands, and volume.
 * Playback state is read back through the is-queries, including liveness and whether seeking or
 * pre-seeking is allowed, and through the video size, duration, position and extend-flag getters.
 * Listeners registered through the setters report readiness, size changes, completion, buffering
 * percent and status, finished seeks, and errors with a category, code and message.
 */
package com.garlavo.media.core;

import android.view.SurfaceHolder;

/**
 * A player backend driven from outside the library (e.g. remote playback); UniformPlayer forwards
 * every call to it when the player type is Extended.
 */
public interface AbstractPlayer {

    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    interface OnBufferingStatusListener {
        void onBufferingStatus(AbstractPlayer player, boolean status);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    interface OnErrorListener {
        void onError(AbstractPlayer player, int errorCategory, int errorCode, String message);
    }

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long milliseconds);

    void setVolume(float left, float right);

    int getVideoWidth();

    int getVideoHeight();

    boolean isLive();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    boolean isBuffering();

    boolean canSeek();

    boolean canPreSeek();

    int getExtendFlags();

    long getDuration();

    long getCurrentPosition();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingStatusListener(OnBufferingStatusListener listener);

    void setOnSeekCompletedListener(OnSeekCompletedListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
