// Plain stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat calls back, with hooks for
// the messages WeChat sends it.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
