/*
 * Tests SlideContentActivity's tab pages and its login gate against the AppTest server. open()
 * writes the login state into preferences before building the activity, and page() waits for the
 * pager to reach an expected tab count and then takes the first page. Rows are checked through
 * SubMainActivityTest.firstRow, polled with waitFor because they load asynchronously.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welravio.app.digitalcity.AppTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.login.LoginActivity;
import com.welravio.app.digitalcity.fragment.LotteryContentFragment;
import com.welravio.app.digitalcity.fragment.UserListContentFragment;
import com.welravio.app.digitalcity.ui.ContentItemLottery;
import com.welravio.app.digitalcity.ui.ContentItemUser;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.welravio.app.digitalcity.activity.SubMainActivityTest.firstRow;
import static com.welravio.app.digitalcity.activity.SubMainActivityTest.menuIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal-menu screen as MainPersonalFragment and PersonalCenterFragment open it. */
public class SlideContentActivityTest extends AppTest {

    /**
     * A null member means logged out: the flag is set to false and the stored user id becomes
     * null. The same member is also passed as the person id extra.
     */
    private SlideContentActivity open(String flavor, String id, String paramFlavor, String member) throws Exception {
        loadConfig();
        PreferenceUtils preferences = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        preferences.putBoolean("preference_key_is_login", member != null);
        preferences.putString("preference_user_id", member);
        Intent intent = menuIntent(SlideContentActivity.class, "INTENT_KEY_MENU_TARGETVIEW", flavor, id, paramFlavor)
                .putExtra("INTENT_KEY_MENU_ID", id).putExtra("INTENT_KEY_PERSON_ID", member);
        return Robolectric.buildActivity(SlideContentActivity.class, intent).setup().get();
    }

    /**
     * The wait ends only when the adapter exists and has exactly the given number of tabs, so a
     * wrong count times out instead of passing.
     */
    private static Fragment page(Activity activity, int tabs) throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == tabs);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    @Test
    public void withoutLoginItOpensLoginAndClosesWhenLoginIsCancelled() throws Exception {
        // Without a member, opening the menu starts LoginActivity for a result, and a cancelled
        // login finishes the screen.
        SlideContentActivity activity = open("category", "mycenter", null, null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutLoginThePageLoadsForTheMemberWhoSignsIn() throws Exception {
        SlideContentActivity activity = open("content", "mylottery", "lotteryContent", null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // Signing in is simulated by writing member 1001 into preferences before RESULT_OK is
        // delivered; the page then loads that member's lottery wins.
        PreferenceUtils.getInstance(activity).putString("preference_user_id", "1001");
        PreferenceUtils.getInstance(activity).putBoolean("preference_key_is_login", true);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        Fragment lottery = page(activity, 1);
        waitFor(() -> firstRow(lottery) instanceof ContentItemLottery);
        // Member 1001 has two lottery rows on the server.
        assertEquals(2, ((LotteryContentFragment) lottery).initListView().size());
    }

    @Test
    public void categoryMenuShowsATabPerFlavorAndLotteryListsTheMembersWins() throws Exception {
        // An extra shop item is placed ahead of the server's mycenter items, and the pager is
        // expected to show seven tabs. The assertion then checks the titles of the first and the
        // last page.
        JsonArray items = new JsonArray();
        items.add(JsonParser.parseString("{\"title\": \"商城\", \"params\": {\"flavor\": \"shopContent\", \"id\": \"shop\"}}"));
        JsonObject mycenter = server.store.getAsJsonObject("tabs_categories").getAsJsonObject("mycenter");
        items.addAll(mycenter.getAsJsonArray("items"));
        mycenter.add("items", items);
        SlideContentActivity centre = open("category", "mycenter", null, "1001");
        page(centre, 7);
        ViewPager pager = centre.findViewById(R.id.pager);
        assertEquals("a page without a known flavor takes no title", "公告 我的爆料", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(6));
        Fragment lottery = page(open("content", "mylottery", "lotteryContent", "1001"), 1);
        assertTrue(lottery instanceof LotteryContentFragment);
        waitFor(() -> firstRow(lottery) instanceof ContentItemLottery);
        assertEquals(2, ((LotteryContentFragment) lottery).initListView().size());
    }

    @Test
    public void userListFlavorShowsWhomThePersonFollows() throws Exception {
        // The follow list for member 1001 is expected to fill with user rows.
        Fragment users = page(open("content", "followlist", "userListContent", "1001"), 1);
        assertTrue(users instanceof UserListContentFragment);
        waitFor(() -> firstRow(users) instanceof ContentItemUser);
    }
}
