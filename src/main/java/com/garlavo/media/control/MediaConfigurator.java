/*
 * Holds the playback choices of bitrate, closed caption and language, plus a saved link strategy,
 * each as a lasting default and a current session value. DefaultMediaConfigurator keeps everything
 * in SharedPreferences, and its session methods read and write the same keys as the default ones.
 * TransientMediaConfigurator keeps the values in memory and passes only the strategy on to a
 * wrapped configurator. In that class, defaults set before beginSession become the session values,
 * and the defaults are then cleared. So a caller sets defaults, calls beginSession, and afterwards
 * reads the session values.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The configurator of the {@link MediaControl}
 * <p>
 * 用于配置 {@link MediaControl} 选择播放链接以及切码率或语言等设置的配置提供者.
 */
public interface MediaConfigurator {

    /**
     * 获取播放链接策略.
     *
     * @return The strategy.
     */
    MediaStrategy getMediaStrategy();

    /**
     * 设置播放链接策略.
     *
     * @param strategy The strategy to set.
     */
    void setMediaStrategy(MediaStrategy strategy);

    /**
     * 获取默认选择的码率.
     *
     * @return The bandwidth.
     */
    int getDefaultBandwidth();

    /**
     * 获取当前选择的码率.
     *
     * @return The bandwidth.
     */
    int getSessionBandwidth();

    /**
     * 设置默认选择的码率.
     *
     * @param bandwidth The bandwidth to set.
     */
    void setDefaultBandwidth(int bandwidth);

    /**
     * 设置当前选择的码率.
     *
     * @param bandwidth The bandwidth to set.
     */
    void setSessionDefaultBandwidth(int bandwidth);

    /**
     * 获取默认选择的字幕.
     *
     * @return The closed caption.
     */
    int getDefaultClosedCaption();

    /**
     * 获取当前选择的字幕.
     *
     * @return The closed caption.
     */
    int getSessionClosedCaption();

    /**
     * 设置默认选择的字幕.
     *
     * @param closedCaption The closed caption to set.
     */
    void setDefaultClosedCaption(int closedCaption);

    /**
     * 设置当前选择的字幕.
     *
     * @param closedCaption The closed caption to set.
     */
    void setSessionDefaultClosedCaption(int closedCaption);

    /**
     * 获取默认选择的语言.
     *
     * @return The language code.
     */
    String getDefaultLanguage();

    /**
     * 获取当前选择的语言.
     *
     * @return The language code.
     */
    String getSessionLanguage();

    /**
     * 获取默认选择的语言名称.
     *
     * @return The language name.
     */
    String getDefaultLanguageName();

    /**
     * 获取当前选择的语言名称.
     *
     * @return The language name.
     */
    String getSessionLanguageName();

    /**
     * 设置默认选择的语言.
     *
     * @param language     The language code. e.g. "en".
     * @param languageName The language name. e.g. "English".
     */
    void setDefaultLanguage(String language, String languageName);

    /**
     * 设置当前选择的语言.
     *
     * @param language     The language code. e.g. "en".
     * @param languageName The language name. e.g. "English".
     */
    void setSessionDefaultLanguage(String language, String languageName);

    /**
     * 开始新的播放.
     */
    void beginSession();

    /**
     * Stores every value in one preferences file, so choices survive restarts. Session and default
     * share one key each, so changing a session value also changes the lasting default.
     */
    class DefaultMediaConfigurator implements MediaConfigurator {

        /**
         * Returned by the language getters when nothing has been saved yet; the name constant
         * plays the same role for the language name.
         */
        protected static final String INIT_LANGUAGE = null;

        protected static final String INIT_NAME = null;

        /**
         * Returned when no bitrate or caption has been saved; the caption constant plays the same
         * role for captions.
         */
        protected static final int INIT_BANDWIDTH = 0;

        protected static final int INIT_CLOSED_CAPTION = 0;

        /**
         * A single instance that getMediaStrategy rebuilds and returns on every call, so each
         * caller gets the same object and a later call overwrites what an earlier caller holds.
         */
        protected final MediaStrategy mStrategy;

        protected final SharedPreferences mPreferences;

