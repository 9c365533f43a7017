package com.garlavo.media.control;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <p>
 * Represents a connection for the {@link MediaControl}.
 * </p>
 */
public interface MediaConnection {

    /**
     * Check whether or not this connection is enabled currently.
     *
     * @return True if enabled.
     */
    boolean isEnabled();

    /**
     * Create a new {@link RemoteControl}.
     *
     * @param control The {@link MediaControl}.
     * @param request The {@link MediaRequest}.
     * @return The newly created {@link RemoteControl}.
     */
    RemoteControl getRemoteControl(MediaControl control, MediaRequest request);

    /**
     * Adds the given {@link OnConnectionChangedListener} to get notified when the status
     * of current connection changed.
     *
     * @param listener The listener to add.
     */
    void addOnConnectionChangedListener(OnConnectionChangedListener listener);

    /**
     * Removed the given {@link OnConnectionChangedListener} and should not get notified when
     * status changed any more.
     *
     * @param listener The listener to remove.
     */
    void removeOnConnectionChangedListener(OnConnectionChangedListener listener);

    /**
     * A listener that get triggered when status of the given {@link MediaConnection} changed.
     */
    interface OnConnectionChangedListener {

        /**
         * The method that being called when the status of given {@link MediaConnection} changed.
         *
         * @param connection The given {@link MediaConnection}.
         */
        void onConnectionChanged(MediaConnection connection);

    }

    /**
     * Represents a remote control that encapsulates the control logic of underlying media player.
     */
    interface RemoteControl {

        /**
         * Check whether the video state is stopped.
         *
         * @return True if stopped.
         */
        boolean isStopped();

        /**
         * Check whether the video state is paused.
         *
         * @return True if paused.
         */
        boolean isPaused();

        /**
         * Check whether the video state is started.
         *
         * @return True if playing.
         */
        boolean isPlaying();

        /**
         * Check whether the video state is buffering.
         *
         * @return True if buffering.
         */
        boolean isBuffering();

        /**
         * Check whether the video stream is live or on demand.
         *
         * @return True if live.
         */
        boolean isLive();

        /**
         * Check whether the video stream can seek.
         *
         * @return True if seekable.
         */
        boolean canSeek();

        /**
         * Check whether the video stream can seek before playing.
         *
         * @return True if seekable.
         */
        boolean canPreSeek();

        /**
         * Get the current video player position as mills sec.
         *
         * @return The position.
         */
        long getCurrentPosition();

        /**
         * Get the duration of the video as mills sec.
         *
         * @return The duration.
         */
        long getDuration();

        /**
         * Get the video width of the current. Should only be called after the
         * {@link Callback#onVideoSizeChanged(RemoteControl, int, int)} callback called.
         *
         * @return The video width.
         */
        int getVideoWidth();

        /**
         * Get the video height of the current. Should only be called after the
         * {@link Callback#onVideoSizeChanged(RemoteControl, int, int)} callback called.
         *
         * @return The video height.
         */
        int getVideoHeight();

        /**
         * Get the extra features that supported by the current connection and remote control.
         *
         * @return The feature flags.
         */
        int getExtraFeatures();

        /**
         * Set the callback to this {@code RemoteControl} to receive event and status callback.
         *
         * @param callback The callback to set.
         */
        void setCallback(Callback callback);

        /**
         * Prepare the media player asynchronously.
         */
        void prepareAsync();

        /**
         * Start the lifecycle of this media player and playing a video.
         */
        void start();

        /**
         * Pause the current playback. Call {@link #start()} to start again.
         */
        void pause();

        /**
         * Stop this media player. No further steps can be done but {@link #release()}.
         */
        void stop();

        /**
         * Seek the position of current video.
         *
         * @param millSec The position as mills sec.
         */
        void seekTo(long millSec);

        /**
         * Set the volume of this {@code RemoteControl}.
         *
         * @param leftVolume  Left.
         * @param rightVolume Right.
         */
        void setVolume(float leftVolume, float rightVolume);

        /**
         * Release all resources include underlying media player, thread and others,
         * this remote control cannot used again.
         */
        void release();


        /**
         * Events a RemoteControl reports to its owner. RemoteControl documents getVideoWidth and
         * getVideoHeight as valid only after onVideoSizeChanged has fired.
         */
        interface Callback {

            /**
             * Triggered when the {@link RemoteControl} prepared.
             *
             * @param rc The given {@link RemoteControl} who trigger this.
             */
            void onPrepared(RemoteControl rc);

            /**
             * Triggered when the size of {@link RemoteControl} changed.
             *
             * @param rc     The given {@link RemoteControl} who triggered this.
             * @param width  The width of the video change to.
             * @param height The height of the video changed to.
             */
            void onVideoSizeChanged(RemoteControl rc, int width, int height);

            /**
             * Triggered when the playback of this {@link RemoteControl} completed.
             *
             * @param rc The given {@link RemoteControl} who triggered this.
             */
            void onCompletion(RemoteControl rc);

            /**
             * Triggered when the buffer loaded update.
             *
             * @param rc     The given {@link RemoteControl} who triggered this.
             * @param buffer The percent loaded into the buffer.
             */
            void onBufferingUpdate(RemoteControl rc, int buffer);

            /**
             * Triggered when the buffer status of playback changed.
             *
             * @param rc     The given {@link RemoteControl} who triggered this.
             * @param buffer Whether is buffering now.
             */
            void onBufferStateChanged(RemoteControl rc, boolean buffer);

            /**
             * Triggered when the seek completed by {@link RemoteControl#seekTo(long)}.
             *
             * @param rc The given {@link RemoteControl} who triggered this.
             */
            void onSeekCompleted(RemoteControl rc);

