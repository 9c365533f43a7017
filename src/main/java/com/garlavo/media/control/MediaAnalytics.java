/*
 * Defines how analytics services plug into a player: each one creates a tracker for a
 * MediaControl, feeds it playback events, and destroys it at the end. WrappedMediaTracker forwards
 * every event to a replaceable inner tracker. SimpleMediaTracker is a do-nothing base that can
 * also poll the player for position updates. MergedMediaAnalytics fans out to several analytics at
 * once. It stores each analytics' tracker in a LinkedHashMap and returns one MergedMediaTracker
 * that iterates the map's values in insertion order. Because that tracker holds the map's live
 * values view, later add, remove and destroyTracker calls change which trackers receive events.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * This class define the analytics interface for media component
 * to events for kind of analytics service.
 */
public interface MediaAnalytics {

    /**
     * This method should create an tracker object to track the behaviors of the {@link MediaControl}.
     *
     * @param control the {@link MediaControl} to be track.
     * @return a {@link MediaTracker} instance.
     */
    MediaTracker createTracker(MediaControl control);

    /**
     * Inside this method should finish the tracking job of the given tracker.
     *
     * @param tracker the {@link MediaTracker} to destroy.
     */
    void destroyTracker(MediaTracker tracker);

    /**
     * <p>
     * This interface provides several events for player open, ready, progress, etc.
     */
    static interface MediaTracker {

        /**
         * Each event method takes at most one argument.
         */
        void trackOpen();

        void trackPreparing();

        void trackPrepared(long duration);

        void trackResume(boolean isUserAction);

        void trackPause(boolean isUserAction);

        void trackSeek(long position);

        void trackSeekCompleted();

        void trackCodecInformationReady(Map<String, String> codecInformation);

        void trackBitrateChanged(int bitRate);

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackOnBufferTime(long bufferTime);

        void trackCompletion();

        void trackError(boolean isRestartEnabled);

        void trackReset(boolean isTriggeredInternally);

        void trackRelease(boolean triggeredInternally);
    }

    /**
     * Forwards every event to mInnerTracker. While it is null, events are dropped silently, so
     * subclasses may set or swap it at any time.
     */
    class WrappedMediaTracker implements MediaTracker {

        /**
         * Protected so subclasses can assign it. Each call reads it once and forwards to whatever
         * tracker is current.
         */
        protected MediaTracker mInnerTracker;

        @Override
        public void trackOpen() {
            if (mInnerTracker != null) {
                mInnerTracker.trackOpen();
            }
        }

        @Override
        public void trackPreparing() {
            if (mInnerTracker != null) {
                mInnerTracker.trackPreparing();
            }
        }

        @Override
        public void trackPrepared(long duration) {
            if (mInnerTracker != null) {
                mInnerTracker.trackPrepared(duration);
            }
        }

        @Override
        public void trackResume(boolean userTriggered) {
            if (mInnerTracker != null) {
                mInnerTracker.trackResume(userTriggered);
            }
        }

        @Override
        public void trackPause(boolean userTriggered) {
            if (mInnerTracker != null) {
                mInnerTracker.trackPause(userTriggered);
            }
        }

        @Override
        public void trackSeek(long position) {
            if (mInnerTracker != null) {
                mInnerTracker.trackSeek(position);
            }
        }

        @Override
        public void trackSeekCompleted() {
            if (mInnerTracker != null) {
                mInnerTracker.trackSeekCompleted();
            }
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {
            if (mInnerTracker != null) {
                mInnerTracker.trackCodecInformationReady(codecInformation);
            }
        }

        @Override
        public void trackBitrateChanged(int bitRate) {
            if (mInnerTracker != null) {
                mInnerTracker.trackBitrateChanged(bitRate);
            }
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            if (mInnerTracker != null) {
                mInnerTracker.trackBitrateSwitched(bitrate);
            }
        }

        @Override
        public void trackOnBufferTime(long bufferTime) {
            if (mInnerTracker != null) {
                mInnerTracker.trackOnBufferTime(bufferTime);
            }
        }

        @Override
        public void trackCompletion() {
            if (mInnerTracker != null) {
                mInnerTracker.trackCompletion();
            }
        }

        @Override
        public void trackError(boolean isRestartEnabled) {
            if (mInnerTracker != null) {
                mInnerTracker.trackError(isRestartEnabled);
            }
        }

        @Override
        public void trackReset(boolean triggeredInternally) {
            if (mInnerTracker != null) {
                mInnerTracker.trackReset(triggeredInternally);
            }
        }

        @Override
        public void trackRelease(boolean triggeredInternally) {
            if (mInnerTracker != null) {
                mInnerTracker.trackRelease(triggeredInternally);
            }
        }
    }

