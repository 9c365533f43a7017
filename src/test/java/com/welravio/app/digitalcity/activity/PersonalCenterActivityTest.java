/*
 * Tests the personal center as it is reached from a post's avatar, with members logged in through
 * DetailsTest. open builds the screen for a person id, waits for its list to gain the member
 * header, and keeps that header for reading names, counts and buttons. A visitor sees another
 * member's posts, unfollows and follows again while the fan count and the server's following list
 * change, and opens the fans list. The owner edits the signature, saves it to the server or
 * reverts a draft with Back, and opens the homepage from the avatar.
 */
package com.welravio.app.digitalcity.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.digitalcity.DetailsTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.fragment.PersonalCenterFragment;
import com.welravio.app.digitalcity.fragment.UserListContentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's personal center as a post's avatar opens it (DialogUtils.openPersonalCenter). */
public class PersonalCenterActivityTest extends DetailsTest {
    private PersonalCenterActivity activity;
    /**
     * The member header row. Tests read its texts and click its buttons.
     */
    private View header;

    private void open(String personId) throws Exception {
        activity = Robolectric.buildActivity(PersonalCenterActivity.class, intent(PersonalCenterActivity.class, "INTENT_KEY_PERSON_ID", personId)).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.id_content_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getHeaderViewsCount() == 1);
        // For a list with header views, position 0 of the wrapping adapter is the header view
        // itself, so clicks on it reach the live screen.
        header = list.getAdapter().getView(0, null, list);
    }

    private String text(int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    @Test
    public void visitorSeesPostsFollowsAndUnfollowsAndOpensTheFans() throws Exception {
        login("1001");
        open("1002");
        PersonalCenterFragment center = (PersonalCenterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_personal_center);
        // The fragment's list holds one item for member 1002.
        assertEquals(1, center.initListView().size());
        assertEquals("李四", text(R.id.personal_center_name));
        // Counts are part of the button text: "粉丝1" is one fan. The unfollow label shows that 1001
        // already follows 1002.
        assertEquals("粉丝1", text(R.id.personal_center_bt_fans));
        assertEquals("取消关注", text(R.id.personal_center_attent));
        assertFalse(header.findViewById(R.id.personal_center_signature_edit).isEnabled());
        // A tap on the member's header row, outside its buttons, opens nothing.
        ((PullToRefreshListView) activity.findViewById(R.id.id_content_listview)).getRefreshableView().performItemClick(header, 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Unfollowing switches the button to the follow label, drops the count to 0, and empties
        // 1001's entry under community_following. A second click follows again, and the count
        // returns to 1.
        header.findViewById(R.id.personal_center_attent).performClick();
        waitFor(() -> "关注".equals(text(R.id.personal_center_attent)));
        assertEquals("粉丝0", text(R.id.personal_center_bt_fans));
        assertEquals(0, server.store.getAsJsonObject("community_following").getAsJsonArray("1001").size());
        header.findViewById(R.id.personal_center_attent).performClick();
        waitFor(() -> "粉丝1".equals(text(R.id.personal_center_bt_fans)));

        // The fans button opens SlideContentActivity with menu id fanslist. Its single page must
        // list one fan, counted without the list's footer.
        header.findViewById(R.id.personal_center_bt_fans).performClick();
        Intent fans = shadowOf(activity).getNextStartedActivity();
        assertEquals("fanslist", fans.getStringExtra("INTENT_KEY_MENU_ID"));
        SlideContentActivity users = Robolectric.buildActivity(SlideContentActivity.class, fans).setup().get();
        ViewPager pager = users.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        UserListContentFragment list = (UserListContentFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView rows = ((PullToRefreshListView) list.getView().findViewById(R.id.id_content_listview)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 1);
    }

    @Test
    public void ownSignatureIsSavedOrRevertedByBackAndTheAvatarOpensTheHomepage() throws Exception {
        login("1001");
        open("1001");
        assertEquals(View.GONE, header.findViewById(R.id.personal_center_attent).getVisibility());
        EditText signature = header.findViewById(R.id.personal_center_signature_edit);
        assertEquals("热爱这座城市", signature.getText().toString());
        // Calling the focus listener directly starts editing as a tap would. After the save, the
        // save button is hidden again, which is what the wait checks.
        signature.getOnFocusChangeListener().onFocusChange(signature, true);
        signature.setText("新的签名");
        header.findViewById(R.id.personal_center_bt_save).performClick();
        waitFor(() -> header.findViewById(R.id.personal_center_bt_save).getVisibility() == View.GONE);
        // Member 1001 is the first entry in accountMembers, so its saved signature is read at
        // index 0.
        assertEquals("新的签名", server.store.getAsJsonArray("accountMembers").get(0).getAsJsonObject().get("signature").getAsString());

        signature.getOnFocusChangeListener().onFocusChange(signature, true);
        signature.setText("草稿");
        // With an unsaved draft, Back is consumed: the text returns to the last saved signature
        // and the screen stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("新的签名", signature.getText().toString());
        assertFalse(activity.isFinishing());

        // On the owner's own center, the avatar opens UserHomepageActivity.
        header.findViewById(R.id.personal_center_head).performClick();
        assertEquals(UserHomepageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
