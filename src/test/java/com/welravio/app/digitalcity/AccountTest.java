/*
 * Base for account-screen tests. Every test starts with the login and remember-password flags
 * cleared. Helpers write a logged-in member into the app's preferences, read a member's field back
 * from the server's store and drive views by id. lastToast reads the app's custom toast layout
 * when the latest toast has a view, and the plain toast text otherwise, so assertions work for
 * both kinds.
 */
package com.welravio.app.digitalcity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account tests: starts logged out; reads the latest toast (the app's icon toasts too) and the stand-in's members. */
public abstract class AccountTest extends AppTest {

    @Before
    public void loggedOut() {
        prefs().putBoolean("preference_key_is_login", false);
        prefs().putBoolean("preference_key_is_rember_pwd", false);
    }

    protected static PreferenceUtils prefs() {
        return PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Member 1001 (张三, password 123456) logged in with this token, as LoginActivity leaves it. */
    protected static void loggedIn(String token) {
        prefs().putString("preference_user_id", "1001");
        prefs().putString("preference_user_name", "张三");
        prefs().putString("preference_users_pwd", "123456");
        prefs().putString("preference_users_token", token);
        prefs().putBoolean("preference_key_is_login", true);
    }

    /**
     * Scans the store's accountMembers array in order and returns null when no member has the id.
     * A missing key fails in getAsString instead of returning null.
     */
    protected String member(String id, String key) {
        for (com.google.gson.JsonElement m : server.store.getAsJsonArray("accountMembers")) {
            if (id.equals(m.getAsJsonObject().get("id").getAsString())) {
                return m.getAsJsonObject().get(key).getAsString();
            }
        }
        return null;
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        // With no toast shown, this falls back to ShadowToast's text. A toast that has a view must
        // contain R.id.toast_text, or the cast and lookup throw.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.toast_text)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
