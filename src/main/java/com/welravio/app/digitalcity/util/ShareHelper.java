/*
 * Wraps the third-party share SDK for the app: it builds share URLs from a configured base plus a
 * menu id and an item id, fills in share parameters, and either shares straight to one named
 * platform or opens the OneKeyShare picker. One lazily created instance serves every call, and the
 * picker methods store the title on it before show(), so onShare, which runs for the platform the
 * user picks, applies the latest call's title to WeChat Moments. Picker shares report back through
 * this object's callbacks, while shareToPlatform installs its own toast-showing listener.
 * shareAppDownload bypasses the SDK and uses the system share chooser.
 */
package com.welravio.app.digitalcity.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.orhanobut.logger.Logger;
import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.MyApplication;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.api.Base64Codec;
import com.welravio.app.digitalcity.api.ServiceConfig;
import com.welravio.app.digitalcity.util.ToastUtils;
import com.welravio.app.digitalcity.onekeyshare.OneKeyShare;
import com.welravio.app.digitalcity.onekeyshare.OnShareListener;

import java.util.HashMap;

/**
 * 分享封装类
 *
 */
public class ShareHelper implements PlatformActionListener, OnShareListener {

    /**
     * Created on the first getInstance call and kept for the process; the shareTitle and
     * appContext on it are overwritten by each share call.
     */
    private static ShareHelper instance;

    private ShareHelper() {
    }

    private Context appContext;

    public static ShareHelper getInstance() {

        if (instance == null) {

            instance = new ShareHelper();
        }

        return instance;
    }

