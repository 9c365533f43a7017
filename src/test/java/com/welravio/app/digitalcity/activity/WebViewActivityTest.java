/*
 * Checks the two web screens. WebViewActivity, started through startWithShare, loads its link,
 * shows its title, shares through the menu and closes on back. Started through startWithLink, it
 * hides the share icon. WebActivity turns its type extra into a title and a page link on the
 * server. loaded() reads the last URL given to the content WebView.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.framework.Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends DetailsTest {
    private static String loaded(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.id_content_webview_view)).getLastLoadedUrl();
    }

    @Test
    public void webPageLoadsItsLinkSharesAndBackCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String link = server.base() + "/page/w1";
        // Started from a plain host activity, so the intent it builds is taken from the host's
        // started-activity queue.
        WebViewActivity.startWithShare(host, server.base() + "/image/w1.png", "城市活动", link, "w1", true);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(link, loaded(a));
        assertEquals("城市活动", ((TextView) a.findViewById(R.id.actionbar_title_tv)).getText().toString());
        a.findViewById(R.id.iv_actionbar_right).performClick();
        // Item 2 of the share menu shares the link, title and image, and the result is read from
        // Platform.lastShare.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(link, Platform.lastShare.getUrl());
        assertEquals("城市活动", Platform.lastShare.getTitle());
        assertEquals(server.base() + "/image/w1.png", Platform.lastShare.getImageUrl());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        WebViewActivity.startWithLink(host, link);
        WebViewActivity plain = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Opened with only a link, the screen has nothing to share, so the share icon is hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.iv_actionbar_right).getVisibility());
    }

    @Test
    public void policyPageFromSettingsOpensItsBranchLink() throws Exception {
        Intent intent = intent(WebActivity.class);
        // Type 2 is the service policy page, the same extra the settings screen sends for that
        // row.
        intent.putExtra("type", 2);
        WebActivity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(a.getString(R.string.details_web_service), ((TextView) a.findViewById(R.id.actionbar_title_tv)).getText().toString());
        // The page link loads asynchronously, so the test waits for it.
        waitFor(() -> (server.base() + "/page/service").equals(loaded(a)));
    }
}
