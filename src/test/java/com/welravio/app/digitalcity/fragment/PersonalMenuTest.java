/*
 * Checks the personal tab's account targets: menu row 3 shares the app link through a chooser, row
 * 4 opens downloads and row 5 opens contact us. It also checks the avatar, which sends guests to
 * login and members to their profile, and images that are held back while mobile data is blocked.
 * openPersonalTab builds MainActivity through an ActivityController, switches to the fifth tab and
 * waits for the six menu rows. Keeping the controller lets a test replay the lifecycle later. next
 * checks the next started intent the same way as in the tab tests.
 */
package com.welravio.app.digitalcity.fragment;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpHandler;
import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.ContactUsActivity;
import com.welravio.app.digitalcity.activity.DownloadContentActivity;
import com.welravio.app.digitalcity.activity.MainActivity;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.activity.login.ModifyActivity;
import com.welravio.app.digitalcity.util.ScreenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal tab's account targets: share, downloads, contact us, and the avatar behind the login gate. */
public class PersonalMenuTest extends AccountTest {
    /**
     * Kept so a test can drive pause, stop, restart and resume on the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private ListView openPersonalTab() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getCurrentTab() == 0);
        click(activity, R.id.fl_tab_5);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.fragment_personal_list);
        // The menu is ready only when its adapter exists and holds its 6 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        return list;
    }

    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void menuSharesTheAppLinkOpensDownloadsAndContactUsWithItsPage() throws Exception {
        ListView list = openPersonalTab();
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the share_content string followed directly by the server's download
        // page URL, e.g. base + "/page/download".
        assertEquals(activity.getString(R.string.share_content) + server.base() + "/page/download", send.getStringExtra(Intent.EXTRA_TEXT));
        list.performItemClick(list.getChildAt(4), 4, 4);
        next(DownloadContentActivity.class);
        list.performItemClick(list.getChildAt(5), 5, 5);
        Intent intent = next(ContactUsActivity.class);
        // Contact us receives its page URL in the contactUsUrl extra.
        assertEquals(server.base() + "/page/contact", intent.getStringExtra("contactUsUrl"));
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
        assertNull("only the platform action bar", contact.findViewById(R.id.iv_actionbar_back));
        WebView web = (WebView) contact.findViewById(R.id.contact_us_webview);
        // The page is fetched asynchronously and shown with loadDataWithBaseURL, so the test polls
        // until such a load has happened and then checks the HTML it was given.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>联系我们</h3>"));
    }

    @Test
    public void avatarSendsGuestsToLoginAndMembersToTheirProfile() throws Exception {
        openPersonalTab();
        // As a guest, the avatar opens LoginActivity; after loggedIn the same click opens
        // ModifyActivity with the member's id.
        click(activity, R.id.iv_personnal_head);
        next(LoginActivity.class);
        loggedIn("token-1001");
        click(activity, R.id.iv_personnal_head);
        assertEquals("1001", next(ModifyActivity.class).getStringExtra("INTENT_KEY_PERSON_ID"));
    }

    @Test
    public void avatarAndMenuIconsHeldBackOnMobileDataLoadWhenTheTabIsBackWithImagesAllowed() throws Exception {
        // Synchronized because the server's handler threads add to it while the test thread polls
        // it.
        List<String> fetched = Collections.synchronizedList(new ArrayList<>());
        // Records each requested path, then answers 404 with no body (length -1), so image loads
        // fail but every request is still counted.
        HttpHandler counted = ex -> {
            fetched.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(404, -1);
            ex.close();
        };
        // Menu icon requests under /image/menu_ and the avatar under /counted/ both go to the
        // counting handler.
        server.handle("/image/menu_", counted);
        server.handle("/counted/", counted);
        loggedIn("token-1001");
        // The avatar URL comes from this preference, so pointing it at /counted/ makes its fetch
        // visible.
        prefs().putString("preference_users_face_url", server.base() + "/counted/face.png");
        ScreenUtils.mobileDataBlocked = true;
        // The tab first opens while mobile data is blocked.
        openPersonalTab();
        // 设置's switch turned on, then back to the tab.
        ScreenUtils.mobileDataBlocked = false;
        // Replaying pause through resume brings the tab back with images now allowed; the wait
        // passes only when both the avatar and the setting icon have been requested.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> fetched.contains("/counted/face.png") && fetched.contains("/image/menu_setting.png"));
    }
}
