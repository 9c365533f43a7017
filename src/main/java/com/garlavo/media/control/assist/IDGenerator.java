package com.garlavo.media.control.assist;

/**
 * A generator of IDs.
 */
public class IDGenerator {

    private final int mMin, mMax;
    private int mNext;

    /**
     * Construct the instance with default min value 0 and max value 65535.
     */
    public IDGenerator() {
        this(0, 65535);
    }

    public IDGenerator(final int min, final int max) throws IllegalArgumentException {
        if (min >= max) {
            throw new IllegalArgumentException("Illegal min/max value.");
        }
        mNext = mMin = min;
        mMax = max;
    }

    /**
     * Generate ID sequentially from min to max.
     * 
     * @return an ID.
     */
    public int next() {
        final int id = mNext;
        // When mMax is reached, the next ID wraps back to mMin. Both bounds are returned, so the
        // default range yields 65536 distinct IDs before repeating.
        if (mNext >= mMax) {
            mNext = mMin;
        } else {
            mNext++;
        }
        return id;
    }
}
