/*
 * Holds four public tuning values for choosing a video decoder: a preferred decoder code, lower
 * and upper SDK levels that bound hardware decoding, and a software bandwidth threshold.
 * fromString parses comma-separated key:value text into these fields, leaving any field whose
 * value does not parse unchanged, and toString writes them back in a key:value form that
 * fromString accepts. from copies all four fields; clone and clean both build on it, clean
 * restoring the defaults held by a shared untouched instance.
 */
package com.garlavo.media.control;

import android.os.Build;

public class MediaStrategy implements Cloneable {

    /**
     * Never changed by this class, so it keeps the field defaults that clean copies back; the
     * reference is private, so outside code cannot reach it.
     */
    private static final MediaStrategy ORIGINAL_STRATEGY = new MediaStrategy();

    public int preferredDecoder = 0;

    /**
     * By default hardware decoding is bounded by Android's ICE_CREAM_SANDWICH level (14) below and
     * 999 above.
     */
    public int minHardwareDecoderSDK = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public int maxHardwareDecoderSDK = 999;

    public int softwareBandwidthThreshold = -1;

    /**
     * Two strategies are equal when all four fields match; null or any other type gives false
     * through instanceof.
     */
    @Override
    public boolean equals(final Object object) {
        boolean result = false;

        if (object instanceof MediaStrategy) {
            MediaStrategy other = (MediaStrategy) object;
            result = preferredDecoder == other.preferredDecoder
                    && minHardwareDecoderSDK == other.minHardwareDecoderSDK
                    && maxHardwareDecoderSDK == other.maxHardwareDecoderSDK
                    && softwareBandwidthThreshold == other.softwareBandwidthThreshold;
        }

        return result;
    }

    @Override
    public MediaStrategy clone() {
        // Builds a new instance and copies fields rather than calling super.clone, so no
        // CloneNotSupportedException can arise.
        MediaStrategy clone = new MediaStrategy();
        clone.from(this);
        return clone;
    }

    /**
     * Restores every field to its default by copying from the untouched shared instance.
     */
    public void clean() {
        from(ORIGINAL_STRATEGY);
    }

    /**
     * Overwrites all four fields; a null argument throws NullPointerException.
     */
    public void from(final MediaStrategy other) {
        preferredDecoder = other.preferredDecoder;
        minHardwareDecoderSDK = other.minHardwareDecoderSDK;
        maxHardwareDecoderSDK = other.maxHardwareDecoderSDK;
        softwareBandwidthThreshold = other.softwareBandwidthThreshold;
    }