        /**
         * Video and audio use different preference file names, so settings for one never overwrite
         * the other.
         */
        public static DefaultMediaConfigurator newVideoInstance(Context context) {
            return new DefaultMediaConfigurator(context, "_garlavo_default_media_configurator_video");
        }

        public static DefaultMediaConfigurator newAudioInstance(Context context) {
            return new DefaultMediaConfigurator(context, "_garlavo_default_media_configurator_audio");
        }

        public DefaultMediaConfigurator(Context context, String name) {
            mStrategy = new MediaStrategy();
            mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        @Override
        public MediaStrategy getMediaStrategy() {
            MediaStrategy strategy = mStrategy;
            // Cleared before parsing so values from an earlier read do not mix with the stored
            // one; when nothing has been saved, null is passed on to fromString.
            strategy.clean();
            strategy.fromString(mPreferences.getString("_strategy", null));
            return strategy;
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            String value = strategy.toString();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a getMediaStrategy call right after this already sees the new value.
            mPreferences.edit().putString("_strategy", value).apply();
        }

        @Override
        public int getDefaultBandwidth() {
            return mPreferences.getInt("_bandwidth", INIT_BANDWIDTH);
        }

        @Override
        public int getSessionBandwidth() {
            // There is no separate session value here; this reads the same key as the default
            // getter.
            return getDefaultBandwidth();
        }

        @Override
        public void setDefaultBandwidth(int bandwidth) {
            mPreferences.edit().putInt("_bandwidth", bandwidth).apply();
        }

        @Override
        public void setSessionDefaultBandwidth(int bandwidth) {
            setDefaultBandwidth(bandwidth);
        }

        @Override
        public int getDefaultClosedCaption() {
            return mPreferences.getInt("_closed_caption", INIT_CLOSED_CAPTION);
        }

        @Override
        public int getSessionClosedCaption() {
            return getDefaultClosedCaption();
        }

        @Override
        public void setDefaultClosedCaption(int closedCaption) {
            mPreferences.edit().putInt("_closed_caption", closedCaption).apply();
        }

        @Override
        public void setSessionDefaultClosedCaption(int closedCaption) {
            setDefaultClosedCaption(closedCaption);
        }

        @Override
        public String getDefaultLanguage() {
            return mPreferences.getString("_language", INIT_LANGUAGE);
        }

        @Override
        public String getSessionLanguage() {
            return getDefaultLanguage();
        }

        @Override
        public String getDefaultLanguageName() {
            return mPreferences.getString("_name", INIT_NAME);
        }

        @Override
        public String getSessionLanguageName() {
            return getDefaultLanguageName();
        }

        @Override
        public void setDefaultLanguage(String language, String languageName) {
            // Both keys go in one edit, so the code and the name are stored together rather than
            // one without the other.
            mPreferences.edit().putString("_language", language).putString("_name", languageName).apply();
        }

        @Override
        public void setSessionDefaultLanguage(String language, String languageName) {
            setDefaultLanguage(language, languageName);
        }

        /**
         * Nothing to do, because session values are the stored defaults themselves.
         */
        @Override
        public void beginSession() {
        }

    }

    /**
     * In-memory configurator in which the default fields act as pending choices for the next
     * session. beginSession moves them into the session fields and resets them, so the default
     * getters return null or 0 until something sets them again.
     */
    class TransientMediaConfigurator implements MediaConfigurator {

        /**
         * Used only for the media strategy; none of the bitrate, caption or language values pass
         * through it.
         */
        private final MediaConfigurator mConfigurator;

        private int mDefaultClosedCaptionChannel;

        private String mDefaultLanguage;

        private String mDefaultLanguageName;

        private int mDefaultBandwidth;

        private int mSessionClosedCaptionChannel;

        private String mSessionLanguage;

        private String mSessionLanguageName;

        private int mSessionBandwidth;

        public TransientMediaConfigurator(MediaConfigurator configurator) {
            mConfigurator = configurator;
            // Starts the defaults at null or 0; the session fields start at the same values as
            // field defaults.
            reset();
        }

        public static TransientMediaConfigurator newVideoInstance(Context context) {
            return new TransientMediaConfigurator(DefaultMediaConfigurator.newVideoInstance(context));
        }