    public void shareToPlatform(String name, final Context context, String title, String shortTitle,
                                String id, String imgUrl, String content) {

        String url = ServiceConfig.getInstance().getUrl("feed.share.html");
        // The page name is shortTitle itself, except for two menus that use news.html; with id
        // "42", shortTitle "video" gives base + "video.html?menuId=video&id=42&handleFlag=1",
        // while "allpeople" (matched ignoring case) gives base +
        // "news.html?menuId=allpeople&id=42&handleFlag=1".
        String reqStr = url + shortTitle + ".html?menuId=" + shortTitle + "&id=" + id + "&handleFlag=1";

        if (shortTitle.equalsIgnoreCase("allpeople")
                || shortTitle.equalsIgnoreCase("industryfeature")) {

            reqStr = url + "news.html?menuId=" + shortTitle + "&id=" + id + "&handleFlag=1";
        }

        Platform.ShareParams shareParams = new Platform.ShareParams();

        // Both WeChat targets are told to share a web page; other platforms keep the SDK's default
        // type.
        if (name.equalsIgnoreCase(cn.sharesdk.wechat.moments.WechatMoments.NAME)
                || name.equalsIgnoreCase(cn.sharesdk.wechat.friends.Wechat.NAME)) {

            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        }

        shareParams.setUrl(reqStr);
        shareParams.setTitleUrl(reqStr);
        // Null or empty content falls back to the share_content string.
        shareParams.setText(content == null || content.length() == 0 ? context.getString(R.string.share_content) : content);
        shareParams.setTitle(title);

        // Without an image URL, the locally stored share image is used instead.
        if (imgUrl == null || imgUrl.length() == 0)
            shareParams.setImagePath(MyApplication.getInstance().shareImagePath);
        else
            shareParams.setImageUrl(imgUrl);

        // Replaces any listener on the platform, so this share's results reach these toasts and
        // not this class's callbacks.
        Platform platform = ShareSDK.getPlatform(name);

        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

                ToastUtils.showToast(context, "分享成功", R.drawable.ic_toast_happy);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ToastUtils.showToast(context, "分享失败", R.drawable.ic_toast_happy);

            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtils.showToast(context, "取消分享", R.drawable.ic_toast_happy);
            }
        });

        platform.share(shareParams);

        // Shown right after share() starts and before any callback; the result toast follows
        // later.
        ToastUtils.showToast(context, "分享操作正在后台进行..", R.drawable.ic_toast_happy);

    }

    /**
     * Same URL rules as shareToPlatform, but opens the OneKeyShare picker so the user chooses the
     * platform.
     */
    public void shareWebPage(Context context, String title, String shortTitle, String id, String imgUrl, String content) {

        String url = ServiceConfig.getInstance().getUrl("feed.share.html");
        String reqStr = url + shortTitle + ".html?menuId=" + shortTitle + "&id=" + id + "&handleFlag=1";

        if (shortTitle.equalsIgnoreCase("allpeople")
                || shortTitle.equalsIgnoreCase("industryfeature")) {

            reqStr = url + "news.html?menuId=" + shortTitle + "&id=" + id + "&handleFlag=1";
        }

        LogUtils.logDebug("shareUrl:" + reqStr);

        shareTitle = title;
        appContext = context;

        String mCotent = content;
        if (mCotent == null || mCotent.length() == 0)
            mCotent = context.getString(R.string.share_content);

        // 分享操作
        OneKeyShare oks = new OneKeyShare();

        // title标题
        oks.setTitle(shareTitle);

        // titleUrl是标题的网络链接
        oks.setTitleUrl(reqStr);

        // text是分享文本
        oks.setText(mCotent);

        if (imgUrl == null || imgUrl.length() == 0)
            oks.setImagePath(MyApplication.getInstance().shareImagePath);
        else
            // 网络图片的url地址
            oks.setImageUrl(imgUrl);

        // url链接
        oks.setUrl(reqStr);

        // comment是对分享内容的评论
        oks.setComment(mCotent);

        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(reqStr);

        // 设置回调监听并启动分享界面
        oks.setCallback((PlatformActionListener) this);
        // This object handles both the results and the per-platform onShare hook, which reads the
        // shareTitle set above.
        oks.setOnShareListener((OnShareListener) this);
        oks.show(context);
    }

    /**
     * Shares an arbitrary URL as given. It stores title on the singleton so onShare applies this
     * call's title.
     */
    public void shareUrl(Context context, String url, String title,
                         String content, String imgUrl) {

        shareTitle = title;

        String mCotent = content;
        if (mCotent == null || mCotent.length() == 0)
            mCotent = context.getString(R.string.share_content);


        // 分享操作
        OneKeyShare oks = new OneKeyShare();

        // title标题
        oks.setTitle(title);

        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);

        // text是分享文本
        oks.setText(mCotent);

        // Only null selects the local image; an empty imgUrl is passed to setImageUrl as it is,
        // unlike in shareWebPage.
        if (imgUrl == null)
            oks.setImagePath(MyApplication.getInstance().shareImagePath);
        else
            // 网络图片的url地址
            oks.setImageUrl(imgUrl);

        // url链接
        oks.setUrl(url);

        // comment是对分享内容的评论
        oks.setComment(mCotent);

        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 设置回调监听并启动分享界面
        oks.setCallback((PlatformActionListener) this);
        oks.setOnShareListener((OnShareListener) this);

        oks.show(context);
    }

    public void shareVideoPage(Context context) {

        String url = ServiceConfig.getInstance().getUrl("feed.share.vod.page");

        // A missing or empty configured URL makes the call do nothing, with no picker shown.
        if (TextUtils.isEmpty(url))
            return;

        // The title is always the app name, which is also used as the comment.
        shareTitle = context.getString(R.string.app_name);
        appContext = context;

        String mCotent = context.getString(R.string.share_content);

        // 分享操作
        OneKeyShare oks = new OneKeyShare();

        //关闭sso授权
        oks.disableSsoWhenAuthorize();

        // title标题
        oks.setTitle(shareTitle);

        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);

        // text是分享文本
        oks.setText(mCotent);

        oks.setImagePath(MyApplication.getInstance().shareImagePath);

        // url链接
        oks.setUrl(url);

        // comment是对分享内容的评论
        oks.setComment(shareTitle);

        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 设置回调监听并启动分享界面
        oks.setCallback((PlatformActionListener) this);
        oks.setOnShareListener((OnShareListener) this);
        oks.show(context);
    }

    public void shareVideoLink(Context context, String title, String shortTitle,
                               String id, String desc, String imgUrl) {

        String pageUrl = ServiceConfig.getInstance().getUrl("feed.share.html");

        // title and desc go through Base64Codec.encodeString before being placed in the query,
        // while id and imgUrl are appended raw.
        String reqStr = pageUrl + shortTitle + ".html?vod=" + id + "&title="
                + Base64Codec.encodeString(title) + "&summary="
                + Base64Codec.encodeString(desc) + "&videoCoverImgUrl=" + imgUrl;

        Logger.d((Object) reqStr);

        shareTitle = title;
        appContext = context;

        // The share text is this fixed string with the full link appended directly after it.
        String mCotent = context.getString(R.string.share_content);

        // 分享操作
        OneKeyShare oks = new OneKeyShare();

        //关闭sso授权
        oks.disableSsoWhenAuthorize();

        // title标题
        oks.setTitle(shareTitle);

        // titleUrl是标题的网络链接
        oks.setTitleUrl(reqStr);

        // text是分享文本
        oks.setText(mCotent + reqStr);

        // As in shareUrl, only a null imgUrl falls back to the local image.
        if (imgUrl == null)
            oks.setImagePath(MyApplication.getInstance().shareImagePath);
        else
            // 网络图片的url地址
            oks.setImageUrl(imgUrl);

        // url链接
        oks.setUrl(reqStr);

        // comment是对分享内容的评论
        oks.setComment(mCotent);

        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(reqStr);

        // 设置回调监听并启动分享界面
        oks.setCallback((PlatformActionListener) this);
        oks.setOnShareListener((OnShareListener) this);

        oks.show(context);
    }

    private String shareTitle;
    private String wechatPackage = "com.tencent.mm";
    private String qqPackage = "com.tencetn.mobileqq";
    private String weiboPackage = "com.sina.weibo";
    private boolean chooserShown = false;

    @Override
    public void onShare(Platform platform, Platform.ShareParams shareParams) {

        // Runs for the platform the user picked, before sharing; for WeChat friends it sets this
        // object as the result listener.
        if (Wechat.NAME.equals(platform.getName()))
            platform.setPlatformActionListener(this);

        // Moments gets the stored title when one exists; other platforms keep what OneKeyShare
        // set.
        if (WechatMoments.NAME.equals(platform.getName()) && !TextUtils.isEmpty(shareTitle)) {

            shareParams.setTitle(shareTitle);
        }
    }

    public void resetShare() {
    }

    public void shareAppDownload(Context context) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Plain-text share of the share_content string followed directly by the download page URL.
        sendIntent.setType("text/plain");

        String url = ServiceConfig.getInstance().getUrl("feed.download.html");
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content) + url);
        // The cast that follows requires context to be a MainActivity, or a ClassCastException is
        // thrown; the chooser's result returns there with request code 100.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ((MainActivity) context).startActivityForResult(Intent.createChooser(sendIntent, "分享"), 100);
        chooserShown = true;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Picker cancellations are only logged, and no toast is shown.
        Log.d("ShareHelper", "cancel share..." + platform.getName());
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        Log.d("ShareHelper", "complete share..." + platform.getName());

        if (AppGlobals.notificationId != 4
                && AppGlobals.notificationId != 6) {

            return;
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

        Log.d("ShareHelper", "error share..." + platform.getName()
                + throwable.getMessage());

        // The failure toast is posted through the application's handler with the application as
        // context, so it does not depend on the activity that opened the picker.
        MyApplication.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {

                ToastUtils.showToast(MyApplication.getInstance(), "分享失败", R.drawable.ic_toast_sad);
            }
        });

    }

}
