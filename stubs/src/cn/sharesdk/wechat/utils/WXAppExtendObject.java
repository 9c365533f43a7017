// Plain stand-in for WeChat's WXAppExtendObject: app data passed in a WeChat message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
