package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

/**
 * The stand-in's content-detail modes: comments ("details_follows" per item, counted into the item's summary in
 * "details_summaries"), likes, favourites per member ("details_favorites"), reports, special topics, follow links
 * and the search over "details_articles". Calls that need a login check the token against the account members.
 */
public class DetailsModes {
    private static int nextFollow = 1;

    public static void register(StandInServer s) {
        JsonObject st = s.store;
        JsonObject summaries = st.getAsJsonObject("details_summaries");
        for (JsonElement e : st.getAsJsonArray("details_articles")) {
            e.getAsJsonObject().addProperty("date", date(e.getAsJsonObject().get("daysAgo").getAsInt()));
        }
        summarize(st, summaries);
        for (String id : summaries.keySet()) {
            counts(st, id);
        }
        s.mode("follow", (req, token) -> StandInServer.page(follows(st, str(req, "id")), str(req, "currentPage")));
        s.mode("sendfollow", (req, token) -> {
            JsonObject m = AccountModes.memberByToken(s, token);
            if (m == null) {
                return fail(AccountModes.EXPIRED);
            }
            if (str(req, "content") == null || str(req, "content").trim().isEmpty()) {
                return fail("评论内容不能为空");
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", "f" + nextFollow++);
            f.addProperty("content", str(req, "content"));
            f.addProperty("date", date(0));
            JsonObject u = new JsonObject();
            u.addProperty("uid", str(m, "id"));
            u.addProperty("uName", str(m, "nickname"));
            u.add("uHead", m.get("avatarImg"));
            f.add("user", u);
            JsonObject to = AccountModes.find(s, "id", str(req, "memberParentId"));
            if (to != null) {
                JsonObject t = new JsonObject();
                t.addProperty("uid", str(to, "id"));
                t.addProperty("uName", str(to, "nickname"));
                f.add("toUser", t);
            }
            JsonArray list = follows(st, str(req, "id"));
            JsonArray added = new JsonArray();
            added.add(f);
            added.addAll(list);
            st.getAsJsonObject("details_follows").add(str(req, "id"), added);
            return ok(counts(st, str(req, "id")));
        });
        s.mode("deletefollow", (req, token) -> {
            JsonObject m = AccountModes.memberByToken(s, token);
            if (m == null) {
                return fail(AccountModes.EXPIRED);
            }
            // Comment ids are unique in the store: the comment is found by its id (my comments send their list's category as contentId).
            for (String contentId : st.getAsJsonObject("details_follows").keySet()) {
                JsonArray list = follows(st, contentId);
                for (int i = 0; i < list.size(); i++) {
                    JsonObject f = list.get(i).getAsJsonObject();
                    if (f.get("id").getAsString().equals(str(req, "id"))) {
                        if (!str(m, "id").equals(str(f.getAsJsonObject("user"), "uid"))) {
                            return fail("只能删除自己的评论");
                        }
                        list.remove(i);
                        return ok(counts(st, contentId));
                    }
                }
            }
            return fail("评论不存在");
        });
        s.mode("report", (req, token) -> {
            if (str(req, "reportReason") == null || str(req, "reportContentId") == null) {
                return fail("请选择举报原因");
            }
            st.getAsJsonArray("details_reports").add(req);
            return ok(null);
        });
        s.mode("sendnewslike", (req, token) -> {
            JsonObject m = AccountModes.memberByToken(s, token);
            JsonObject n = summaries.getAsJsonObject(String.valueOf(str(req, "id")));
            if (m == null || n == null) {
                return fail(m == null ? AccountModes.EXPIRED : "no_data");
            }
            JsonArray likes = list(st.getAsJsonObject("details_likes"), str(req, "id"));
            if (likes.contains(m.get("id"))) {
                return fail("您已经赞过了");
            }
            likes.add(m.get("id"));
            n.addProperty("likeCount", n.get("likeCount").getAsInt() + 1);
            return ok(null);
        });
        s.mode("sendfavorites", (req, token) -> {
            JsonObject m = AccountModes.memberByToken(s, token);
            JsonObject n = summaries.getAsJsonObject(String.valueOf(str(req, "id")));
            if (m == null || n == null) {
                return fail(m == null ? AccountModes.EXPIRED : "no_data");
            }
            JsonArray favs = list(st.getAsJsonObject("details_favorites"), str(m, "id"));
            if (indexOf(favs, str(req, "id")) < 0) {
                JsonObject t = new JsonObject();
                t.add("id", req.get("id"));
                t.add("menuId", req.get("menuId"));
                t.addProperty("type", n.has("galleryItems") ? "photo" : "news");
                JsonObject item = new JsonObject();
                item.add("id", req.get("id"));
                item.add("title", n.get("title"));
                item.addProperty("date", date(0));
                item.add("targetView", t);
                favs.add(item);
            }
            return ok(null);
        });
        s.mode("deletefavorites", (req, token) -> {
            JsonObject m = AccountModes.memberByToken(s, token);
            if (m == null) {
                return fail(AccountModes.EXPIRED);
            }
            JsonArray favs = list(st.getAsJsonObject("details_favorites"), str(m, "id"));
            int i = indexOf(favs, str(req, "id"));
            if (i < 0) {
                return fail("收藏不存在");
            }
            favs.remove(i);
            return ok(null);
        });
        s.mode("spotlight", (req, token) -> {
            JsonElement topic = st.getAsJsonObject("details_spotlights").get(String.valueOf(str(req, "id")));
            return topic == null ? fail("no_data") : ok(topic);
        });
        s.mode("followlink", (req, token) -> {
            JsonObject content = new JsonObject();
            content.add("items", list(st.getAsJsonObject("details_followlinks"), String.valueOf(str(req, "branchId"))));
            return ok(content);
        });
        s.mode("search", (req, token) -> {
            String keyword = str(req, "keyword") != null ? str(req, "keyword") : String.valueOf(str(req, "title"));
            String type = str(req, "searchType");
            String day = str(req, "day");
            JsonArray found = new JsonArray();
            for (JsonElement e : st.getAsJsonArray("details_articles")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject t = a.getAsJsonObject("targetView");
                int ago = a.get("daysAgo").getAsInt();
                boolean typeOk = type == null || "all".equals(type) || ("article".equals(type) ? "news" : "diagram".equals(type) ? "photo" : "player").equals(str(t, "type"));
                boolean dayOk = day == null || "all".equals(day) || ("-1".equals(day) ? ago == 1 : ago <= -Integer.parseInt(day));
                boolean menuOk = str(req, "keyword") != null || String.valueOf(str(req, "menuId")).equals(str(t, "menuId"));
                if (str(a, "title").contains(keyword) && typeOk && dayOk && menuOk) {
                    found.add(a);
                }
            }
            JsonObject o = StandInServer.page(found, str(req, "currentPage"));
            o.addProperty("nextPage", o.get("currentPage").getAsInt() + 1 < o.get("totalPage").getAsInt());
            return o;
        });
    }

    /** Gives every news or photo item anywhere in the store (the lists of all areas) a summary made from the item, unless it has one. */
    private static void summarize(JsonElement e, JsonObject summaries) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                summarize(x, summaries);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement t = o.get("targetView");
            String type = t != null && t.isJsonObject() ? str(t.getAsJsonObject(), "type") : null;
            String id = type == null ? null : str(t.getAsJsonObject(), "id");
            if (("news".equals(type) || "photo".equals(type)) && id != null && !summaries.has(id) && o.has("title")) {
                JsonObject n = new JsonObject();
                for (String k : new String[]{"title", "date", "author", "description"}) {
                    n.add(k, o.get(k));
                }
                n.addProperty("summary", "<p>" + (o.has("description") ? str(o, "description") : str(o, "title")) + "</p>");
                n.addProperty("likeCount", 0);
                if ("photo".equals(type)) {
                    JsonArray gallery = new JsonArray();
                    for (JsonElement url : o.has("thumbUrls") ? o.getAsJsonArray("thumbUrls") : new JsonArray()) {
                        JsonObject g = new JsonObject();
                        g.add("imageUrl", url);
                        g.add("description", o.get("title"));
                        gallery.add(g);
                    }
                    n.add("galleryItems", gallery);
                }
                summaries.add(id, n);
            }
            for (String k : o.keySet().toArray(new String[0])) {
                if (!k.equals("details_summaries")) {
                    summarize(o.get(k), summaries);
                }
            }
        }
    }

    /** The item's follows, newest first. */
    static JsonArray follows(JsonObject st, String id) {
        return list(st.getAsJsonObject("details_follows"), String.valueOf(id));
    }

    /** Sets the item's follow count and its five newest follows on its summary; both are the reply of a comment or delete. */
    private static JsonObject counts(JsonObject st, String id) {
        JsonArray list = follows(st, id);
        JsonObject c = new JsonObject();
        c.addProperty("followCount", list.size());
        JsonArray hot = new JsonArray();
        for (int i = 0; i < Math.min(5, list.size()); i++) {
            hot.add(list.get(i));
        }
        c.add("hotFollows", hot);
        JsonObject n = st.getAsJsonObject("details_summaries").getAsJsonObject(id);
        if (n != null) {
            n.add("followCount", c.get("followCount"));
            n.add("hotFollows", hot);
        }
        return c;
    }

    private static JsonArray list(JsonObject map, String key) {
        if (!map.has(key)) {
            map.add(key, new JsonArray());
        }
        return map.getAsJsonArray(key);
    }

    private static int indexOf(JsonArray items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The account member holding the token, or null. */
    private static String date(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L - 60000L));
    }
}
