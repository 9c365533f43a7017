// Plain stand-in for the Youzan shop SDK's YouzanSDK: user sign-in and sign-out with the shop do nothing.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

public class YouzanSDK {
    public static void syncRegisterUser(WebView webView, YouzanUser user) {
    }

    public static void userLogout(Context context) {
    }
}
