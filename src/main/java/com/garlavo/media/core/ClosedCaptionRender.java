/*
 * A media source pushes timed caption text with postSample, advances the render with
 * updatePosition and clears it with reset.
 */
package com.garlavo.media.core;

/**
 * Receives the closed caption (CEA-608) text samples of the media and the playback position that
 * decides which of them is shown.
 */
public interface ClosedCaptionRender {

    void postSample(long dts, String text);

    void updatePosition(long position);

    void reset();
}
