// Plain stand-in for the Youzan shop SDK's YouzanBrowser: a WebView; no shop page raises events here,
// so subscribing does nothing.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.sdk.web.event.UserInfoEvent;

public class YouzanBrowser extends WebView {

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(UserInfoEvent event) {
    }

    // Goes back one page if there is one; says whether it did.
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
