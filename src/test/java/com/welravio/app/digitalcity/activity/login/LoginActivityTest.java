/*
 * Tests LoginActivity against AccountTest's server: a successful login stores the member, its
 * token and the remembered credentials; empty fields and a wrong password are refused; and an
 * expired token on a later action sends the member back to login. The login() helper only builds
 * the screen and types into it, so each test decides when to click.
 */
package com.welravio.app.digitalcity.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.news.SummaryNewsActivity1;
import com.welravio.app.digitalcity.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountModes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AccountTest {

    private LoginActivity login(String name, String pwd) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.id_login_editText_username, name);
        type(activity, R.id.id_login_editText_pwd, pwd);
        return activity;
    }

    @Test
    public void loginKeepsMemberAndTokenAndRemembersThePassword() throws Exception {
        loadConfig();
        LoginActivity activity = login("张三", "123456");
        ((CheckBox) activity.findViewById(R.id.cb_login_remember_pwd)).setChecked(true);
        // With "remember password" checked, a successful login finishes with RESULT_OK. It stores
        // member 1001, the phone and a token that the server maps back to 1001.
        click(activity, R.id.bt_login);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(prefs().getBoolean("preference_key_is_login"));
        assertEquals("1001", prefs().getString("preference_user_id"));
        assertEquals("13800000001", prefs().getString("preference_users_phone"));
        assertEquals("1001", AccountModes.memberOfToken(server, prefs().getString("preference_users_token")));
        // A new login screen opens with the remembered name and password already filled in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("张三", ((TextView) again.findViewById(R.id.id_login_editText_username)).getText().toString());
        assertEquals("123456", ((TextView) again.findViewById(R.id.id_login_editText_pwd)).getText().toString());
        // Logging in again with the phone number instead of the name still works. The third screen
        // then shows the phone number, so the name remembered is the one last typed.
        type(again, R.id.id_login_editText_username, "13800000001");
        click(again, R.id.bt_login);
        waitFor(again::isFinishing);
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("the name signed in with", "13800000001", ((TextView) third.findViewById(R.id.id_login_editText_username)).getText().toString());
    }

    @Test
    public void loginChecksNameAndPasswordAndRefusesAWrongPassword() throws Exception {
        loadConfig();
        // An empty name is reported first; only once a name is given does an empty password get
        // its own prompt.
        LoginActivity activity = login("", "123456");
        click(activity, R.id.bt_login);
        assertEquals(activity.getString(R.string.login_please_input_name), lastToast());
        type(activity, R.id.id_login_editText_username, "张三");
        type(activity, R.id.id_login_editText_pwd, "");
        click(activity, R.id.bt_login);
        assertEquals(activity.getString(R.string.login_please_input_username), lastToast());
        type(activity, R.id.id_login_editText_pwd, "654321");
        click(activity, R.id.bt_login);
        // A wrong password shows the server's message, keeps the screen open and leaves the member
        // logged out. The stored password hash of member 1001 is unchanged.
        waitFor(() -> "用户名或密码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());
        assertFalse(prefs().getBoolean("preference_key_is_login"));
        assertEquals(AppUtils.md5("123456"), member("1001", "password"));
    }

    @Test
    public void expiredTokenSendsTheMemberToLogin() throws Exception {
        loadConfig();
        // The member is logged in with an old token, so posting a comment on article n1 is refused
        // with the expired message and LoginActivity is started.
        loggedIn("token-of-an-old-login");
        Intent intent = new Intent().putExtra("intent_key_param_id", "n1").putExtra("INTENT_KEY_MENU_ID", "news");
        SummaryNewsActivity1 news = Robolectric.buildActivity(SummaryNewsActivity1.class, intent).setup().get();
        waitFor(() -> news.findViewById(R.id.tv_comment).isShown());
        click(news, R.id.tv_comment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_comment_input)).setText("说得好");
        dialog.findViewById(R.id.dialog_comment_send).performClick();
        waitFor(() -> AccountModes.EXPIRED.equals(lastToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }
}