    /**
     * Every event is a no-op, so subclasses override only what they need. Position updates arrive
     * in trackPositionUpdate only between startUpdatePosition and stopUpdatePosition.
     */
    class SimpleMediaTracker implements MediaTracker {

        /**
         * Kept so the position listener can be added to and removed from the same player.
         */
        protected final MediaControl mPlayer;
        /**
         * Null while no position updates are running. It is created lazily and reused until
         * stopUpdatePosition clears it.
         */
        private MediaControl.OnPositionUpdateListener mOnPositionUpdateListener;

        public SimpleMediaTracker(MediaControl player) {
            mPlayer = player;
        }

        @Override
        public void trackOpen() {
        }

        @Override
        public void trackPreparing() {
        }

        @Override
        public void trackPrepared(long duration) {

        }

        @Override
        public void trackResume(boolean isUserAction) {

        }

        @Override
        public void trackPause(boolean isUserAction) {

        }

        @Override
        public void trackSeek(long position) {
        }

        @Override
        public void trackSeekCompleted() {

        }

        @Override
        public void trackCodecInformationReady(Map<String, String> codecInformation) {

        }

        @Override
        public void trackBitrateChanged(int bitRate) {

        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {

        }

        @Override
        public void trackOnBufferTime(long bufferTime) {
        }

        @Override
        public void trackCompletion() {
        }

        @Override
        public void trackError(boolean isRestartEnabled) {
        }

        @Override
        public void trackReset(boolean triggeredInternally) {

        }

        @Override
        public void trackRelease(boolean triggeredInternally) {

        }

        /**
         * This method invoked when {@link MediaControl.OnPositionUpdateListener#onPositionUpdate(long)} of the
         * listener registered by {@link #startUpdatePosition()} is invoked on {@link #mPlayer}.
         * <p>
         * You must ensure {@link #startUpdatePosition()} is invoked to start the callback of each progress updating.
         */
        protected void trackPositionUpdate(long position) {
        }

        /**
         * Uses a default period of 500, passed straight to addOnPositionUpdateListener.
         */
        public void startUpdatePosition() {
            startUpdatePosition(500l);
        }

        @SuppressWarnings("deprecation")
        public void startUpdatePosition(long period) {
            // Reuses the existing listener, so a second call adds the same instance again with the
            // new period rather than creating another one.
            MediaControl.OnPositionUpdateListener listener = mOnPositionUpdateListener;
            if (listener == null) {
                listener = new MediaControl.OnPositionUpdateListener() {
                    @Override
                    public void onPositionUpdate(long position) {
                        trackPositionUpdate(position);
                    }
                };
                mOnPositionUpdateListener = listener;
            }
            // Each update the player delivers goes through the listener to trackPositionUpdate.
            mPlayer.addOnPositionUpdateListener(listener, period);
        }

        @SuppressWarnings("deprecation")
        public void stopUpdatePosition() {
            if (mOnPositionUpdateListener != null) {
                mPlayer.removeOnPositionUpdateListener(mOnPositionUpdateListener);
                // Clearing the field makes the next startUpdatePosition build a new listener. A
                // second stop is then a no-op.
                mOnPositionUpdateListener = null;
            }
        }
    }

    class MergedMediaAnalytics implements MediaAnalytics {

        /**
         * The insertion order of this {@link LinkedHashMap} is the order in which the methods in {@link MediaTracker} are invoked.
         */
        private final Map<MediaAnalytics, MediaTracker> mMediaAnalytics;

        /**
         * Starts with no analytics, so createTracker returns null until add has been called.
         */
        public MergedMediaAnalytics() {
            super();
            mMediaAnalytics = new LinkedHashMap<>();
        }

        /**
         * Null is rejected at once rather than failing later inside createTracker.
         */
        public void add(MediaAnalytics analytics) throws NullPointerException {
            if (analytics == null) {
                throw new NullPointerException("Analytics can not be null.");
            }

            // A new entry has no tracker until createTracker runs. Re-adding an analytics that is
            // already present keeps its place in the order but sets its stored tracker to null
            // without destroying it.
            mMediaAnalytics.put(analytics, null);
        }

