package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.page;
import static standin.StandInServer.readAll;
import static standin.StandInServer.reply;
import static standin.StandInServer.str;

/**
 * The stand-in's community modes: the posts ("community_posts") of the post lists expose, moments_* and paiker,
 * served through "content", which hands other lists on to the mode registered before (so its data file,
 * usercontent.json, loads after tabs.json); likes once per member; publishing; deleting one's own post (or a post
 * whose upload failed); a member's personal center with who follows whom ("community_following"); signatures; the
 * member's own lists ("mypublish"; "mycenter" with menuId myfavorites, else the member's comments); the two upload
 * URLs ({base}/upload/image and /video: multipart files kept in a temporary folder, listed in "community_uploads",
 * joined to their post and served under {base}/upload/file/ and /download/); deleting a post's comment from the post list (the
 * app sends no token there; other deletes go on to the details modes); the shake game's lottery activities (menu "lottery",
 * dated around today) and page ({base}/community/yaoyaole); the shop page ({base}/community/shop, in the config as
 * "feed.shop.url"), which asks the Youzan bridge for the member.
 */
public class CommunityModes {

    public static void register(StandInServer s) throws IOException {
        JsonObject st = s.store;
        Path dir = Files.createTempDirectory("standin-uploads");
        st.addProperty("community_upload_dir", dir.toString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonElement e : st.getAsJsonArray("community_lottery")) {
            JsonObject l = e.getAsJsonObject();
            l.addProperty("activityBeginTime", format.format(new Date(System.currentTimeMillis() + l.get("beginDays").getAsLong() * 86400000L)));
            l.addProperty("activityEndTime", format.format(new Date(System.currentTimeMillis() + l.get("endDays").getAsLong() * 86400000L)));
        }
        JsonObject shop = new JsonObject();
        shop.addProperty("id", "feed.shop.url");
        shop.addProperty("url", "{base}/community/shop");
        st.getAsJsonObject("config").getAsJsonObject("base").getAsJsonArray("dataSource").add(shop);
        // Both pages are HTML strings kept in the store ("community_shopPage",
        // "community_yaoyaolePage"). The shop page is served from here, not by the Youzan shop
        // itself.
        for (String page : new String[]{"shop", "yaoyaole"}) {
            s.handle("/community/" + page, ex -> {
                reply(ex, 200, "text/html; charset=utf-8", str(st, "community_" + page + "Page").getBytes(StandardCharsets.UTF_8));
            });
        }
        StandInServer.Mode content = s.mode("content");
        s.mode("content", (req, token) -> {
            String list = String.valueOf(str(req, "categoryId"));
            if ("lottery".equals(str(req, "menuId"))) {
                return page(st.getAsJsonArray("community_lottery"), str(req, "currentPage"));
            }
            if (!list.equals("expose") && !list.equals("paiker") && !list.startsWith("moments_")) {
                return content != null ? content.answer(req, token) : fail("no_data");
            }
            JsonArray found = new JsonArray();
            for (JsonElement e : st.getAsJsonArray("community_posts")) {
                JsonObject p = e.getAsJsonObject();
                if (list.equals("paiker") ? "paiker".equals(str(p, "menuId"))
                        : "moments".equals(str(p, "menuId")) && (!list.startsWith("moments_") || list.endsWith("_all") || list.equals(str(p, "categoryId")))) {
                    found.add(item(s, p));
                }
            }
            return page(found, str(req, "currentPage"));
        });
        StandInServer.Mode deleteFollow = s.mode("deletefollow");
        s.mode("deletefollow", (req, token) -> {
            // The post list's comment menu (offered on one's own comments only) sends no token and no member.
            if (token != null || post(st, str(req, "contentId")) == null) {
                return deleteFollow.answer(req, token);
            }
            JsonArray list = DetailsModes.follows(st, str(req, "contentId"));
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("id").getAsString().equals(str(req, "id"))) {
                    list.remove(i);
                    return ok(follows(st, str(req, "contentId")));
                }
            }
            return fail("评论不存在");
        });
        s.mode("sendlike", (req, token) -> {
            JsonObject m = AccountModes.memberByToken(s, token);
            JsonObject p = post(st, str(req, "id"));
            if (m == null || p == null) {
                return fail(m == null ? AccountModes.EXPIRED : "no_data");
            }
            JsonArray likes = likes(st, str(p, "id"));
            if (likes.contains(m.get("id"))) {
                return fail("您已经赞过了");
            }
            likes.add(m.get("id"));
            JsonObject item = item(s, p);
            JsonObject c = new JsonObject();
            c.addProperty("likeCount", likes.size());
            c.add("likeUser", item.get("likeUser"));
            return ok(c);
        });
        s.mode("deletepublish", (req, token) -> {
            String id = AccountModes.memberOfToken(s, token);
            JsonObject p = post(st, str(req, "id"));
            if (id == null || p == null) {
                return fail(id == null ? AccountModes.EXPIRED : "no_data");
            }
            if (!id.equals(str(p, "memberId"))) {
                return fail("只能删除自己发布的内容");
            }
            st.getAsJsonArray("community_posts").remove(p);
            return ok(null);
        });
        s.mode("deletemoments", (req, token) -> {
            JsonObject p = post(st, str(req, "id"));
            if (p == null) {
                return fail("no_data");
            }
            st.getAsJsonArray("community_posts").remove(p);
            return ok(null);
        });
        s.mode("publish", (req, token) -> {
            JsonObject m = AccountModes.memberByToken(s, token);
            if (m == null) {
                return fail(AccountModes.EXPIRED);
            }
            JsonArray images = req.has("images") ? req.getAsJsonArray("images") : new JsonArray();
            JsonArray videos = req.has("videos") ? req.getAsJsonArray("videos") : new JsonArray();
            boolean video = videos.size() > 0 && !videos.get(0).isJsonNull();
            String text = str(req, "content");
            if ((text == null || text.trim().isEmpty()) && images.size() == 0 && !video) {
                return fail("内容不能为空");
            }
            String menu = str(req, "menuId") != null ? str(req, "menuId") : "moments";
            String cat = String.valueOf(str(req, "categoryId"));
            if ("moments".equals(menu) && (!cat.startsWith("moments_") || cat.endsWith("_all"))) {
                return fail("请选择分类");
            }
            int next = 1;
            for (JsonElement e : st.getAsJsonArray("community_posts")) {
                next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "id")) + 1);
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", String.valueOf(next));
            p.addProperty("menuId", menu);
            p.addProperty("categoryId", cat);
            p.add("memberId", m.get("id"));
            p.addProperty("type", "paiker".equals(menu) ? "post" : "post_2");
            p.add("templateId", p.get("type"));
            p.addProperty("content", text);
            p.addProperty("description", text);
            p.addProperty("date", format.format(new Date()));
            p.add("thumbUrls", new JsonArray());
            p.add("images", images);
            if (video) {
                p.add("video", videos.get(0));
            }
            p.addProperty("likeCount", "0");
            JsonArray posts = new JsonArray();
            posts.add(p);
            posts.addAll(st.getAsJsonArray("community_posts"));
            st.add("community_posts", posts);
            JsonObject o = ok(null);
            o.add("id", p.get("id"));
            return o;
        });
        s.mode("personalcenter", (req, token) -> {
            String target = str(req, "personalCenterMemberId") != null ? str(req, "personalCenterMemberId") : str(req, "memberId");
            String menu = str(req, "menuId");
            if ("followlist".equals(menu) || "fanslist".equals(menu)) {
                JsonArray users = new JsonArray();
                for (JsonElement e : st.getAsJsonArray("accountMembers")) {
                    String other = str(e.getAsJsonObject(), "id");
                    if ("followlist".equals(menu) ? follows(st, target, other) : follows(st, other, target)) {
                        users.add(user(s, other, str(req, "memberId")));
                    }
                }
                return page(users, str(req, "currentPage"));
            }
            JsonObject o = page(posts(s, target), str(req, "currentPage"));
            o.getAsJsonObject("content").add("user", user(s, target, str(req, "memberId")));
            return o;
        });
        s.mode("followandunfollow", (req, token) -> {
            String from = str(req, "followMemberId");
            String to = str(req, "followedMemberId");
            if (AccountModes.find(s, "id", from) == null || AccountModes.find(s, "id", to) == null || from.equals(to)) {
                return fail("不能关注");
            }
            JsonArray list = st.getAsJsonObject("community_following").getAsJsonArray(from);
            if (list == null) {
                list = new JsonArray();
                st.getAsJsonObject("community_following").add(from, list);
            }
            list.remove(m(to));
            if ("follow".equals(str(req, "menuId"))) {
                list.add(to);
            }
            return ok(null);
        });
        s.mode("updatesignature", (req, token) -> {
            JsonObject m = AccountModes.find(s, "id", str(req, "memberId"));
            String text = str(req, "signature");
            if (m == null || text == null || text.trim().isEmpty()) {
                return fail(m == null ? "no_data" : "签名不能为空");
            }
            m.addProperty("signature", text);
            return ok(null);
        });
        s.mode("mypublish", (req, token) -> {
            String id = AccountModes.memberOfToken(s, token);
            return id == null ? fail(AccountModes.EXPIRED) : page(posts(s, id), str(req, "currentPage"));
        });
        s.mode("mycenter", (req, token) -> {
            // The comments list comes through the app's page cache, which sends the member without a token.
            String id = token == null ? str(req, "memberId") : AccountModes.memberOfToken(s, token);
            if (id == null) {
                return fail(AccountModes.EXPIRED);
            }
            JsonArray found = new JsonArray();
            if ("myfavorites".equals(str(req, "menuId"))) {
                JsonObject favorites = st.getAsJsonObject("details_favorites");
                found = favorites.has(id) ? favorites.getAsJsonArray(id) : found;
            } else {
                for (Map.Entry<String, JsonElement> e : st.getAsJsonObject("details_follows").entrySet()) {
                    for (JsonElement f : e.getValue().getAsJsonArray()) {
                        if (id.equals(str(f.getAsJsonObject().getAsJsonObject("user"), "uid"))) {
                            JsonObject item = f.getAsJsonObject().deepCopy();
                            item.add("targetView", target(st, e.getKey()));
                            found.add(item);
                        }
                    }
                }
            }
            return page(found, str(req, "currentPage"));
        });
        s.handle("/upload/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/file/")) {
                byte[] kept = uploaded(s, path);
                reply(ex, kept != null ? 200 : 404, "application/octet-stream", kept != null ? kept : new byte[0]);
                return;
            }
            Matcher b = Pattern.compile("boundary=(.+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            Map<String, byte[]> parts = b.find() ? multipart(readAll(ex.getRequestBody()), b.group(1)) : new HashMap<>();
            reply(ex, 200, "application/json; charset=utf-8", upload(s, dir, path.endsWith("/video") ? "video" : "image", parts).toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The stored file of an upload URL ({base}/upload/file/<post>/<name>, or its path), null if none is kept. */
    static byte[] uploaded(StandInServer s, String url) throws IOException {
        Path dir = Paths.get(str(s.store, "community_upload_dir"));
        int at = url.indexOf("/upload/file/");
        Path file = at < 0 ? null : dir.resolve(url.substring(at + "/upload/file/".length())).normalize();
        return file != null && file.startsWith(dir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** Keeps one uploaded file of a post and joins it to the post: the images in their announced order, or the video. */
    private static JsonObject upload(StandInServer s, Path dir, String kind, Map<String, byte[]> parts) throws IOException {
        String id = text(parts, "id");
        String name = text(parts, "name");
        JsonObject p = post(s.store, id);
        byte[] file = parts.get("file");
        if (p == null || name == null || name.contains("/") || file == null || file.length == 0) {
            return fail(p == null ? "no_data" : "空文件");
        }
        Files.createDirectories(dir.resolve(id));
        Files.write(dir.resolve(id).resolve(name), file);
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("name", name);
        record.addProperty("kind", kind);
        record.addProperty("type", text(parts, "type"));
        record.addProperty("videoType", text(parts, "videoType"));
        record.addProperty("size", file.length);
        s.store.getAsJsonArray("community_uploads").add(record);
        String url = "{base}/upload/file/" + id + "/" + name;
        if ("video".equals(kind)) {
            JsonObject v = new JsonObject();
            v.addProperty("videoPlayUrl", url);
            v.addProperty("srcUrl", url);
            v.addProperty("fileSize", file.length);
            JsonArray videos = new JsonArray();
            videos.add(v);
            p.add("videos", videos);
        } else {
            JsonArray thumbs = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("images")) {
                if (Files.exists(dir.resolve(id).resolve(e.getAsString()))) {
                    thumbs.add("{base}/upload/file/" + id + "/" + e.getAsString());
                }
            }
            p.add("thumbUrls", thumbs);
        }
        return ok(null);
    }

    /** A post as the lists show it: with its author, likes and newest comments. */
    private static JsonObject item(StandInServer s, JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("contentType", p.has("videos") ? "video" : "image");
        o.add("user", user(s, str(p, "memberId"), null));
        JsonArray likeUser = new JsonArray();
        for (JsonElement id : likes(s.store, str(p, "id"))) {
            likeUser.add(user(s, id.getAsString(), null));
        }
        o.add("likeUser", likeUser);
        o.addProperty("likeCount", String.valueOf(likeUser.size()));
        JsonObject follows = follows(s.store, str(p, "id"));
        o.add("followCount", follows.get("followCount"));
        o.add("hotFollows", follows.get("hotFollows"));
        o.add("targetView", target(s.store, str(p, "id")));
        return o;
    }

    /** A post's comment count and its five newest comments. */
    private static JsonObject follows(JsonObject st, String postId) {
        JsonArray all = DetailsModes.follows(st, postId);
        JsonObject o = new JsonObject();
        o.addProperty("followCount", all.size());
        JsonArray hot = new JsonArray();
        for (int i = 0; i < Math.min(5, all.size()); i++) {
            hot.add(all.get(i));
        }
        o.add("hotFollows", hot);
        return o;
    }

    private static JsonArray posts(StandInServer s, String memberId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : s.store.getAsJsonArray("community_posts")) {
            if (str(e.getAsJsonObject(), "memberId").equals(memberId)) {
                found.add(item(s, e.getAsJsonObject()));
            }
        }
        return found;
    }

    /** Where an item opens: a post of the lists, an article of the detail screens, or a video or live channel of the media summaries. */
    private static JsonObject target(JsonObject st, String id) {
        JsonObject p = post(st, id);
        if (p == null) {
            for (JsonElement e : st.getAsJsonArray("details_articles")) {
                if (id.equals(str(e.getAsJsonObject(), "id"))) {
                    return e.getAsJsonObject().getAsJsonObject("targetView");
                }
            }
        }
        JsonObject media = st.getAsJsonObject("media_summaries").getAsJsonObject(id);
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("type", p != null ? "post" : media != null ? "player" : "news");
        t.addProperty("menuId", p != null ? str(p, "menuId") : media == null ? "news" : "live".equals(str(media, "type")) ? "live" : "vod");
        return t;
    }

    /** A member as the post rows and the personal center show one; attention says whether viewer follows them. */
    private static JsonObject user(StandInServer s, String id, String viewer) {
        JsonObject m = AccountModes.find(s, "id", id);
        JsonObject u = new JsonObject();
        u.addProperty("uid", id);
        if (m != null) {
            u.add("uName", m.get("nickname"));
            u.add("uHead", m.get("avatarImg"));
            u.add("signature", m.get("signature"));
            u.add("credit", m.get("credit"));
        }
        int fans = 0;
        for (JsonElement e : s.store.getAsJsonArray("accountMembers")) {
            fans += follows(s.store, str(e.getAsJsonObject(), "id"), id) ? 1 : 0;
        }
        JsonArray following = s.store.getAsJsonObject("community_following").getAsJsonArray(id);
        u.addProperty("attentionCount", following == null ? 0 : following.size());
        u.addProperty("fansCount", fans);
        u.addProperty("attention", viewer != null && follows(s.store, viewer, id));
        return u;
    }

    private static boolean follows(JsonObject st, String from, String to) {
        JsonArray list = st.getAsJsonObject("community_following").getAsJsonArray(String.valueOf(from));
        return list != null && list.contains(m(to));
    }

    private static JsonElement m(String id) {
        return new com.google.gson.JsonPrimitive(String.valueOf(id));
    }

    private static JsonObject post(JsonObject st, String id) {
        for (JsonElement e : st.getAsJsonArray("community_posts")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray likes(JsonObject st, String postId) {
        JsonObject all = st.getAsJsonObject("community_likes");
        if (!all.has(postId)) {
            all.add(postId, new JsonArray());
        }
        return all.getAsJsonArray(postId);
    }

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(data, delim, start);
            int head = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(data, start, head - start, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(data, head + 4, next));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