    /**
     * Null or blank text leaves the strategy untouched. Each comma-separated segment is split at
     * its first colon, and segments with no colon, or an empty key or value after trimming, are
     * skipped; e.g. "decoder: hard, maxSDK: 28" sets preferredDecoder to 1 and
     * maxHardwareDecoderSDK to 28.
     */
    public void fromString(final String text) {
        if (text != null) {
            String trim = text.trim();

            if (trim.length() == 0) {
                return;
            }

            for (String segment : trim.split(",")) {
                if (segment == null) {
                    continue;
                }

                segment = segment.trim();

                if (segment.length() == 0) {
                    continue;
                }

                int index = segment.indexOf(':');

                // A colon in the last position means an empty value.
                if (index == -1 || index == segment.length() - 1) {
                    continue;
                }

                String key = segment.substring(0, index);

                if ((key = key.trim()).length() == 0) {
                    continue;
                }

                String value = segment.substring(index + 1);

                if ((value = value.trim()).length() == 0) {
                    continue;
                }

                // Keys match case-insensitively; "sdk" and "minSDK" are aliases, as are
                // "softBandwidth" and "bitrateCap"; unknown keys are ignored, and a later segment
                // for the same key overrides an earlier one.
                if ("decoder".equalsIgnoreCase(key)) {
                    parseDecoder(value);
                } else if ("sdk".equalsIgnoreCase(key) || "minSDK".equalsIgnoreCase(key)) {
                    parseMinHardwareDecoderSDK(value);
                } else if ("maxSDK".equalsIgnoreCase(key)) {
                    parseMaxHardwareDecoderSDK(value);
                } else if ("softBandwidth".equalsIgnoreCase(key) || "bitrateCap".equalsIgnoreCase(key)) {
                    parseSoftwareBandwidthThreshold(value);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toString(buffer);
        return buffer.toString();
    }

    /**
     * Appends the keys in a form fromString parses back, e.g. defaults give "decoder: unspecified,
     * minSDK: 14, maxSDK: 999, softBandwidth: -1".
     */
    public void toString(final StringBuffer buffer) {
        buffer.append("decoder: ");
        buffer.append(generateDecoder(preferredDecoder));

        buffer.append(", minSDK: ");
        buffer.append(generateSDK(minHardwareDecoderSDK));

        buffer.append(", maxSDK: ");
        buffer.append(generateSDK(maxHardwareDecoderSDK));

        buffer.append(", softBandwidth: ");
        buffer.append(generateBandwidthThreshold(softwareBandwidthThreshold));
    }

    /**
     * Decoder codes: 0 unspecified or auto, 1 native hardware, 2 and 3 the garlavo hardware and
     * software decoders. Text that matches none of these leaves the field as it was.
     */
    public void parseDecoder(final String text) {
        preferredDecoder = parseDecoder(text, preferredDecoder);
    }

    /**
     * Returns defaultValue when text matches no name, including null, since equalsIgnoreCase(null)
     * is false.
     */
    private static int parseDecoder(final String text, int defaultValue) {
        if ("native_hardware".equalsIgnoreCase(text)) {
            defaultValue = 1;
        } else if ("hard".equalsIgnoreCase(text)) {
            defaultValue = 1;
        } else if ("garlavo_hardware".equalsIgnoreCase(text)) {
            defaultValue = 2;
        } else if ("nlhard".equalsIgnoreCase(text)) {
            defaultValue = 2;
        } else if ("garlavo_software".equalsIgnoreCase(text)) {
            defaultValue = 3;
        } else if ("nlsoft".equalsIgnoreCase(text)) {
            defaultValue = 3;
        } else if ("unspecified".equalsIgnoreCase(text)) {
            defaultValue = 0;
        } else if ("auto".equalsIgnoreCase(text)) {
            defaultValue = 0;
        }

        return defaultValue;
    }

    /**
     * Codes other than 1, 2 and 3 print as "unspecified", so even an out-of-range code yields text
     * that fromString maps to 0.
     */
    private static String generateDecoder(final int value) {
        String text = null;

        switch (value) {
            case 2:
                text = "garlavo_hardware";
                break;
            case 3:
                text = "garlavo_software";
                break;
            case 1:
                text = "native_hardware";
                break;
            default:
                text = "unspecified";
                break;
        }

        return text;
    }

    public void parseMinHardwareDecoderSDK(final String text) {
        minHardwareDecoderSDK = parseSDK(text, minHardwareDecoderSDK);
    }

    public void parseMaxHardwareDecoderSDK(final String text) {
        maxHardwareDecoderSDK = parseSDK(text, maxHardwareDecoderSDK);
    }

    /**
     * Any int is accepted, negatives included; null, non-numeric, decimal or untrimmed text keeps
     * defaultValue, e.g. "21" gives 21 but "21.0" or " 21" keep the old value.
     */
    private static int parseSDK(final String text, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        return defaultValue;
    }

    /**
     * Negative levels print as 0, so toString can differ from the stored value; e.g. -5 prints as
     * 0.
     */
    private static int generateSDK(final int value) {
        return Math.max(value, 0);
    }

    public void parseSoftwareBandwidthThreshold(final String text) {
        softwareBandwidthThreshold = parseBandwidthThreshold(text, softwareBandwidthThreshold);
    }

    /**
     * Follows the same rule as parseSDK: only text Integer.parseInt accepts replaces the current
     * value.
     */
    private static int parseBandwidthThreshold(final String text, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        return defaultValue;
    }

    /**
     * Values below -1 print as -1, e.g. -7 prints as -1.
     */
    private static int generateBandwidthThreshold(final int value) {
        return Math.max(value, -1);
    }
}
