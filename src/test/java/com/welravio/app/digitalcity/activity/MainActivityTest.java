/*
 * Tests the main screen's start-up against the StandInServer. It loads the remote config, selects
 * tab 0 and shows the bottom bar, switches tabs on tap, and after recreation holds a single
 * content view. When the config cannot be loaded, it stays on tab -1 with a retry dialog, and
 * retrying against a restarted server completes the start.
 */
package com.welravio.app.digitalcity.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.digitalcity.AppGlobals;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.api.ServiceConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    @Test
    public void startLoadsConfigFromStandInAndShowsBottomBar() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.getCurrentTab() == 0);
        // The API URL is the server base plus /api, which shows the config was read from this
        // test's server.
        assertEquals(server.base() + "/api", ServiceConfig.getInstance().getUrl("feed.pre.api.url"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_tab_press_1).getVisibility());
        activity.findViewById(R.id.fl_tab_5).performClick();
        assertEquals(4, activity.getCurrentTab());
        // Leaving tab 0 hides its pressed-state image.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_tab_press_1).getVisibility());
        // A turned screen holds the tab it opens, not the tabs restored from before under it.
        MainActivity turned = controller.recreate().get();
        waitFor(() -> turned.getCurrentTab() == 0);
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.main_container)).getChildCount());
    }

    @Test
    public void configThatFailsToLoadShowsRetryDialog() throws Exception {
        // With the server down, the config request fails and the retry dialog appears.
        server.stop();
        ServiceConfig.getInstance().setBaseUrl(AppGlobals.sharedString);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_get_config), shadowOf(dialog).getMessage().toString());
        // -1 means no tab has been selected while the config is missing.
        assertEquals(-1, activity.getCurrentTab());
        // The restarted server may listen on a different free port, so both the global URL and
        // ServiceConfig are updated before retrying. stopServer later stops this new server
        // through the field.
        server = standin.StandInServer.start();
        AppGlobals.sharedString = server.configUrl();
        ServiceConfig.getInstance().setBaseUrl(AppGlobals.sharedString);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getCurrentTab() == 0);
        assertTrue(activity.findViewById(R.id.bottom_tab).isShown());
    }
}
