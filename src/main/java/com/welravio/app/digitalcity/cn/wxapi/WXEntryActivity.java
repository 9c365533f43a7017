/*
 * Handles requests that arrive from WeChat through ShareSDK's handler activity. A get request
 * opens this app's launch activity, and a show request displays the extension info of an
 * app-extend message as a toast.
 */
package com.welravio.app.digitalcity.cn.wxapi;

import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Log.d("devuser", "Summary News onGetMessageFromWXReq...");
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        Log.d("devuser", "Summary News onShowMessageFromWXReq...");
        // Messages without a WXAppExtendObject payload are logged and otherwise ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

}
