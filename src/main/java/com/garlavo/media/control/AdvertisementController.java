/*
 * Hosts a media player and the playback state of a bound run of advertisements, refreshing that
 * state on a timer. Binding an advertisement builds an AdvertisementState, which reads the
 * advertisement at once, and starts the timer. Each tick refreshes the state and passes it to
 * onAdvertisementStateChanged for subclasses. A tick asks for the next one 500 ms later while a
 * state is bound, and returns -1 once it is unbound. AdvertisementState keeps each advertisement's
 * start offset and running end time, so the time left can be found from an index and a position.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.HandlerTimer;

public class AdvertisementController extends FrameLayout {

    private static final long INTERVAL = 500;
    protected MediaControl mPlayer;
    protected AdvertisementState mAdvertisementState;
    private final HandlerTimer mAdvertisementTimer = new HandlerTimer() {
        @Override
        protected long onUpdate() {
            // Stays -1 when canUpdateAdvertisement is false, so a tick asks for another tick only
            // while a state is bound.
            long next = -1;
            if (canUpdateAdvertisement()) {
                next = INTERVAL;
                AdvertisementState state = mAdvertisementState;
                state.update();
                onAdvertisementStateChanged(state);
            }
            return next;
        }
    };

    public AdvertisementController(Context context) {
        super(context);
    }

    public AdvertisementController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclass hook; the player stored here is what releaseMedia and getPlayer use.
     */
    protected void onBindPlayer(MediaControl player) {
        mPlayer = player;
    }

    protected void onUnbindPlayer() {
        mPlayer = null;
    }

    /**
     * Empty by default; called on every timer tick with the state that update has just refreshed.
     */
    protected void onAdvertisementStateChanged(AdvertisementState advertisementState) {

    }

    public final boolean isPlayerAvailable() {
        return mPlayer != null;
    }

    public final MediaControl getPlayer() {
        return mPlayer;
    }

    /**
     * A new state replaces any earlier one, and the timer start goes through
     * canUpdateAdvertisement.
     */
    protected void onBindAdvertisement(MediaAdvertisement advertisement) {
        AdvertisementState state = new AdvertisementState(advertisement);
        mAdvertisementState = state;
        startUpdateAdvertisement();
    }

    /**
     * Once the state is null, the next tick sees canUpdateAdvertisement as false and returns -1.
     */
    protected void onUnbindAdvertisement() {
        mAdvertisementState = null;
    }

    public final boolean isAdvertisementAvailable() {
        return mAdvertisementState != null;
    }

    public final AdvertisementState getAdvertisementState() {
        return mAdvertisementState;
    }

    public void releaseMedia() {
        MediaControl player = mPlayer;
        if (player != null) {
            player.releaseMedia();
        }
    }

    /**
     * The base class always throws, so any subclass that offers skipping must override this.
     */
    public void skipAdvertisement() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * The timer tick calls update on mAdvertisementState after this returns true, so an override
     * must not return true while the state is null.
     */
    protected boolean canUpdateAdvertisement() {
        return mAdvertisementState != null;
    }

    protected void startUpdateAdvertisement() {
        if (canUpdateAdvertisement()) {
            mAdvertisementTimer.startUpdate();
        }
    }

    public static interface AdvertisementFormat {
        CharSequence formatRemaining(long millis);

        CharSequence formatCounter(int current, int count);
    }

    public static class AdvertisementState {

        private final int mCount;
        private final long mDuration;
        /**
         * Running end time of each advertisement, from the start of the first one.
         */
        private final long[] mDurationArray;
        /**
         * Start offset of each advertisement, from the start of the first one.
         */
        private final long[] mPositionArray;
        private final MediaAdvertisement mAdvertisement;
        private int mCurrentIndex;
        private long mCurrentPosition;
        private long mCurrentDuration;

        /**
         * With lengths 5000 and 3000, the start offsets are {0, 5000}, the end times {5000, 8000},
         * and the total is 8000.
         */
        AdvertisementState(MediaAdvertisement advertisement) {
            int count = advertisement.getCount();
            long[] positionA = new long[count];
            long[] durationA = new long[count];
            long duration = 0;
            for (int i = 0; i < count; i++) {
                positionA[i] = duration;
                duration += advertisement.getDuration(i);
                durationA[i] = duration;
            }
            mCount = count;
            mDuration = duration;
            mDurationArray = durationA;
            mPositionArray = positionA;
            mAdvertisement = advertisement;
            update();
        }

        void update() {
            MediaAdvertisement advertisement = mAdvertisement;
            int index = advertisement.getCurrentIndex();
            if (index >= 0 && index < mCount) {
                long position = advertisement.getCurrentPosition();
                // The length of this single advertisement, taken from the cumulative tables.
                long duration = mDurationArray[index] - mPositionArray[index];

                mCurrentIndex = index;
                // Clamps the position to the range 0 to the length of this advertisement.
                mCurrentPosition = Math.max(Math.min(position, duration), 0);
                mCurrentDuration = duration;
            } else {
                // An out-of-range index is clamped so the getters can read the tables safely. With
                // a count of zero it becomes 0, and getRemaining then does not read the tables.
                mCurrentIndex = Math.max(Math.min(index, mCount - 1), 0);
                mCurrentPosition = 0;
                mCurrentDuration = 0;
            }
        }

        public int getCount() {
            return mCount;
        }

        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        /**
         * With lengths 5000 and 3000, index 1 at position 1000 gives 8000 - 5000 - 1000 = 2000,
         * and index 0 at position 2000 gives 6000.
         */
        public long getRemaining() {
            return mCount == 0 ? 0 : mDuration - mPositionArray[mCurrentIndex] - mCurrentPosition;
        }

        /**
         * Uses the stored length of the current advertisement, so this is the time left in the
         * current advertisement alone.
         */
        public long getCurrentRemaining() {
            return mCurrentDuration - mCurrentPosition;
        }

        public MediaAdvertisement getAdvertisement() {
            return mAdvertisement;
        }

    }
}
