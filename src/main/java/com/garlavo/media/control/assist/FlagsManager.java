package com.garlavo.media.control.assist;

import java.util.HashMap;

/**
 * Manager for manage flags.
 * <p/>
 */
public final class FlagsManager {

    /**
     * Built from a parsed tag value. Tags in off are looked up without their first character, the
     * mask covers both on and off tags, and the expected value is only the on bits.
     */
    public static class FlagsPair {
        public final int mask;
        public final int flags;
        public final boolean reverse;

        public FlagsPair(FlagsManager manager, TagsParser.TagsValue tagsValue) {
            int onFlags = generateFlags(manager, tagsValue.on, true);
            int flags = onFlags | generateFlags(manager, tagsValue.off, false);
            this.mask = flags;
            // When no tag is known, the expected value is CHANGES_ALL while the mask is 0, so
            // matches() is false unless reverse is set.
            this.flags = flags != 0 ? onFlags : FlagsManager.CHANGES_ALL;
            this.reverse = tagsValue.reverse;
        }

        private static int generateFlags(FlagsManager manager, String[] tags, boolean on) {
            int flags = 0;
            if (tags != null) {
                for (String tag : tags) {
                    // Unknown tags add 0, so they are ignored silently.
                    flags |= manager.get(on ? tag : tag.substring(1));
                }
            }
            return flags;
        }

        public boolean matches(int flags) {
            // Example: on=A(1), off=B(2) gives mask 3 and flags 1, so input 5 matches and input 3
            // does not; reverse inverts the result.
            return ((this.mask & flags) == this.flags) != reverse;
        }

        public boolean changed(int flags) {
            return (this.mask & flags) != 0;
        }
    }

    public static final int CHANGES_ALL = ~0;

    private int mCounter;
    private final HashMap<String, Integer> mDefinedFlags = new HashMap<String, Integer>();

    /**
     * Generate a new flag
     */
    public int next() {
        int flags;
        int index = mCounter;
        // Each call returns the next single bit: 1, 2, 4 and so on. After 32 calls the bit shifts
        // out and 0 is returned from then on.
        flags = index == 0 ? 1 : index << 1;
        mCounter = flags;
        return flags;
    }

    /**
     * Generate a new flag, and insert it to {@link #mDefinedFlags} use the specific tag
     *
     * @param tag the tag used for find the flags
     */
    public int next(String tag) {
        int flags = next();
        // The put happens before the check, so a duplicate tag still replaces the earlier mapping
        // and uses up a bit before the exception is thrown.
        if (mDefinedFlags.put(tag, flags) != null) {
            throw new IllegalStateException("Flag - " + tag + " exists.");
        }
        return flags;
    }

    /**
     * Get the specific flags
     *
     * @param tag the tag used for find the specific flags
     * @return the flags
     */
    public int get(String tag) {
        Integer flags = mDefinedFlags.get(tag);
        return flags != null ? flags : 0;
    }
}
