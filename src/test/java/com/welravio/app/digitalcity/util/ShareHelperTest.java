package com.welravio.app.digitalcity.util;

import android.content.Intent;

import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.cn.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareHelperTest extends DetailsTest {
    @Test
    public void appLinkGoesToSystemChooserAndWechatCallbacksReachTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareHelper.getInstance().shareAppDownload(main);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser carries the actual share intent inside EXTRA_INTENT, not in its own extras.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.base() + "/page/download"));

        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXMediaMessage message = new WXMediaMessage();
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "n1";
        message.mediaObject = extend;
        // The media object is a WXAppExtendObject, and its extInfo is expected back verbatim as
        // the toast text.
        wx.onShowMessageFromWXReq(message);
        assertEquals("n1", ShadowToast.getTextOfLatestToast());
        // The same message, sent as a request for content, must make the activity start
        // MainActivity.
        wx.onGetMessageFromWXReq(message);
        assertEquals(MainActivity.class.getName(), shadowOf(wx).getNextStartedActivity().getComponent().getClassName());
    }
}
