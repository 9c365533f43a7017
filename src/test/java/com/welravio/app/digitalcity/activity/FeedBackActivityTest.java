/*
 * Tests the feedback screen: send builds it, types the content and email, and presses submit. A
 * logged-in member's feedback is stored in the server's accountFeedbacks, with the name taken from
 * the login preferences, and the screen finishes with a success toast. Empty content, or an email
 * the screen rejects, is refused with a toast before anything is stored.
 */
package com.welravio.app.digitalcity.activity;

import com.google.gson.JsonObject;
import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FeedBackActivityTest extends AccountTest {

    private FeedBackActivity send(String content, String email) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(activity, R.id.id_feedback_content, content);
        type(activity, R.id.id_feedback_email, email);
        click(activity, R.id.bt_feedback_submit);
        return activity;
    }

    @Test
    public void feedbackIsRecordedWithTheMembersName() throws Exception {
        loadConfig();
        // The name expected in the stored entry comes from these preferences; the form has no name
        // field.
        loggedIn("token-1001");
        FeedBackActivity activity = send("希望增加公交到站提醒", "zhang_san@example.com");
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.feedback_success), lastToast());
        JsonObject entry = server.store.getAsJsonArray("accountFeedbacks").get(0).getAsJsonObject();
        assertEquals("张三", entry.get("name").getAsString());
        assertEquals("希望增加公交到站提醒", entry.get("content").getAsString());
        assertEquals("zhang_san@example.com", entry.get("email").getAsString());
    }

    @Test
    public void feedbackNeedsContentAndAValidEmail() throws Exception {
        loadConfig();
        FeedBackActivity activity = send("", "");
        assertEquals(activity.getString(R.string.please_input_feedback), lastToast());
        // Each attempt builds a fresh screen, so the second toast comes only from the email check
        // and not from leftover state.
        activity = send("很好用", "a@b");
        assertEquals(activity.getString(R.string.login_please_input_email_valid), lastToast());
        assertFalse(activity.isFinishing());
        // An empty store shows that neither refused attempt reached the server.
        assertEquals(0, server.store.getAsJsonArray("accountFeedbacks").size());
    }
}
