/*
 * Base for content-detail tests. Before each test it loads the remote config from the
 * StandInServer and logs out. Tests then log a member in by writing the preference keys the app
 * reads, build launch intents from key/value extras, read the custom toast's text and look up
 * article summaries in the server's store.
 */
package com.welravio.app.digitalcity;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welravio.app.digitalcity.util.PreferenceUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Content-detail screens: config loaded from the stand-in, a member logged in or not, toasts read back. */
public abstract class DetailsTest extends AppTest {
    @Before
    public void config() throws Exception {
        loadConfig();
        login(null);
    }

    /** Logs member 1001 or 1002 in as the login screen leaves it (prefs with the member's stand-in token), null logs out. */
    protected static void login(String memberId) {
        PreferenceUtils p = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        p.putBoolean("preference_key_is_login", memberId != null);
        p.putString("preference_user_id", memberId);
        // Logging out writes null for both the user id and the token, besides clearing the login
        // flag.
        p.putString("preference_users_token", memberId == null ? null : "token-" + memberId);
    }

    protected static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    protected static String toast() {
        // Unlike AccountTest.lastToast, this assumes the latest toast has the custom view; a toast
        // without a view throws here.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    protected JsonObject summary(String id) {
        return server.store.getAsJsonObject("details_summaries").getAsJsonObject(id);
    }
}