        public static TransientMediaConfigurator newAudioInstance(Context context) {
            return new TransientMediaConfigurator(DefaultMediaConfigurator.newAudioInstance(context));
        }

        @Override
        public MediaStrategy getMediaStrategy() {
            return mConfigurator.getMediaStrategy();
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            mConfigurator.setMediaStrategy(strategy);
        }

        @Override
        public int getDefaultBandwidth() {
            return mDefaultBandwidth;
        }

        @Override
        public int getSessionBandwidth() {
            return mSessionBandwidth;
        }

        @Override
        public void setDefaultBandwidth(int mDefaultBandwidth) {
            // The new value also goes to the session field, so the current playback sees it
            // without waiting for beginSession. Example: setDefaultBandwidth(800) makes both 800;
            // after beginSession the session value is still 800 and the default is 0.
            this.mDefaultBandwidth = mDefaultBandwidth;
            mSessionBandwidth = mDefaultBandwidth;
        }

        @Override
        public void setSessionDefaultBandwidth(int mSessionBandwidth) {
            // Changes only the session value. The next beginSession overwrites it with the pending
            // default, which is 0 if none was set since the last session. Example:
            // setSessionDefaultBandwidth(500), then beginSession with no new default, leaves the
            // session value at 0.
            this.mSessionBandwidth = mSessionBandwidth;
        }

        @Override
        public int getDefaultClosedCaption() {
            return mDefaultClosedCaptionChannel;
        }

        @Override
        public int getSessionClosedCaption() {
            return mSessionClosedCaptionChannel;
        }

        @Override
        public void setDefaultClosedCaption(int mDefaultClosedCaptionChannel) {
            // Like bitrate, a new default caption channel applies to the running session at once.
            this.mDefaultClosedCaptionChannel = mDefaultClosedCaptionChannel;
            mSessionClosedCaptionChannel = mDefaultClosedCaptionChannel;
        }

        @Override
        public void setSessionDefaultClosedCaption(int mSessionClosedCaptionChannel) {
            this.mSessionClosedCaptionChannel = mSessionClosedCaptionChannel;
        }

        @Override
        public String getDefaultLanguage() {
            return mDefaultLanguage;
        }

        @Override
        public String getSessionLanguage() {
            return mSessionLanguage;
        }

        @Override
        public String getDefaultLanguageName() {
            return mDefaultLanguageName;
        }

        @Override
        public String getSessionLanguageName() {
            return mSessionLanguageName;
        }

        @Override
        public void setDefaultLanguage(String mSessionLanguage, String mSessionLanguageName) {
            // Despite the parameter names, both the session and the default fields receive the
            // given code and name.
            this.mSessionLanguage = mSessionLanguage;
            this.mDefaultLanguage = mSessionLanguage;
            this.mSessionLanguageName = mSessionLanguageName;
            this.mDefaultLanguageName = mSessionLanguageName;
        }

        @Override
        public void setSessionDefaultLanguage(String mSessionLanguage, String mSessionLanguageName) {
            this.mSessionLanguage = mSessionLanguage;
            this.mSessionLanguageName = mSessionLanguageName;
        }

        /**
         * Has the same effect as setSessionDefaultLanguage but is not part of the interface, so
         * only callers holding this concrete type can use it.
         */
        public void setSessionLanguage(String language, String languageName) {
            mSessionLanguage = language;
            mSessionLanguageName = languageName;
        }

        @Override
        public void beginSession() {
            // The copy must come before reset; reversing the order would start every session with
            // null and 0.
            mSessionLanguage = mDefaultLanguage;
            mSessionLanguageName = mDefaultLanguageName;
            mSessionBandwidth = mDefaultBandwidth;
            mSessionClosedCaptionChannel = mDefaultClosedCaptionChannel;
            reset();
        }

        /**
         * Clears only the pending defaults; the session fields keep the values just copied into
         * them.
         */
        private void reset() {
            mDefaultLanguage = null;
            mDefaultLanguageName = null;
            mDefaultBandwidth = 0;
            mDefaultClosedCaptionChannel = 0;
        }

    }

}
