// Plain stand-in for the Youzan shop SDK's YouzanChromeClient: a plain WebChromeClient.
package com.youzan.sdk.web.plugin;

import android.webkit.WebChromeClient;

public class YouzanChromeClient extends WebChromeClient {
}
