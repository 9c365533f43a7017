/*
 * Pulls an XML property list out of ID3 text and turns it into com.dd.plist objects, with no state
 * kept between calls. filterPListData cuts out the plist span. parse wraps whatever top-level
 * objects remain in one synthetic array, so several sibling dicts parse as a single document.
 * findPlist then flattens that array down to just its dictionaries, so the three calls are meant
 * to run in that order on one string.
 */
package com.garlavo.media.core;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.XMLPropertyListParser;

import java.util.ArrayList;
import java.util.List;

/**
 * PListUtil.java
 * <p/>
 * reads the XML property lists (e.g. ad cue dicts) carried in ID3 data.
 */
public class PListUtil {

    /**
     * Static-only helper; the private constructor blocks instances.
     */
    private PListUtil() {
    }

    /**
     * Cuts the property list out of the surrounding ID3 bytes: from the first &lt;plist or &lt;dict
     * to the end of the last &lt;/plist&gt; or &lt;/dict&gt;. Returns "" when there is none.
     */
    public static String filterPListData(String data) {
        int start = data.indexOf("<plist");
        // An opening plist tag wins; a bare dict is only searched for when no plist tag appears at
        // all.
        if (start < 0) start = data.indexOf("<dict");
        String endTag = "</plist>";
        int end = data.lastIndexOf(endTag);
        if (end < 0) {
            endTag = "</dict>";
            end = data.lastIndexOf(endTag);
        }
        // Example: "xx<dict>a</dict>yy" gives start 2 and end at "</dict>", so the result is
        // "<dict>a</dict>"; a closing tag that comes before the opening one yields "".
        if (start < 0 || end < start) {
            return "";
        }
        return data.substring(start, end + endTag.length());
    }

    /**
     * Parses every top-level object of the data (one or more dicts, with or without a plist
     * element) into an array; null when the data is not a valid property list.
     */
    public static NSArray parse(String data) {
        // Strips the XML declaration, DOCTYPE and plist wrapper tags so the remaining objects can
        // sit directly inside the synthetic array; a leftover plist element inside it would make
        // the parse fail.
        String body = data.replaceAll("<\\?xml[^>]*>|<!DOCTYPE[^>]*>|<plist[^>]*>|</plist>", "");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array>" + body + "</array></plist>";
        try {
            // The cast holds because the wrapper's root is always an array; a parse or encoding
            // failure lands in the catch instead.
            return (NSArray) XMLPropertyListParser.parse(xml.getBytes("UTF-8"));
        } catch (Exception e) {
            NLog.exception(e);
            return null;
        }
    }

    /**
     * Returns the dicts found in the parsed objects (nested arrays included), or null if none.
     */
    public static NSArray findPlist(NSArray objects) {
        List<NSObject> dicts = new ArrayList<>();
        if (objects != null) {
            collectDicts(objects, dicts);
        }
        // Null rather than an empty array when no dict was found, so callers must null-check.
        return dicts.isEmpty() ? null : new NSArray(dicts.toArray(new NSObject[dicts.size()]));
    }

    /**
     * Depth-first: dicts are kept in the order they appear, arrays are descended, and other values
     * are dropped; dicts nested inside dicts are not searched.
     */
    private static void collectDicts(NSArray array, List<NSObject> dicts) {
        for (NSObject object : array.getArray()) {
            if (object instanceof NSDictionary) {
                dicts.add(object);
            } else if (object instanceof NSArray) {
                collectDicts((NSArray) object, dicts);
            }
        }
    }
}
