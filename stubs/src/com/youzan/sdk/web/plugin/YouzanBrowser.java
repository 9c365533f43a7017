// Plain stand-in for the Youzan shop SDK's YouzanBrowser: a WebView whose page asks for the user through
// the JavaScript bridge "YouzanJsBridge" (getUserInfo), which calls the subscribed UserInfoEvent.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.youzan.sdk.web.event.UserInfoEvent;

public class YouzanBrowser extends WebView {

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "YouzanJsBridge");
    }

    private UserInfoEvent userInfoEvent;

    public void subscribe(UserInfoEvent event) {
        userInfoEvent = event;
    }

    /** What the shop page calls. */
    public class Bridge {
        @JavascriptInterface
        public void getUserInfo() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (userInfoEvent != null) {
                        // Passes a null env, whereas the SDK passes the calling page's bridge
                        // environment.
                        userInfoEvent.call(null);
                    }
                }
            });
        }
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