        public void remove(MediaAnalytics analytics) {
            if (analytics != null) {
                final Map<MediaAnalytics, MediaTracker> mediaAnalytics = mMediaAnalytics;
                // Destroys the analytics' tracker, if it has one, before dropping the entry. A
                // MergedMediaTracker already handed out stops calling it, because it iterates the
                // live values view.
                final MediaTracker tracker = mediaAnalytics.get(analytics);
                if (tracker != null) {
                    analytics.destroyTracker(tracker);
                }
                mediaAnalytics.remove(analytics);
            }
        }

        /**
         * Asks each analytics in insertion order for a tracker. If one returns null, its
         * previously stored tracker stays in place. The map's values view is wrapped, not copied,
         * so add or remove during event dispatch throws ConcurrentModificationException.
         */
        @Override
        public MediaTracker createTracker(MediaControl control) {
            final Map<MediaAnalytics, MediaTracker> mediaAnalytics = mMediaAnalytics;
            for (Map.Entry<MediaAnalytics, MediaTracker> entry : mediaAnalytics.entrySet()) {
                MediaTracker tracker = entry.getKey().createTracker(control);
                // setValue on an entry during iteration is not a structural change, so the loop is
                // not disturbed.
                if (tracker != null) {
                    entry.setValue(tracker);
                }
            }
            // A merged tracker is returned whenever at least one analytics was added, even if
            // every one of them returned null.
            return !mediaAnalytics.isEmpty() ? new MergedMediaTracker(mediaAnalytics.values()) : null;
        }

        /**
         * The argument is reassigned inside the loop, so each analytics gets back the tracker
         * stored for it. Analytics without a stored tracker receive null, so destroyTracker
         * implementations must accept null.
         */
        @Override
        public void destroyTracker(MediaTracker tracker) {
            MediaAnalytics analytics;
            final Map<MediaAnalytics, MediaTracker> mediaAnalytics = mMediaAnalytics;
            for (Map.Entry<MediaAnalytics, MediaTracker> entry : mediaAnalytics.entrySet()) {
                analytics = entry.getKey();
                tracker = entry.getValue();
                if (tracker != null) {
                    // Nulling the value first makes any MergedMediaTracker still in use skip this
                    // tracker from now on.
                    entry.setValue(null);
                }
                analytics.destroyTracker(tracker);
            }
        }

        /**
         * Fans each event out to every non-null tracker in the collection, in its iteration order.
         */
        private static final class MergedMediaTracker implements MediaTracker {

            /**
             * The LinkedHashMap values view from createTracker, so it reflects later changes to
             * the map.
             */
            private final Collection<MediaTracker> mTrackers;

            MergedMediaTracker(Collection<MediaTracker> trackers) {
                mTrackers = trackers;
            }

            @Override
            public void trackOpen() {
                // Null values are skipped. Analytics with no tracker yet, or whose tracker was
                // destroyed, simply get no event.
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackOpen();
                    }
                }
            }

            @Override
            public void trackPreparing() {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackPreparing();
                    }
                }
            }

            @Override
            public void trackPrepared(long duration) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackPrepared(duration);
                    }
                }
            }

            @Override
            public void trackResume(boolean isUserAction) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackResume(isUserAction);
                    }
                }
            }

            @Override
            public void trackPause(boolean isUserAction) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackPause(isUserAction);
                    }
                }
            }

            @Override
            public void trackSeek(long position) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackSeek(position);
                    }
                }
            }

            @Override
            public void trackSeekCompleted() {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackSeekCompleted();
                    }
                }
            }

            @Override
            public void trackCodecInformationReady(Map<String, String> codecInformation) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackCodecInformationReady(codecInformation);
                    }
                }
            }

            @Override
            public void trackBitrateChanged(int bitRate) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackBitrateChanged(bitRate);
                    }
                }
            }

            @Override
            public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackBitrateSwitched(bitrate);
                    }
                }
            }

            @Override
            public void trackOnBufferTime(long bufferTime) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackOnBufferTime(bufferTime);
                    }
                }
            }

            @Override
            public void trackCompletion() {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackCompletion();
                    }
                }
            }

            @Override
            public void trackError(boolean isRestartEnabled) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackError(isRestartEnabled);
                    }
                }
            }

            @Override
            public void trackReset(boolean triggeredInternally) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackReset(triggeredInternally);
                    }
                }
            }

            @Override
            public void trackRelease(boolean triggeredInternally) {
                for (MediaTracker tracker : mTrackers) {
                    if (tracker != null) {
                        tracker.trackRelease(triggeredInternally);
                    }
                }
            }
        }
    }
}
