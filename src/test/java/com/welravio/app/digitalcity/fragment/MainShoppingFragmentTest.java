/*
 * Hosts MainShoppingFragment in a plain FragmentActivity and drives its Youzan web page through
 * the JavaScript bridge registered as YouzanJsBridge. Two history entries are pushed so that going
 * back can be observed. The first getUserInfo call happens signed out and must start
 * LoginActivity, and a cancelled result makes the page go back once. After login through
 * DetailsTest and a stored user name, the same call passes the member to the page as JSON in a
 * javascript: URL.
 */
package com.welravio.app.digitalcity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.util.PreferenceUtils;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop page (MainShoppingFragment) on the Youzan stand-in: the page asks the bridge for the member. */
public class MainShoppingFragmentTest extends DetailsTest {

    @Test
    public void shopPageAsksForLoginThenGetsTheMemberAndGoesBackWhenLoginIsCancelled() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainShoppingFragment shop = new MainShoppingFragment();
        // commitNow attaches the fragment at once, so its view and web view exist on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
        YouzanBrowser web = shop.getView().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        // The shop opens the community/shop path on the server's base address.
        assertEquals(server.base() + "/community/shop", page.getLastLoadedUrl());
        page.pushEntryToHistory(server.base() + "/community/shop");
        page.pushEntryToHistory(server.base() + "/community/goods.html");
        YouzanBrowser.Bridge bridge = (YouzanBrowser.Bridge) page.getJavascriptInterface("YouzanJsBridge");

        bridge.getUserInfo();
        // The bridge's work is posted to the main looper, so the looper is idled before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Cancelling login sends the page back one history entry.
        shadowOf(host).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(1, page.getGoBackInvocations());

        // login from DetailsTest signs in member 1001; the nickname comes from the stored user
        // name preference.
        login("1001");
        PreferenceUtils.getInstance(host).putString("preference_user_name", "张三");
        bridge.getUserInfo();
        shadowOf(Looper.getMainLooper()).idle();
        // The member reaches the page as an onUserInfo call with userId, gender and nickName, in
        // that order.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:onUserInfo({\"userId\":\"1001\",\"gender\":1,\"nickName\":\"张三\""));
    }
}
