/*
 * Holds the settings for one playback request: a source string, a source kind, an optional content
 * type, a start offset, an ad flag, an encryption object and a free-form parameter map. Most
 * setters return the same instance so calls can be chained, and toString renders the source, kind,
 * content type and parameters as labelled lines. The instance is mutable and has no
 * synchronization, so sharing it across threads needs outside locking.
 */
package com.garlavo.media.control;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MediaRequest implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes previously serialized instances fail to
     * deserialize, and the parameter values and encryption object must themselves be serializable
     * for writing to succeed.
     */
    private static final long serialVersionUID = 3890759293564429196L;

    /**
     * a int field, indicate the data source is unknown
     */
    public static final int DATA_SOURCE_TYPE_UNKNOWN = 0;

    /**
     * a int field, indicate the data source is a normal one
     */
    public static final int DATA_SOURCE_TYPE_ARCHIVE = 1;

    /**
     * a int field, indicate the data source is a live one
     */
    public static final int DATA_SOURCE_TYPE_LIVE = 2;

    public static final String CONTENT_TYPE_MP4 = "video/mp4";

    public static final String CONTENT_TYPE_M3U8 = "application/x-mpegURL";

    /**
     * Created lazily by getParams and null until then, which is why getParam and toString check
     * for null first.
     */
    private HashMap<String, Object> mParameters;
    private String mDataSource;
    private String mContentType;
    /**
     * Boxed so that null can mean no start position was given, as distinct from 0.
     */
    private Long mSeekWhenPrepared;
    private int mDataSourceType;
    private boolean mAdvertisementEnabled;
    private MediaEncryption mMediaEncryption;

    /**
     * Delegates to the two-argument constructor, so a request with no source still gets type
     * UNKNOWN and ads enabled.
     */
    public MediaRequest() {
        this(null);
    }

    public MediaRequest(final String dataSource) {
        this(dataSource, DATA_SOURCE_TYPE_UNKNOWN);
    }

    public MediaRequest(final String dataSourceName, final int dataSourceType) {
        mDataSource = dataSourceName;
        mDataSourceType = dataSourceType;
        // Ads start enabled, so callers must opt out with setAdvertisementEnabled(false).
        mAdvertisementEnabled = true;
    }

    public MediaRequest setDataSource(final String dataSourceName) {
        mDataSource = dataSourceName;
        return this;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public MediaRequest setDataSourceType(final int dataSourceType) {
        mDataSourceType = dataSourceType;
        return this;
    }

    public int getDataSourceType() {
        return mDataSourceType;
    }

    /**
     * Unlike the other setters it returns void, so it cannot sit inside a chain of calls.
     */
    public void setMediaEncryption(final MediaEncryption mediaEncryption) {
        mMediaEncryption = mediaEncryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mMediaEncryption;
    }

    public MediaRequest setSeekWhenPrepared(final Long millis) {
        mSeekWhenPrepared = millis;
        return this;
    }

    public Long getSeekWhenPrepared() {
        return mSeekWhenPrepared;
    }

    public MediaRequest setAdvertisementEnabled(final boolean enabled) {
        mAdvertisementEnabled = enabled;
        return this;
    }

    public boolean isAdvertisementEnabled() {
        return mAdvertisementEnabled;
    }

    /**
     * Null, empty and whitespace-only input all store null, and other text is stored trimmed, e.g.
     * " video/mp4 " becomes "video/mp4".
     */
    public MediaRequest setContentType(final String contentType) {
        String value = null;

        if (contentType != null) {
            value = contentType.trim();
            if (value.length() == 0) {
                value = null;
            }
        }

        mContentType = value;
        return this;
    }

    public String getContentType() {
        return mContentType;
    }

    @Deprecated
    public MediaRequest setM3u8DataSource(final Boolean enabled) {
        // the argument is ignored, the content type is always set to M3U8
        return setContentType(CONTENT_TYPE_M3U8);
    }

    @Deprecated
    public boolean isM3u8DataSource() {
        // Exact, case-sensitive match against the constant, so "application/x-mpegurl" returns
        // false.
        return CONTENT_TYPE_M3U8.equals(mContentType);
    }

    /**
     * Goes through getParams so the map is created on first use; a repeated key replaces its
     * earlier value.
     */
    public MediaRequest putParam(final String key, final Object value) {
        getParams().put(key, value);
        return this;
    }

    public Object getParam(final String key) {
        // Reads without creating the map, so a lookup on a fresh request returns null and
        // allocates nothing.
        return mParameters != null ? mParameters.get(key) : null;
    }

    /**
     * Returns the live backing map, not a copy; changes made through it show up in getParam and
     * toString.
     */
    public Map<String, Object> getParams() {
        HashMap<String, Object> parameters = mParameters;

        if (parameters == null) {
            mParameters = parameters = new HashMap<String, Object>();
        }

        return parameters;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toString(buffer, null);
        return buffer.toString();
    }

    /**
     * Writes four labelled lines, uri, type, content type and parameters, each preceded by prefix
     * when it is non-null; a null source prints as 'null'.
     */
    public void toString(final StringBuffer buffer, final String prefix) {
        if (prefix != null) {
            buffer.append(prefix);
        }

        buffer.append("uri: '");
        buffer.append(mDataSource);
        buffer.append("'\n");

        if (prefix != null) {
            buffer.append(prefix);
        }

        buffer.append("type: '");

        // Codes other than ARCHIVE and LIVE, including UNKNOWN and any other int, print as
        // "unknown".
        switch (mDataSourceType) {
            case DATA_SOURCE_TYPE_ARCHIVE:
                buffer.append("normal");
                break;
            case DATA_SOURCE_TYPE_LIVE:
                buffer.append("live");
                break;
            default:
                buffer.append("unknown");
                break;
        }

        buffer.append("'\n");

        if (prefix != null) {
            buffer.append(prefix);
        }

        buffer.append("content type: '");
        buffer.append(mContentType != null ? mContentType : "unspecified");
        buffer.append("'\n");

        if (prefix != null) {
            buffer.append(prefix);
        }

        buffer.append("parameters: {");

        Map<String, Object> parameters = mParameters;

        // An absent or empty map prints as "parameters: {}".
        if (parameters != null && !parameters.isEmpty()) {
            String paramsPrefix = "\n";

            if (prefix != null) {
                // Entries are indented by the prefix twice, e.g. prefix "  " puts a newline and
                // four spaces before each key: value; entry order follows HashMap iteration and is
                // not defined.
                paramsPrefix += prefix + prefix;
            }

            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                buffer.append(paramsPrefix);
                buffer.append(entry.getKey());
                buffer.append(": ");
                buffer.append(entry.getValue());
            }
        }

        // The closing brace gets no trailing newline, unlike the three lines before it.
        buffer.append("}");
    }
}
