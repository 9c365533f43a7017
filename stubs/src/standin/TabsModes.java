package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Modes of the main tabs, channel screens and content lists: the home page, find menu, personal menu and live
 * categories; a menu's category by id ("category", from tabs_categories); a category's pages ("content", the list of
 * tabs_contents named by categoryId; page 0 also gives its galleryItems and the filter groups of
 * tabs_filters); the polls of votes_polls as a list ("pollingactivity"); a filter menu's items whose fields equal
 * every filter member sent, "all" matching any ("filtercontent"); a member's lottery wins ("mylottery").
 * "category" and "content" hand ids they don't know to the mode registered before them.
 */
public class TabsModes {
    /** Request fields that are not filter members. */
    private static final List<String> PLAIN = Arrays.asList("terminal", "mode", "menuId", "pageSize", "currentPage", "lat", "lon");

    public static void register(StandInServer s) {
        JsonObject store = s.store;
        s.mode("home", (req, token) -> StandInServer.ok(wrap("dataModel", store.get("tabs_home"))));
        s.mode("find", (req, token) -> StandInServer.ok(wrap("menuCategory", store.get("tabs_find"))));
        s.mode("personalmenu", (req, token) -> StandInServer.ok(wrap("personalItems", store.get("tabs_personal"))));
        s.mode("livecategory", (req, token) -> StandInServer.ok(wrap("items", store.get("tabs_live"))));
        StandInServer.Mode categories = s.mode("category");
        s.mode("category", (req, token) -> {
            JsonElement category = store.getAsJsonObject("tabs_categories").get(StandInServer.str(req, "id"));
            return category != null ? StandInServer.ok(category) : categories != null ? categories.answer(req, token)
                    : StandInServer.fail("no category " + StandInServer.str(req, "id"));
        });
        StandInServer.Mode contents = s.mode("content");
        s.mode("content", (req, token) -> {
            JsonObject page = content(store, req);
            return page != null ? page : contents != null ? contents.answer(req, token) : StandInServer.fail("no content");
        });
        s.mode("pollingactivity", (req, token) -> StandInServer.page(polls(store), StandInServer.str(req, "currentPage")));
        s.mode("filtercontent", (req, token) -> filtered(store, req));
        s.mode("mylottery", (req, token) -> {
            JsonArray wins = new JsonArray();
            for (JsonElement e : store.getAsJsonArray("tabs_lottery")) {
                if (String.valueOf(StandInServer.str(req, "memberId")).equals(StandInServer.str(e.getAsJsonObject(), "memberId"))) {
                    wins.add(e);
                }
            }
            return StandInServer.page(wins, StandInServer.str(req, "currentPage"));
        });
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject content(JsonObject store, JsonObject req) {
        String key = String.valueOf(StandInServer.str(req, "categoryId"));
        JsonObject list = store.getAsJsonObject("tabs_contents").getAsJsonObject(key);
        if (list == null) {
            return null;
        }
        JsonObject o = StandInServer.page(list.getAsJsonArray("items"), StandInServer.str(req, "currentPage"));
        if ("0".equals(StandInServer.str(req, "currentPage"))) {
            JsonObject content = o.getAsJsonObject("content");
            content.add("galleryItems", list.get("galleryItems"));
            content.add("filters", store.getAsJsonObject("tabs_filters").get(key));
        }
        return o;
    }

    /** Each poll of the votes data as a list row that opens it. */
    static JsonArray polls(JsonObject store) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("votes_polls").entrySet()) {
            JsonObject poll = e.getValue().getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", e.getKey());
            row.addProperty("title", StandInServer.str(poll, "title"));
            row.addProperty("templateId", "app_polling");
            JsonArray thumbs = new JsonArray();
            thumbs.add(poll.get("thumbUrl"));
            row.add("thumbUrls", thumbs);
            JsonObject target = new JsonObject();
            target.addProperty("type", "polling");
            target.addProperty("id", e.getKey());
            target.addProperty("menuId", "polling");
            row.add("targetView", target);
            rows.add(row);
        }
        return rows;
    }

    static JsonObject filtered(JsonObject store, JsonObject req) {
        JsonObject list = store.getAsJsonObject("tabs_contents").getAsJsonObject(StandInServer.str(req, "menuId"));
        if (list == null) {
            return StandInServer.fail("no content " + StandInServer.str(req, "menuId"));
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : list.getAsJsonArray("items")) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> member : req.entrySet()) {
                String value = member.getValue().getAsString();
                if (!PLAIN.contains(member.getKey()) && !"all".equals(value)
                        && !value.equals(StandInServer.str(e.getAsJsonObject(), member.getKey()))) {
                    match = false;
                }
            }
            if (match) {
                found.add(e);
            }
        }
        return StandInServer.page(found, StandInServer.str(req, "currentPage"));
    }
}
