/*
 * Tests the profile edit screen for member 1001: pick a picture, crop it, then save a new name and
 * password under the stored token. The server record and the preferences must both hold the
 * result. The avatar test fetches the stored face URL and compares its bytes with the decoded
 * Base64 of the local face file, so the picture must survive upload and serving unchanged. The
 * second test runs each local check, then an expired token, then a save with the current values.
 */
package com.welravio.app.digitalcity.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.welravio.app.digitalcity.AccountTest;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.util.Base64;

import okio.BufferedSource;
import okio.Okio;
import standin.AccountModes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModifyActivityTest extends AccountTest {

    private static ModifyActivity open() {
        // The person id tells the screen whose profile to load; it opens with the current name
        // filled in.
        Intent intent = new Intent().putExtra("INTENT_KEY_PERSON_ID", "1001");
        return Robolectric.buildActivity(ModifyActivity.class, intent).setup().get();
    }

    /**
     * All three fields are typed on every call so earlier values never linger; the right
     * action-bar button is the save.
     */
    private static void save(ModifyActivity activity, String name, String pwd, String confirm) {
        type(activity, R.id.et_name, name);
        type(activity, R.id.et_pwd, pwd);
        type(activity, R.id.et_confirm_pwd, confirm);
        click(activity, R.id.tv_custom_actionbar_right);
    }

    @Test
    public void newNameAndCroppedAvatarAreSentWithTheTokenAndKept() throws Exception {
        loadConfig();
        loggedIn("token-1001");
        ModifyActivity activity = open();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.et_name)).getText().toString());
        click(activity, R.id.iv_head);
        // Item 0 of the avatar dialog picks from the gallery, which starts a GET_CONTENT request.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answering with a file URI makes the screen ask for a crop of that picture next.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "picked.jpg"))));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a 200 by 200 bitmap in the data extra.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // The old avatar is kept to show afterwards that the server replaced it.
        String oldAvatar = member("1001", "avatarImg");
        save(activity, "张三丰", "123456", "123456");
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("张三丰", member("1001", "nickname"));
        assertEquals(AppUtils.md5("123456"), member("1001", "password"));
        assertFalse(oldAvatar.equals(member("1001", "avatarImg")));
        assertEquals("张三丰", prefs().getString("preference_user_name"));
        // The server stores avatar paths with a {base} placeholder, while the preference holds the
        // path expanded to the real base URL.
        assertEquals(member("1001", "avatarImg").replace("{base}", server.base()), prefs().getString("preference_users_face_url"));
        // The new avatar shows from the stand-in: its URL serves the picture that was sent.
        byte[] sent = Base64.getMimeDecoder().decode(AppUtils.encodeImageToBase64(prefs().getString("preference_users_face_path")));
        // Reads the served image over HTTP and compares it byte for byte with what the client
        // encoded.
        try (BufferedSource shown = Okio.buffer(Okio.source(new URL(prefs().getString("preference_users_face_url")).openStream()))) {
            assertArrayEquals(sent, shown.readByteArray());
        }
    }

    @Test
    public void modifyChecksItsInputsAndAnExpiredTokenChangesNothing() throws Exception {
        loadConfig();
        loggedIn("token-of-an-old-login");
        ModifyActivity activity = open();
        // messages and inputs are paired by index: empty name, empty password, empty confirmation,
        // then a mismatch.
        int[] messages = {R.string.login_please_input_name, R.string.login_please_input_pwd,
                R.string.login_please_input_repetpd, R.string.login_please_input_not_equal};
        String[][] inputs = {{"", "p1", "p1"}, {"李", "", "p1"}, {"李", "p1", ""}, {"李", "p1", "p2"}};
        for (int i = 0; i < messages.length; i++) {
            save(activity, inputs[i][0], inputs[i][1], inputs[i][2]);
            assertEquals(activity.getString(messages[i]), lastToast());
        }
        // Valid inputs reach the server, which refuses the old token, so the password hash stays
        // as before.
        save(activity, "张三", "abcdef", "abcdef");
        waitFor(() -> AccountModes.EXPIRED.equals(lastToast()));
        assertEquals(AppUtils.md5("123456"), member("1001", "password"));
        // With the current name and password, the screen finishes during the click itself, with no
        // reply to wait for.
        save(activity, "张三", "123456", "123456");
        assertTrue(activity.isFinishing());
    }
}
