/*
 * Infers buffering from repeated position samples taken while playing: a position that stops
 * advancing is treated as a stall. resume, pause and release move it between idle, playing and
 * paused, and updatePosition only acts while playing. onBufferStateChanged fires only on
 * transitions, with the stall duration in milliseconds of uptime.
 */
package com.garlavo.media.control.assist;

import android.os.SystemClock;

public abstract class BufferStateMonitor {
    public static final long DEFAULT_TIMEOUT = 1500L;
    /**
     * Long.MIN_VALUE marks unset times; it is negative, which is how setBuffering tells "no
     * elapsed time given" apart from a real value.
     */
    private static final long INVALID_TIME = Long.MIN_VALUE;
    /**
     * Right after resume, a position that has not moved for this long already counts as buffering,
     * instead of waiting the full mTimeout.
     */
    private static final long RESUME_TIMEOUT = 100L;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private final long mTimeout;
    private int mState;
    private long mCurrentPosition;
    private long mFirstResumeTime;
    private long mStartBufferingTime;
    private boolean mBuffering;

    public BufferStateMonitor() {
        this(DEFAULT_TIMEOUT);
    }

    public BufferStateMonitor(long timeout) {
        mTimeout = timeout;
        // Calling release() from the constructor sets the initial state; mBuffering starts false,
        // so no callback fires here.
        release();
    }

    public void resume() {
        if (mState != STATE_PLAYING) {
            mState = STATE_PLAYING;
            // Only a transition into playing restarts the resume window; repeated resume() calls
            // keep the first timestamp.
            mFirstResumeTime = time();
        }
    }

    public void pause() {
        mState = STATE_PAUSED;
        setBuffering(false);
    }

    public void release() {
        mState = STATE_IDLE;
        // INVALID_TIME never equals a real position, so the first updatePosition after release
        // counts as movement.
        mCurrentPosition = INVALID_TIME;
        setBuffering(false);
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    private void setBuffering(boolean buffering) {
        setBuffering(buffering, INVALID_TIME);
    }

    private void setBuffering(boolean buffering, long timeElapse) {
        // Every buffering update, true or false, ends the short resume window, so the 100 ms rule
        // applies only until the first sample is handled.
        mFirstResumeTime = INVALID_TIME;
        if (buffering != mBuffering) {
            mBuffering = buffering;
            // When no elapsed time is passed, as when buffering ends, the duration is measured
            // from mStartBufferingTime.
            onBufferStateChanged(buffering, timeElapse < 0 ? time() - mStartBufferingTime : timeElapse);
        }
        if (!buffering) {
            mStartBufferingTime = INVALID_TIME;
        }
    }

    private static final long time() {
        return SystemClock.uptimeMillis();
    }

    public void updatePosition(long currentPosition) {
        if (mState != STATE_PLAYING) {
            return;
        }
        // Any change of position means playback is moving, so buffering is cleared and reported as
        // finished if it was on.
        if (mCurrentPosition != currentPosition) {
            mCurrentPosition = currentPosition;
            setBuffering(false);
        } else if (!mBuffering) {
            long time = time();
            if (mFirstResumeTime != INVALID_TIME) {
                long timeElapse = time - mFirstResumeTime;
                if (timeElapse >= RESUME_TIMEOUT) {
                    setBuffering(true, timeElapse);
                    // Backdates the stall start to the resume moment. Example: resumed at t=1000
                    // with no movement at t=1120, timeElapse is 120, the callback gets 120 and the
                    // start becomes 1000.
                    mStartBufferingTime = time - timeElapse;
                }
            } else if (mStartBufferingTime == INVALID_TIME) {
                // The first unchanged sample outside the resume window only records when the stall
                // began.
                mStartBufferingTime = time;
            } else {
                long timeElapse = time - mStartBufferingTime;
                // Example with the default 1500: stall first seen at t=2000, a sample at t=3600
                // gives 1600, so buffering is reported with 1600.
                if (timeElapse >= mTimeout) {
                    setBuffering(true, timeElapse);
                }
            }
        }
    }

    public abstract void onBufferStateChanged(boolean buffering, long timeElapse);
}
