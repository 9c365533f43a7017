// Plain stand-in for the Youzan shop SDK's YouzanSDK: signing a user in hands the user to the shop page
// (its script's onUserInfo); sign-out does nothing.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;

public class YouzanSDK {
    public static void syncRegisterUser(WebView webView, YouzanUser user) {
        webView.loadUrl("javascript:onUserInfo(" + new Gson().toJson(user) + ")");
    }

    /**
     * Empty here, whereas the SDK clears the shop's login.
     */
    public static void userLogout(Context context) {
    }
}
