// Plain stand-in for ShareSDK's ShareSDK entry point: hands out platforms by name; nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    /**
     * Both timeout values are ignored here, while ShareSDK applies them to its requests.
     */
    public static void setConnTimeout(int millis) {
    }

    public static void setReadTimeout(int millis) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
