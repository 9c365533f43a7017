/*
 * Static helpers for native event parameters: number and boolean parsing that never throws,
 * key=value splitting and lookup, hex and char/byte decoding, URL-type tests on the path part
 * only, and audio timing arithmetic for a 32-bit playback head. Nothing here keeps state.
 */
package com.garlavo.media.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Util.java
 * <p/>
 * helpers for parsing native event parameters, data sources and timing.
 */
public class Util {

    private Util() {
    }

    /**
     * Returns -1 when the text is not a number.
     */
    public static int String2int(String s) {
        // trim() on null throws inside the try, so null, blank, non-numeric and overflowing text
        // all give -1, the same value a parsed "-1" gives.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same contract as String2int: null, blank or overflowing text gives -1.
     */
    public static long String2long(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Only "1" or "true" in any letter case count as true after trimming; "yes", "0" and null are
     * false.
     */
    public static boolean String2bool(String s) {
        return s != null && ("1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
    }

    /**
     * Returns "" rather than null when the key is absent or the list is null.
     */
    public static String findKeyValue(List<DataType.KeyValue> keyValues, String key) {
        // The first matching pair wins when a key repeats.
        if (keyValues != null) {
            for (DataType.KeyValue keyValue : keyValues) {
                if (keyValue.isSameKey(key)) {
                    return keyValue.value;
                }
            }
        }
        return "";
    }

    /**
     * Splits "k1=v1;k2=v2" into pairs: items by the itemRegex, each item at the first kvSeparator.
     * An item without a separator becomes a key with an empty value.
     */
    public static ArrayList<DataType.KeyValue> splitKeyValues(String s, String itemRegex, String kvSeparator) {
        ArrayList<DataType.KeyValue> keyValues = new ArrayList<>();
        if (s != null && !s.isEmpty()) {
            // itemRegex is a regular expression, so characters like "|" must be escaped; empty
            // items from ";;" are skipped. Example: "a=1;b;c=x=y" with ";" and "=" gives (a,"1"),
            // (b,""), (c,"x=y").
            for (String item : s.split(itemRegex)) {
                if (item.isEmpty()) continue;
                int pos = item.indexOf(kvSeparator);
                if (pos >= 0) {
                    keyValues.add(new DataType.KeyValue(item.substring(0, pos), item.substring(pos + kvSeparator.length())));
                } else {
                    keyValues.add(new DataType.KeyValue(item, ""));
                }
            }
        }
        return keyValues;
    }

    public static String charArray2String(char[] chars, int length) {
        // Length is clamped to the array size, so an oversized length reads the whole array rather
        // than throwing.
        return (chars != null && length > 0) ? new String(chars, 0, Math.min(length, chars.length)) : "";
    }

    public static String byteArray2String(byte[] bytes, int length) {
        // Decodes with the platform's default charset.
        return (bytes != null && length > 0) ? new String(bytes, 0, Math.min(length, bytes.length)) : "";
    }

    public static byte[] fromHexString(String s) {
        // An odd trailing character is ignored. Example: "0aFF" gives the two bytes 0x0A and 0xFF.
        int count = s.length() / 2;
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return data;
    }

    // The path part of the url, lower case, without query or fragment.
    private static String urlPath(String url) {
        String path = url == null ? "" : url.toLowerCase(Locale.US);
        int end = path.indexOf('?');
        if (end >= 0) path = path.substring(0, end);
        end = path.indexOf('#');
        if (end >= 0) path = path.substring(0, end);
        return path;
    }

    public static boolean isHLSDataSource(String url) {
        return urlPath(url).endsWith(".m3u8");
    }

    public static boolean isDASHDataSource(String url) {
        return urlPath(url).endsWith(".mpd");
    }

    public static boolean isRTMPDataSource(String url) {
        // A prefix test, so rtmps and rtmpe URLs count too.
        return urlPath(url).startsWith("rtmp");
    }

    public static void msleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
        }
    }

    public static boolean isDoubleEqual(double a, double b) {
        // Absolute tolerance of 1e-6, not relative to the size of the values.
        return Math.abs(a - b) < 0.000001;
    }

    /**
     * The AudioTrack head is a 32-bit counter; it has wrapped when it jumps back by more than half
     * of that range.
     */
    public static boolean IsInt32WrapAround(long current, long last) {
        // A negative last means no earlier reading. Example: last 4294967000 and current 100
        // differ by more than 0x7FFFFFFF, so this counts as a wrap; a small backward step does
        // not.
        return last >= 0 && current < last && (last - current) > 0x7FFFFFFFL;
    }

    /**
     * Frames at the given sample rate to microseconds.
     */
    public static long ConvertFrame2Time(long frames, int sampleRate) {
        // Multiplying before dividing keeps precision: 48000 frames at 48000 Hz give 1000000. A
        // zero or negative rate gives 0.
        return sampleRate > 0 ? frames * 1000000L / sampleRate : 0;
    }
}
