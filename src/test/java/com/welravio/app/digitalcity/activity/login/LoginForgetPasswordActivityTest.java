/*
 * Covers password reset by SMS: request a code for a phone, enter it to reveal the new-password
 * panel, then set and confirm the new password. fetchCode reads the code the server generated from
 * server.store so the test can type it as a member would, and newPassword fills both fields and
 * submits. The tests check each local validation toast, a wrong code and a reset the server
 * refuses. They read the member's stored hash to prove what changed or stayed the same.
 */
package com.welravio.app.digitalcity.activity.login;

import android.view.View;
import android.widget.TextView;

import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LoginForgetPasswordActivityTest extends AccountTest {

    private String fetchCode(LoginForgetPasswordActivity activity, String phone) throws Exception {
        // The phone is typed first, because the code request reads it from this field.
        type(activity, R.id.id_login_forget_editText_phone, phone);
        click(activity, R.id.login_forget_get_verif_code);
        // The server keys sent codes by phone, so the key appearing shows the request has arrived.
        waitFor(() -> server.store.getAsJsonObject("accountSmsCodes").has(phone));
        return server.store.getAsJsonObject("accountSmsCodes").getAsJsonObject(phone).get("code").getAsString();
    }

    private void newPassword(LoginForgetPasswordActivity activity, String pwd, String confirm) {
        type(activity, R.id.et_new_pwd, pwd);
        type(activity, R.id.et_confirm_pwd, confirm);
        // The same done button both checks the code and, once the panel is shown, submits the new
        // password.
        click(activity, R.id.id_login_forget_bt_done);
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheSmsCode() throws Exception {
        loadConfig();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen is opened with the intent started by the login screen's forget link.
        click(login, R.id.tv_login_forget);
        LoginForgetPasswordActivity activity = Robolectric.buildActivity(LoginForgetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        String code = fetchCode(activity, "13800000001");
        TextView getCode = (TextView) activity.findViewById(R.id.login_forget_get_verif_code);
        // Once a code is sent, the button disables itself and shows a countdown whose first text
        // uses 120 seconds.
        waitFor(() -> !getCode.isEnabled());
        assertEquals(String.format(activity.getString(R.string.login_get_verifcode_left), 120), getCode.getText().toString());
        type(activity, R.id.id_login_forget_editText_code, code);
        click(activity, R.id.id_login_forget_bt_done);
        // A correct code makes ll_new_pwd visible and changes the title.
        waitFor(() -> activity.findViewById(R.id.ll_new_pwd).getVisibility() == View.VISIBLE);
        assertEquals("新密码", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        newPassword(activity, "newpass", "newpass");
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.login_change_pwd_success), lastToast());
        // The new hash proves the reset was saved for member 1001.
        assertEquals(AppUtils.md5("newpass"), member("1001", "password"));
    }

    @Test
    public void forgetPasswordChecksItsInputsAndRefusesAWrongSmsCode() throws Exception {
        loadConfig();
        LoginForgetPasswordActivity activity = Robolectric.buildActivity(LoginForgetPasswordActivity.class).setup().get();
        // With no phone typed, the request is refused locally.
        click(activity, R.id.login_forget_get_verif_code);
        assertEquals(activity.getString(R.string.login_please_input_phone), lastToast());
        type(activity, R.id.id_login_forget_editText_phone, "1380000000");
        click(activity, R.id.login_forget_get_verif_code);
        // Ten digits fail the validity check.
        assertEquals(activity.getString(R.string.login_please_input_phone_valid), lastToast());
        String code = fetchCode(activity, "13800000001");
        // Done with an empty code field fails locally before any request is sent.
        click(activity, R.id.id_login_forget_bt_done);
        assertEquals(activity.getString(R.string.login_please_input_code), lastToast());
        type(activity, R.id.id_login_forget_editText_code, "000000");
        click(activity, R.id.id_login_forget_bt_done);
        // A wrong code is refused by the server, and the panel stays INVISIBLE.
        waitFor(() -> activity.getString(R.string.login_error_verifcode).equals(lastToast()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_new_pwd).getVisibility());
        type(activity, R.id.id_login_forget_editText_code, code);
        click(activity, R.id.id_login_forget_bt_done);
        waitFor(() -> activity.findViewById(R.id.ll_new_pwd).getVisibility() == View.VISIBLE);
        // Empty password, missing confirmation and mismatch each get their own toast, and none of
        // them is sent.
        newPassword(activity, "", "");
        assertEquals(activity.getString(R.string.login_please_input_newpd), lastToast());
        newPassword(activity, "newpass", "");
        assertEquals(activity.getString(R.string.login_please_input_repetpd), lastToast());
        newPassword(activity, "newpass", "newpas");
        assertEquals(activity.getString(R.string.login_please_input_not_equal), lastToast());
        assertFalse(activity.isFinishing());
        // None of these attempts changed the password.
        assertEquals(AppUtils.md5("123456"), member("1001", "password"));
    }

    @Test
    public void resetRefusedByTheServerKeepsTheScreenOpen() throws Exception {
        loadConfig();
        LoginForgetPasswordActivity activity = Robolectric.buildActivity(LoginForgetPasswordActivity.class).setup().get();
        // A phone no member has: the code is sent and checked, but the reset itself is refused.
        type(activity, R.id.id_login_forget_editText_code, fetchCode(activity, "13900000009"));
        click(activity, R.id.id_login_forget_bt_done);
        waitFor(() -> activity.findViewById(R.id.ll_new_pwd).getVisibility() == View.VISIBLE);
        newPassword(activity, "newpass", "newpass");
        // The refusal reuses the wrong-code text, so this toast, and not a finished screen, is
        // what marks it.
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());
    }
}
