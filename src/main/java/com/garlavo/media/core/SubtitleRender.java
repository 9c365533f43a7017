/*
 * Callback contract a subtitle drawer implements: video size updates, one call per bitmap sample
 * carrying its stream, box and bytes, and a reset.
 */
package com.garlavo.media.core;

/**
 * Receives the bitmap subtitle samples of the media.
 */
public interface SubtitleRender {

    void videoSizeChanged(int width, int height);

    void postSample(int streamNumber, int height, int width, int top, int left, byte[] data, int length);

    void reset();
}
