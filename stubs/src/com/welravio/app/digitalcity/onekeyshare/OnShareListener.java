// Plain stand-in for ShareSDK's OnekeyShare GUI (copied into apps): lets the app adjust a share before it goes.
package com.welravio.app.digitalcity.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface OnShareListener {
    void onShare(Platform platform, Platform.ShareParams shareParams);
}
