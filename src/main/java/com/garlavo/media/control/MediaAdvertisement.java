/*
 * Sets the contract between a media controller and an advertisement. The controller reports the
 * main media's lifecycle (open, prepared with a duration, release) and drives resume and pause.
 * The advertisement reports its own start, prepared and stop through the single registered
 * Callback. The count, duration, index and position getters let a controller show progress over a
 * series of advertisements.
 */
package com.garlavo.media.control;

/**
 * <p>
 * An advertisement played around the media of a {@link MediaControl}. A View implementing it may be
 * added to a {@link VideoView}.
 * </p>
 */
public interface MediaAdvertisement {

    /**
     * Sets the callback that gets the start, prepared and stop events of this advertisement.
     */
    void registerCallback(Callback callback);

    void unregisterCallback();

    /**
     * The media is opened; the request is null when the advertisement is opened alone.
     */
    void onMediaOpen(MediaRequest request);

    /**
     * The media is prepared; the duration is -1 for live media.
     */
    void onMediaPrepared(MediaRequest request, long duration);

    void onMediaRelease();

    void resumeAdvertisement();

    void pauseAdvertisement();

    /**
     * @return The count of the advertisements.
     */
    int getCount();

    /**
     * @return The duration of the advertisement at the index in milliseconds.
     */
    long getDuration(int index);

    int getCurrentIndex();

    /**
     * @return The position in the current advertisement in milliseconds.
     */
    long getCurrentPosition();

    interface Callback {

        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);
    }
}
