package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static standin.StandInServer.fail;
import static standin.StandInServer.str;

/**
 * The stand-in's account modes (stand-in for the account backend and its SMS service): members with md5 passwords
 * and tokens (store "accountMembers"), SMS codes made per phone and kept in "accountSmsCodes" for a test to read,
 * feedback and activity sign-ups (one per phone and activity) recorded in "accountFeedbacks" and
 * "accountActivitySignups", an activity's article in "account_summaries", a profile's new picture in "accountAvatars"
 * (served back at the member's avatar URL, other avatars get a placeholder); it also serves the
 * contact-us page ({base}/page/contact, a JSON array from "accountContactUs") and an app package to download
 * ({base}/account/app.apk).
 */
public class AccountModes {
    /** The reply of a call whose token no member holds; the app's screens send the member to login on it. */
    public static final String EXPIRED = "Token已过期，请重新登录！";
    private static int nextCode = 100000;

    public static void register(StandInServer s) {
        s.mode("signin", (req, token) -> {
            JsonObject m = find(s, "nickname", str(req, "name"));
            m = m != null ? m : find(s, "phone", str(req, "name"));
            if (m == null || !str(m, "password").equals(str(req, "password"))) {
                return fail("用户名或密码错误");
            }
            m.addProperty("token", "token-" + str(m, "id") + "-" + System.nanoTime());
            return reply(m);
        });
        // No text message is sent, unlike a real SMS service: codes count up from 100000 and are
        // only kept in accountSmsCodes under the phone, so a test can read them.
        s.mode("fetchsmscode", (req, token) -> {
            JsonObject code = new JsonObject();
            code.addProperty("code", String.valueOf(nextCode++));
            code.addProperty("checked", false);
            s.store.getAsJsonObject("accountSmsCodes").add(str(req, "phone"), code);
            return done("验证码已发送");
        });
        s.mode("checksmscode", (req, token) -> {
            JsonObject code = code(s, req);
            if (code == null) {
                return fail("验证码错误");
            }
            code.addProperty("checked", true);
            return done("success");
        });
        s.mode("signup", (req, token) -> {
            if (code(s, req) == null) {
                return fail("验证码错误");
            }
            if (find(s, "nickname", str(req, "name")) != null || find(s, "phone", str(req, "phone")) != null) {
                return fail("用户名或手机号已注册");
            }
            JsonArray members = s.store.getAsJsonArray("accountMembers");
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(1001 + members.size()));
            m.addProperty("nickname", str(req, "name"));
            for (String key : new String[]{"password", "phone", "email", "gender"}) {
                m.addProperty(key, str(req, key));
            }
            m.addProperty("credit", 0);
            m.addProperty("avatarImg", "{base}/image/avatar_" + str(m, "id") + ".png");
            m.addProperty("token", "token-" + str(m, "id") + "-" + System.nanoTime());
            members.add(m);
            s.store.getAsJsonObject("accountSmsCodes").remove(str(req, "phone"));
            return reply(m);
        });
        s.mode("forgotpassword", (req, token) -> {
            JsonElement code = s.store.getAsJsonObject("accountSmsCodes").get(str(req, "phone"));
            JsonObject m = find(s, "phone", str(req, "phone"));
            if (code == null || !code.getAsJsonObject().get("checked").getAsBoolean() || m == null) {
                return fail("验证码错误");
            }
            m.addProperty("password", str(req, "password"));
            s.store.getAsJsonObject("accountSmsCodes").remove(str(req, "phone"));
            return done("success");
        });
        s.mode("updateAll", (req, token) -> {
            JsonObject m = memberByToken(s, token);
            if (m == null || !str(m, "id").equals(str(req, "id"))) {
                return fail(EXPIRED);
            }
            if (str(req, "nickname") != null) {
                m.addProperty("nickname", str(req, "nickname"));
            }
            if (str(req, "password") != null) {
                m.addProperty("password", str(req, "password"));
            }
            if (str(req, "avatar") != null) {
                String path = "/image/avatar_" + str(m, "id") + "_" + Integer.toHexString(str(req, "avatar").hashCode()) + ".jpg";
                s.store.getAsJsonObject("accountAvatars").addProperty(path, str(req, "avatar"));
                m.addProperty("avatarImg", "{base}" + path);
            }
            return reply(m);
        });
        s.handle("/image/avatar_", ex -> {
            JsonElement sent = s.store.getAsJsonObject("accountAvatars").get(ex.getRequestURI().getPath());
            StandInServer.reply(ex, 200, sent == null ? "image/png" : "image/jpeg", sent == null
                    ? StandInServer.png(64, 64, ex.getRequestURI().getPath().hashCode()) : Base64.getMimeDecoder().decode(sent.getAsString()));
        });
        s.handle("/page/contact", ex -> StandInServer.reply(ex, 200, "application/json; charset=utf-8", s.store.get("accountContactUs").toString().replace("{base}", s.base()).getBytes(StandardCharsets.UTF_8)));
        // The download is 8192 zero bytes rather than an installable Android package.
        s.handle("/account/app.apk", ex -> StandInServer.reply(ex, 200, "application/vnd.android.package-archive", new byte[8192]));
        s.mode("feedback", (req, token) -> record(s, "accountFeedbacks", req));
        s.mode("activitysignup", (req, token) -> {
            for (JsonElement e : s.store.getAsJsonArray("accountActivitySignups")) {
                if (str(req, "activityId").equals(str(e.getAsJsonObject(), "activityId"))
                        && str(req, "signupCellphone").equals(str(e.getAsJsonObject(), "signupCellphone"))) {
                    return fail("该手机号已报名");
                }
            }
            return record(s, "accountActivitySignups", req);
        });
    }

    /** The id of the member holding this token, or null: the check of every mode that needs a login. */
    public static String memberOfToken(StandInServer s, String token) {
        JsonObject m = memberByToken(s, token);
        return m == null ? null : str(m, "id");
    }

    static JsonObject memberByToken(StandInServer s, String token) {
        return token == null ? null : find(s, "token", token);
    }

    static JsonObject find(StandInServer s, String key, String value) {
        for (JsonElement e : s.store.getAsJsonArray("accountMembers")) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The SMS code kept for the request's phone when it matches the request's verifyCode. */
    private static JsonObject code(StandInServer s, JsonObject req) {
        JsonElement code = s.store.getAsJsonObject("accountSmsCodes").get(String.valueOf(str(req, "phone")));
        return code != null && str(code.getAsJsonObject(), "code").equals(str(req, "verifyCode")) ? code.getAsJsonObject() : null;
    }

    private static JsonObject reply(JsonObject member) {
        JsonObject o = member.deepCopy();
        o.remove("password");
        o.addProperty("status", "success");
        o.addProperty("message", "success");
        return o;
    }

    private static JsonObject done(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject record(StandInServer s, String key, JsonObject req) {
        JsonObject entry = req.deepCopy();
        entry.remove("terminal");
        entry.remove("mode");
        s.store.getAsJsonArray(key).add(entry);
        return done("success");
    }
}
