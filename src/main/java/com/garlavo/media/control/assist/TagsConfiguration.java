/*
 * Loads an XML resource that assigns tag strings to view ids, with optional caching per resource
 * id. The constructor feeds pull-parser events through a small state machine. Each <tag> with an
 * id collects its <item> name and value attributes into one "name=value;" string stored under that
 * id. <view-tags-label> sets the label, and <include> parses another resource into the same
 * object. load returns a cached instance while one is reachable; otherwise it parses anew and
 * records the result for soft or hard mode, and a parse error yields null.
 */
package com.garlavo.media.control.assist;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TagsConfiguration {

    public static final int CACHE_MODE_NONE = 0;
    public static final int CACHE_MODE_SOFT = 1;
    public static final int CACHE_MODE_HARD = 2;

    /**
     * Keyed by resource id and shared by all loads; an entry whose soft reference was cleared is
     * removed on the next load of that id.
     */
    private static final SparseArray<ConfigurationCache> REFERENCES = new SparseArray<>();

    /**
     * STATE_IDLE lasts until the document starts, STATE_READY holds between top-level elements,
     * and STATE_TAG holds while a <tag> is collecting items.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_TAG = 2;

    private final SparseArray<String> mTags = new SparseArray<>();
    private String mViewTagsLabel;
    /**
     * Id of the <tag> being collected, or -1 outside a tag.
     */
    private int mTempId = -1;
    private int mTempState = STATE_IDLE;
    private StringBuilder mTempBuilder = new StringBuilder();

    /**
     * The scratch builder is dropped whether parsing succeeds or not, so parse cannot run again on
     * this object. Failures surface as IllegalStateException.
     */
    private TagsConfiguration(Context context, int resId) throws IllegalStateException {
        try {
            parse(context, resId);
        } finally {
            mTempBuilder = null;
        }
    }

    /**
     * A cached hit is returned whatever mode is asked for. CACHE_MODE_HARD also pins it with a
     * strong reference, and lower modes never unpin it. CACHE_MODE_NONE, like any unknown mode,
     * parses without recording anything.
     */
    public static TagsConfiguration load(Context context, int resId, int mode) {
        ConfigurationCache cache = REFERENCES.get(resId);
        if (cache != null) {
            TagsConfiguration configuration = cache.getConfiguration();
            if (configuration != null) {
                if (mode == CACHE_MODE_HARD) {
                    cache.setHardCache(configuration);
                }
                return configuration;
            } else {
                // The soft reference was cleared and no hard reference was set, so the stale entry
                // is dropped and the resource is reparsed.
                REFERENCES.remove(resId);
            }
        }
        try {
            TagsConfiguration configuration = new TagsConfiguration(context, resId);
            switch (mode) {
                case TagsConfiguration.CACHE_MODE_SOFT:
                case TagsConfiguration.CACHE_MODE_HARD:
                    cache = new ConfigurationCache(configuration);
                    if (mode == CACHE_MODE_HARD) {
                        cache.setHardCache(configuration);
                    }
                    REFERENCES.put(resId, cache);
                    break;
            }
            return configuration;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    public SparseArray<String> getTags() {
        return mTags;
    }

    public String getViewTagsLabel() {
        return mViewTagsLabel;
    }

    /**
     * The loop starts from the current event, START_DOCUMENT for a fresh parser, and feeds each
     * event to the state machine until END_DOCUMENT. The parser is closed even when an error is
     * thrown.
     */
    private void parse(final Context context, final int resId) throws IllegalStateException {
        final XmlResourceParser parser = context.getResources().getXml(resId);
        if (parser != null) {
            try {
                int parserEvent = parser.getEventType();
                while (parserEvent != XmlPullParser.END_DOCUMENT) {
                    parse(context, parser, parserEvent);
                    parserEvent = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                throw new IllegalStateException(e);
            } finally {
                parser.close();
            }
        }
    }

    private void parse(Context context, XmlResourceParser parser, int parserEvent) {
        switch (parserEvent) {
            case XmlPullParser.START_DOCUMENT:
                switch (mTempState) {
                    case STATE_IDLE:
                        // An included resource also sends START_DOCUMENT, but the state is already
                        // READY by then, so nothing is reset.
                        mTempState = STATE_READY;
                        break;
                }
                break;
            case XmlPullParser.START_TAG:
                switch (mTempState) {
                    case STATE_IDLE:
                        break;
                    case STATE_READY:
                        String tagName = parser.getName();
                        if ("tag".equals(tagName)) {
                            // The id attribute is read as a resource reference. A <tag> without
                            // one is skipped, and its <item> children are then ignored because the
                            // state stays READY.
                            int id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                mTempId = id;
                                mTempState = STATE_TAG;
                                mTempBuilder.setLength(0);
                            }
                        } else if ("view-tags-label".equals(tagName)) {
                            // Only the first attribute named value is read. A blank value leaves
                            // any earlier label in place, while a non-blank one replaces it.
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                if ("value".equals(parser.getAttributeName(i))) {
                                    String value = parser.getAttributeValue(i);
                                    if (value != null) {
                                        String label = value.trim();
                                        if (label.length() != 0) {
                                            mViewTagsLabel = label;
                                        }
                                    }
                                    break;
                                }
                            }
                        } else if ("include".equals(tagName)) {
                            int id = parser.getIdAttributeResourceValue(-1);
                            if (id != -1) {
                                // Recursion fills the same mTags and label, so an id repeated in
                                // the included resource overwrites the string stored earlier.
                                parse(context, id);
                            }
                        }
                        break;
                    case STATE_TAG:
                        if ("item".equals(parser.getName())) {
                            parseItem(parser);
                        }
                        break;
                }
                break;
            case XmlPullParser.END_TAG:
                switch (mTempState) {
                    case STATE_TAG:
                        if ("tag".equals(parser.getName())) {
                            StringBuilder builder = mTempBuilder;
                            // A tag whose items were all blank or incomplete leaves the builder
                            // empty and is not stored; a repeated id replaces the earlier string.
                            if (builder.length() > 0) {
                                mTags.put(mTempId, builder.toString());
                            }
                            cleanup();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * For example, an item with name " size " and value " 12 " appends "size=12;". Items that lack
     * either attribute, or are blank after trimming, add nothing.
     */
    private void parseItem(XmlResourceParser parser) {
        int count = parser.getAttributeCount();
        String name = null;
        String value = null;
        for (int i = 0; i < count; i++) {
            String attr = parser.getAttributeName(i);
            if ("name".equals(attr)) {
                name = parser.getAttributeValue(i);
            } else if ("value".equals(attr)) {
                value = parser.getAttributeValue(i);
            }
        }
        if (name != null) {
            name = name.trim();
            if (name.length() != 0 && value != null) {
                value = value.trim();
                if (value.length() != 0) {
                    StringBuilder builder = this.mTempBuilder;
                    builder.append(name).append('=').append(value).append(';');
                }
            }
        }
    }

    /**
     * Returns to READY so that following top-level elements are recognized again.
     */
    private void cleanup() {
        mTempId = -1;
        mTempState = STATE_READY;
        mTempBuilder.setLength(0);
    }

    /**
     * Holds the configuration softly plus an optional strong field. Once setHardCache has run, the
     * strong field keeps the referent reachable, so getConfiguration cannot return null.
     */
    private static class ConfigurationCache extends SoftReference<TagsConfiguration> {

        TagsConfiguration mConfiguration;

        public ConfigurationCache(TagsConfiguration configuration) {
            super(configuration);
        }

        TagsConfiguration getConfiguration() {
            return mConfiguration != null ? mConfiguration : get();
        }

        void setHardCache(TagsConfiguration configuration) {
            mConfiguration = configuration;
        }
    }
}
