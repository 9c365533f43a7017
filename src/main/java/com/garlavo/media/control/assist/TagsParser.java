/*
 * Reads a view's tag string, splits it into key/value pairs and reports each one through a
 * Callback. getViewTag takes the view's CharSequence tag and, when a label prefix is given, keeps
 * only the text inside "<label> (...)". parse splits on ';' and then on '='. Plain values go to
 * onDetected as strings, and bracketed lists go as a TagsValue divided into on and off items.
 * Parsing stops at the first malformed element after reporting it through onParseFailed.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

public final class TagsParser {

    /**
     * The same TagsValue object is passed to onDetected on every call, so a callback must keep its
     * fields rather than the object itself.
     */
    private final static TagsValue TEMP_TAGS_VALUE = new TagsValue();
    private final static ArrayList<String> TEMP_ON = new ArrayList<>();
    private final static ArrayList<String> TEMP_OFF = new ArrayList<>();

    /**
     * These also serve as the substring start: 1 skips "[" and 2 skips "^[".
     */
    private final static int ARRAY_START = 1;
    private final static int ARRAY_START_REVERSED = 2;

    private TagsParser() {
    }

    public static String getViewTag(View view) {
        return getViewTag(view, null);
    }

    /**
     * Returns null when the tag is not text, is blank, or does not match the labelled form for a
     * non-blank prefix.
     */
    public static String getViewTag(View view, String labelPrefix) {
        Object tag = view.getTag();
        if (tag instanceof CharSequence) {
            String tags = tag.toString().trim();
            if (tags.length() != 0) {
                return TagsParser.wipeLabel(tags, labelPrefix);
            }
        }
        return null;
    }

    public static void parse(final View view, String tags, final Callback callback) {
        if (tags == null || (tags = tags.trim()).length() == 0) {
            return;
        }
        final TagsValue tagsValue = TagsParser.TEMP_TAGS_VALUE;
        final ArrayList<String> onList = TagsParser.TEMP_ON;
        final ArrayList<String> offList = TagsParser.TEMP_OFF;
        // Elements reported before a failure stay reported. Empty elements, such as the one after
        // a trailing ';', are skipped.
        final String[] elements = tags.split(";");
        for (String element : elements) {
            element = element.trim();
            if (element.length() != 0) {
                // Exactly one '=' is required: "a=b=c" splits into three parts and "a=" into one,
                // because split drops trailing empty strings, and both are failures.
                final String[] keyValues = element.split("=");
                if (keyValues.length != 2) {
                    callback.onParseFailed("token", element, tags);
                    return;
                } else {
                    final String key = keyValues[0].trim();
                    final String value = keyValues[1].trim();
                    if (key.length() == 0 || value.length() == 0) {
                        callback.onParseFailed("token", element, tags);
                        return;
                    } else {
                        int state = 0;
                        // A lone "^" is too short to mark a reversed list, so it is reported as a
                        // plain value.
                        char startChar = value.charAt(0);
                        if (startChar == '^' && value.length() > 1) {
                            startChar = value.charAt(1);
                            state = TagsParser.ARRAY_START_REVERSED;
                        } else {
                            state = TagsParser.ARRAY_START;
                        }
                        if (startChar == '[') {
                            final int end = value.length() - 1;
                            if (value.charAt(end) != ']') {
                                callback.onParseFailed("array", value, tags);
                                return;
                            } else {
                                // Example: value "^[x, ^y]" has state 2 and end 7, so
                                // substring(2,7) is "x, ^y". Then "x" goes to on, "^y" keeps its
                                // caret and goes to off, and reverse is true. "[]" and "[a,,b]"
                                // fail on the empty item.
                                final String[] arrayValues = value.substring(state, end).split(",");
                                onList.clear();
                                offList.clear();
                                for (int i = 0; i < arrayValues.length; i++) {
                                    String item = arrayValues[i].trim();
                                    final int length = item.length();
                                    if (length == 0) {
                                        callback.onParseFailed("array", value, tags);
                                        return;
                                    } else {
                                        // items prefixed with '^' go to the "off" list
                                        int itemState = 1;
                                        if (item.charAt(0) == '^') {
                                            if (length == 1) {
                                                callback.onParseFailed("array", value, tags);
                                                return;
                                            } else {
                                                itemState = 0;
                                            }
                                        }
                                        final ArrayList<String> list = itemState != 0 ? onList : offList;
                                        list.add(item);
                                    }
                                }
                                tagsValue.reverse = state == TagsParser.ARRAY_START_REVERSED;
                                // A side with no items becomes null rather than an empty array.
                                tagsValue.on = TagsParser.toArray(onList);
                                tagsValue.off = TagsParser.toArray(offList);
                                callback.onDetected(view, key, tagsValue);
                            }
                        } else {
                            callback.onDetected(view, key, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * With label "Tags", the input "Tags (a=b;)" gives "a=b;". After the label only spaces may
     * come before '(', and the string must end with ')'. Otherwise, and for an empty "Tags ()",
     * the result is null. A null or blank label returns the tags unchanged.
     */
    private static String wipeLabel(final String tags, final String label) {
        String result = tags;
        if (label != null) {
            final String candidate = label.trim();
            final int length = candidate.length();
            if (length != 0) {
                result = null;
                final int end = tags.length() - 1;
                // expects the form "<label> (<content>)"
                if ((end - length) >= 2 && tags.charAt(end) == ')' && tags.startsWith(candidate)) {
                    for (int i = length; i < end; i++) {
                        final char cha = tags.charAt(i);
                        if (cha != ' ') {
                            if (cha == '(' && end > i) {
                                result = tags.substring(i + 1, end).trim();
                                if (result.length() == 0) {
                                    result = null;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    private static String[] toArray(final ArrayList<String> list) {
        final int size = list.size();
        if (size == 0) {
            return null;
        } else {
            final String[] array = new String[size];
            for (int i = 0; i < size; i++) {
                array[i] = list.get(i);
            }
            return array;
        }
    }

    public interface Callback {

        /**
         * Its arguments are type, value and tags in that order, matching onParseFailed.
         */
        String FAILED_FORMAT = "Failed to parse %s '%s' in tag '%s'";

        void onParseFailed(final String type, final String value, final String tags);

        void onDetected(final View view, final String key, final String value);

        void onDetected(final View view, final String key, final TagsValue value);
    }

    public static final class TagsValue {

        public String[] on;
        public String[] off;
        public boolean reverse;

        TagsValue() {
        }
    }
}
