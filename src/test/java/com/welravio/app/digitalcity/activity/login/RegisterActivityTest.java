/*
 * Tests sign-up: request an SMS code for a phone, fill in code, name, password and confirmation,
 * and submit. Success creates a member, logs them in and returns RESULT_OK through the login
 * screen that opened registration. The second test walks each local check in order, then a wrong
 * code and a name already taken, and counts members to show that none was added. fill types all
 * four fields afresh and presses register each time.
 */
package com.welravio.app.digitalcity.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AccountModes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AccountTest {

    /** Asks for an SMS code for the phone typed in and returns the code the stand-in made. */
    private String fetchCode(RegisterActivity activity, String phone) throws Exception {
        // The code request reads the phone from this field, and the code is then read back from
        // server.store, keyed by phone.
        type(activity, R.id.et_register_phone, phone);
        click(activity, R.id.tv_register_get_code);
        waitFor(() -> server.store.getAsJsonObject("accountSmsCodes").has(phone));
        return server.store.getAsJsonObject("accountSmsCodes").getAsJsonObject(phone).get("code").getAsString();
    }

    private static void fill(RegisterActivity activity, String code, String name, String pwd, String confirm) {
        type(activity, R.id.et_register_code, code);
        type(activity, R.id.et_name, name);
        type(activity, R.id.et_pwd, pwd);
        type(activity, R.id.et_confirm_pwd, confirm);
        click(activity, R.id.bt_register);
    }

    @Test
    public void registerWithAnSmsCodeLogsTheNewMemberIn() throws Exception {
        loadConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Registration is reached from the login screen's link, and the intent is kept so the
        // result can be fed back to login later.
        click(login, R.id.tv_login_register);
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        String code = fetchCode(activity, "13700000003");
        TextView getCode = (TextView) activity.findViewById(R.id.tv_register_get_code);
        waitFor(() -> !getCode.isEnabled());
        // After sending, the code button disables itself and counts down from 120 seconds.
        assertEquals(String.format(activity.getString(R.string.login_get_verifcode_left), 120), getCode.getText().toString());
        fill(activity, code, "王五", "wangwu1", "wangwu1");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The server assigns the new member's id, so it is read from preferences and used for the
        // record lookups.
        String id = prefs().getString("preference_user_id");
        assertEquals("王五", member(id, "nickname"));
        assertEquals(AppUtils.md5("wangwu1"), member(id, "password"));
        assertEquals(id, AccountModes.memberOfToken(server, prefs().getString("preference_users_token")));
        assertTrue(prefs().getBoolean("preference_key_is_login"));
        // Handing RESULT_OK back makes the login screen finish with RESULT_OK as well.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registerChecksItsInputsAndRefusesAWrongSmsCode() throws Exception {
        loadConfig();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(activity, R.id.tv_register_get_code);
        assertEquals(activity.getString(R.string.login_please_input_phone), lastToast());
        type(activity, R.id.et_register_phone, "12345678901");
        click(activity, R.id.tv_register_get_code);
        // This eleven-digit number is still rejected as invalid.
        assertEquals(activity.getString(R.string.login_please_input_phone_valid), lastToast());
        String code = fetchCode(activity, "13700000004");
        // The arrays are paired by index; each row breaks one field, in the order the screen
        // checks them.
        int[] messages = {R.string.login_please_input_code, R.string.login_please_input_name,
                R.string.login_please_input_pwd, R.string.login_please_input_repetpd, R.string.login_please_input_not_equal};
        String[][] inputs = {{"", "王六", "p1", "p1"}, {code, "", "p1", "p1"}, {code, "王六", "", "p1"}, {code, "王六", "p1", ""}, {code, "王六", "p1", "p2"}};
        for (int i = 0; i < messages.length; i++) {
            fill(activity, inputs[i][0], inputs[i][1], inputs[i][2], inputs[i][3]);
            assertEquals(activity.getString(messages[i]), lastToast());
        }
        // A wrong code passes the local checks and is refused by the server.
        fill(activity, "000000", "王六", "p1", "p1");
        waitFor(() -> activity.getString(R.string.login_error_verifcode).equals(lastToast()));
        // The name belongs to an existing member, so the server refuses even with the right code.
        fill(activity, code, "张三", "p1", "p1");
        waitFor(() -> "用户名或手机号已注册".equals(lastToast()));
        assertFalse(activity.isFinishing());
        // The member list keeps its two entries, so neither refused attempt added one.
        assertEquals(2, server.store.getAsJsonArray("accountMembers").size());
    }
}
