/*
 * Tests the event sign-up screen as it is reached from an event's article. open() loads the
 * article with menu id "activity", waits for the article's right action-bar button and clicks it.
 * It then builds BaoMingActivity from the intent the article started. submit fills phone, name and
 * count and presses submit. The tests check the entry written into the server's
 * accountActivitySignups array, the result returned to the caller, the validation toasts, and that
 * one phone number can sign up only once.
 */
package com.welravio.app.digitalcity.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BaoMingActivityTest extends AccountTest {

    /** Opens the sign-up as the article of an activity does: its action bar's "报名". */
    private BaoMingActivity open() throws Exception {
        Intent intent = new Intent().putExtra("intent_key_param_id", "act1").putExtra("INTENT_KEY_MENU_ID", "activity");
        SummaryNewsActivity1 news = Robolectric.buildActivity(SummaryNewsActivity1.class, intent).setup().get();
        TextView signUp = (TextView) news.findViewById(R.id.tv_custom_actionbar_right);
        // The article loads over the network, so the button's text is read only after it becomes
        // visible.
        waitFor(() -> signUp.getVisibility() == View.VISIBLE);
        assertEquals("报名", signUp.getText().toString());
        signUp.performClick();
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals("act1", next.getStringExtra("summaryId"));
        // The sign-up screen is built from the intent the article actually started, so the extras
        // it reads are the app's own.
        return Robolectric.buildActivity(BaoMingActivity.class, next).setup().get();
    }

    private static void submit(BaoMingActivity activity, String phone, String name, String num) {
        type(activity, R.id.activity_bao_ming_phone, phone);
        type(activity, R.id.activity_bao_ming_name, name);
        type(activity, R.id.activity_bao_ming_num, num);
        click(activity, R.id.activity_bao_ming_submit);
    }

    @Test
    public void signUpFromTheActivitysArticleIsRecordedAndReturnsTheCount() throws Exception {
        loadConfig();
        BaoMingActivity activity = open();
        type(activity, R.id.activity_bao_ming_other, "带两个孩子");
        submit(activity, "13600000005", "赵六", "3");
        // Finishing marks the server's reply. The result intent carries the submitted count "3"
        // back to the caller.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("3", shadowOf(activity).getResultIntent().getStringExtra("num"));
        JsonObject entry = server.store.getAsJsonArray("accountActivitySignups").get(0).getAsJsonObject();
        assertEquals("act1", entry.get("activityId").getAsString());
        assertEquals("赵六", entry.get("signupName").getAsString());
        assertEquals("3", entry.get("signupNumber").getAsString());
        assertEquals("带两个孩子", entry.get("note").getAsString());
    }

    @Test
    public void signUpNeedsPhoneNameAndCountAndOnlyOncePerPhone() throws Exception {
        loadConfig();
        BaoMingActivity activity = open();
        // Empty fields are rejected before any request, in the order phone, name, count. Each
        // rejection's toast is read at once, with no wait.
        submit(activity, "", "赵六", "3");
        assertEquals("请输入联系电话", lastToast());
        submit(activity, "13600000005", "", "3");
        assertEquals("请输入姓名", lastToast());
        submit(activity, "13600000005", "赵六", "");
        assertEquals("请输入人数", lastToast());
        submit(activity, "13600000005", "赵六", "3");
        waitFor(activity::isFinishing);
        // A second screen for the same event reuses phone 13600000005 with count 2. The refusal
        // toast arrives after the server replies, the screen stays open, and the store still holds
        // one entry.
        activity = open();
        submit(activity, "13600000005", "赵六", "2");
        waitFor(() -> "该手机号已报名".equals(lastToast()));
        assertFalse(activity.isFinishing());
        assertEquals(1, server.store.getAsJsonArray("accountActivitySignups").size());
    }
}
