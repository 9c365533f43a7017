package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

/**
 * The stand-in's poll modes, over the polls of store "votes_polls" (id -> poll with its pollingItems): a poll's or an
 * item's summary (through MediaModes' "summary"), votes ("sendpolling", behind a member's token where the poll's
 * authority is "Y"), the items ranked by votes ("pollingrank") and searched by name ("searchpollingitem").
 */
public class VoteModes {
    public static void register(StandInServer s) {
        s.mode("sendpolling", (req, token) -> {
            JsonObject poll = s.store.getAsJsonObject("votes_polls").getAsJsonObject(str(req, "id"));
            JsonObject item = poll == null ? null : item(poll, str(req, "pollingItemId"));
            if (item == null) {
                return fail("投票项不存在");
            }
            if ("Y".equals(str(poll, "authority")) && AccountModes.memberOfToken(s, token) == null) {
                return fail(AccountModes.EXPIRED);
            }
            item.addProperty("curVoteNumber", String.valueOf(votes(item) + 1));
            JsonObject content = new JsonObject();
            content.addProperty("curVoteNumber", str(item, "curVoteNumber"));
            content.addProperty("rank", String.valueOf(rank(poll, item)));
            return ok(content);
        });
        s.mode("pollingrank", (req, token) -> {
            JsonObject poll = s.store.getAsJsonObject("votes_polls").getAsJsonObject(str(req, "id"));
            if (poll == null) {
                return fail("no_data");
            }
            List<JsonElement> items = new ArrayList<>();
            poll.getAsJsonArray("pollingItems").forEach(items::add);
            items.sort((a, b) -> votes(b.getAsJsonObject()) - votes(a.getAsJsonObject()));
            return ok(listed(poll, items, null));
        });
        s.mode("searchpollingitem", (req, token) -> {
            JsonObject poll = s.store.getAsJsonObject("votes_polls").getAsJsonObject(str(req, "id"));
            if (poll == null) {
                return fail("no_data");
            }
            List<JsonElement> items = new ArrayList<>();
            for (JsonElement e : poll.getAsJsonArray("pollingItems")) {
                if (str(e.getAsJsonObject(), "name").contains(String.valueOf(str(req, "keyword")))) {
                    items.add(e);
                }
            }
            return ok(listed(poll, items, null));
        });
    }

    /** The "summary" reply for a poll id (with pollingItemId: that item, its rank and the poll's id), or null for other ids. */
    public static JsonObject summary(JsonObject store, JsonObject req) {
        JsonObject poll = str(req, "id") == null ? null : store.getAsJsonObject("votes_polls").getAsJsonObject(str(req, "id"));
        if (poll == null) {
            return null;
        }
        if (str(req, "pollingItemId") == null) {
            List<JsonElement> items = new ArrayList<>();
            poll.getAsJsonArray("pollingItems").forEach(items::add);
            return ok(listed(poll, items, str(req, "menuId")));
        }
        JsonObject item = item(poll, str(req, "pollingItemId"));
        if (item == null) {
            return fail("no_data");
        }
        JsonObject content = item.deepCopy();
        content.addProperty("id", str(poll, "id"));
        content.addProperty("authority", str(poll, "authority"));
        content.addProperty("rank", String.valueOf(rank(poll, item)));
        return ok(content);
    }

    private static JsonObject item(JsonObject poll, String itemId) {
        for (JsonElement e : poll.getAsJsonArray("pollingItems")) {
            if (str(e.getAsJsonObject(), "pollingItemId").equals(itemId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int votes(JsonObject item) {
        return Integer.parseInt(str(item, "curVoteNumber"));
    }

    /** 1 + the number of items with more votes. */
    private static int rank(JsonObject poll, JsonObject item) {
        int rank = 1;
        for (JsonElement e : poll.getAsJsonArray("pollingItems")) {
            rank += votes(e.getAsJsonObject()) > votes(item) ? 1 : 0;
        }
        return rank;
    }

    /** The poll with the given items, each carrying the target view that opens its detail. */
    private static JsonObject listed(JsonObject poll, List<JsonElement> items, String menuId) {
        JsonObject content = poll.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonObject target = new JsonObject();
            target.addProperty("type", "polling");
            target.addProperty("menuId", menuId);
            target.addProperty("pollingId", str(poll, "id"));
            target.addProperty("pollingItemId", str(item, "pollingItemId"));
            item.add("targetView", target);
            list.add(item);
        }
        content.add("pollingItems", list);
        return content;
    }
}