            /**
             * Triggered when any error occurs for connection or the {@link RemoteControl}.
             *
             * @param rc    The given {@link RemoteControl} who triggered this.
             * @param w     The error code.
             * @param e     The extra error code.
             * @param extra The info for the error.
             */
            void onError(RemoteControl rc, int w, int e, String extra);

            /**
             * Triggered when the underlying player has a status change to report.
             *
             * @param rc The given {@link RemoteControl} who triggered this.
             */
            void onStatusUpdated(RemoteControl rc);

        }

        /**
         * Callback with empty bodies, so a subclass overrides only the events it needs.
         */
        class SimpleCallback implements Callback {

            @Override
            public void onPrepared(RemoteControl rc) {

            }

            @Override
            public void onVideoSizeChanged(RemoteControl rc, int width, int height) {

            }

            @Override
            public void onCompletion(RemoteControl rc) {

            }

            @Override
            public void onBufferingUpdate(RemoteControl rc, int buffer) {

            }

            @Override
            public void onBufferStateChanged(RemoteControl rc, boolean buffer) {

            }

            @Override
            public void onSeekCompleted(RemoteControl rc) {

            }

            @Override
            public void onError(RemoteControl rc, int w, int e, String extra) {

            }

            @Override
            public void onStatusUpdated(RemoteControl rc) {

            }

        }

    }

    /**
     * The abstract and basic implementation of the {@link MediaConnection} interface, it add
     * support of enabled changing, changing listener and etc.
     *
     * @see #mEnabled
     */
    abstract class AbstractMediaConnection implements MediaConnection {

        private boolean mEnabled;

        private Set<OnConnectionChangedListener> mOnConnectionChangedListeners;

        public void setEnabled(boolean enabled) {
            // Listeners are notified only on a real change. Setting the current value again fires
            // nothing.
            if (mEnabled != enabled) {
                mEnabled = enabled;
                onConnectionChanged();
            }
        }

        /**
         * The method that called when the enable status changed to notify listener by invoking
         * {@link OnConnectionChangedListener#onConnectionChanged(MediaConnection)}.
         */
        protected void onConnectionChanged() {
            // The listener set is created lazily, so it stays null until the first listener is
            // added.
            if (mOnConnectionChangedListeners != null && !mOnConnectionChangedListeners.isEmpty()) {
                // Iterates over a snapshot, so a listener can add or remove listeners during the
                // callback without a ConcurrentModificationException.
                for (Object listener : mOnConnectionChangedListeners.toArray()) {
                    ((OnConnectionChangedListener) listener).onConnectionChanged(this);
                }
            }
        }

        /**
         * Returns the live set, not a copy, and it is null until the first listener is added.
         * Subclasses must check for null before using it.
         */
        protected Set<OnConnectionChangedListener> getOnConnectionChangedListeners() {
            return mOnConnectionChangedListeners;
        }

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        @Override
        public void addOnConnectionChangedListener(OnConnectionChangedListener listener) {
            // A null listener is ignored. The LinkedHashSet drops duplicates and calls listeners
            // in the order they were added.
            if (listener != null) {
                if (mOnConnectionChangedListeners == null) {
                    mOnConnectionChangedListeners = new LinkedHashSet<>();
                }
                mOnConnectionChangedListeners.add(listener);
            }
        }

        @Override
        public void removeOnConnectionChangedListener(OnConnectionChangedListener listener) {
            // Removing a listener that was never added, or removing one before any were added,
            // does nothing.
            if (listener != null && mOnConnectionChangedListeners != null) {
                mOnConnectionChangedListeners.remove(listener);
            }
        }

    }

    /**
     * Base remote control that forwards player events to the single Callback it holds. Each onX
     * helper does nothing while no callback is set.
     */
    abstract class AbstractRemoteControl implements RemoteControl {

        private Callback mCallback;

        protected void onPrepared() {
            // Reads the field into a local once, so the callback cannot become null between the
            // check and the call if setCallback(null) runs at the same moment.
            Callback callback = mCallback;
            if (callback != null) {
                callback.onPrepared(this);
            }
        }

        protected void onVideoSizeChanged(int width, int height) {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onVideoSizeChanged(this, width, height);
            }
        }

        protected void onCompletion() {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onCompletion(this);
            }
        }

        protected void onBufferingUpdate(int percent) {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onBufferingUpdate(this, percent);
            }
        }

        /**
         * Maps to Callback.onBufferStateChanged. The name differs from the callback method.
         */
        protected void onBufferingStatusChanged(boolean buffering) {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onBufferStateChanged(this, buffering);
            }
        }

        protected void onSeekCompleted() {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onSeekCompleted(this);
            }
        }

        /**
         * what and extra become the w and e codes of Callback.onError, and format is passed as its
         * extra text.
         */
        protected void onError(int what, int extra, String format) {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onError(this, what, extra, format);
            }
        }

        protected void onStatusUpdated() {
            Callback callback = mCallback;
            if (callback != null) {
                callback.onStatusUpdated(this);
            }
        }

        protected Callback getCallback() {
            return mCallback;
        }

        @Override
        public boolean isBuffering() {
            // Defaults: never reports buffering, always allows seeking, and does not allow seeking
            // before playback starts. Subclasses override these where the player differs.
            return false;
        }

        @Override
        public boolean canSeek() {
            return true;
        }

        @Override
        public boolean canPreSeek() {
            return false;
        }

        @Override
        public int getExtraFeatures() {
            // No extra feature flags are set by default.
            return 0;
        }

        @Override
        public void setCallback(Callback callback) {
            // Replaces any earlier callback, since only one is held. Passing null stops event
            // delivery.
            mCallback = callback;
        }

    }

}
