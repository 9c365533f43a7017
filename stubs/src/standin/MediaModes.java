package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video, live TV and radio modes of the stand-in: the VOD menu ("category" id vod, other ids handed on), the channel
 * lists (one mode per key of media_channels, e.g. "live", "broadcast"), a channel's programme guide for a day
 * ("channelline"), details by id ("summary", from every store map whose key ends in "_summaries", polls and poll items
 * from VoteModes; a video's clickCount goes up with each view) and the files under /download/: a post's stored upload
 * or an episode's file of the size its data names.
 */
public class MediaModes {
    public static void register(StandInServer s) {
        for (Map.Entry<String, JsonElement> e : s.store.getAsJsonObject("media_channels").entrySet()) {
            final JsonArray channels = e.getValue().getAsJsonArray();
            s.mode(e.getKey(), (req, token) -> {
                JsonObject content = new JsonObject();
                content.add("items", channels);
                return StandInServer.ok(content);
            });
        }
        StandInServer.Mode category = s.mode("category");
        s.mode("category", (req, token) -> {
            JsonElement c = s.store.getAsJsonObject("media_categories").get(String.valueOf(StandInServer.str(req, "id")));
            return c != null ? StandInServer.ok(c) : category != null ? category.answer(req, token) : StandInServer.fail("no_data");
        });
        s.mode("channelline", (req, token) -> channelLine(s.store, StandInServer.str(req, "channelId"), Integer.parseInt(StandInServer.str(req, "day")), new Date()));
        s.mode("summary", (req, token) -> { JsonObject poll = VoteModes.summary(s.store, req); return poll != null ? poll : summary(s.store, StandInServer.str(req, "id")); });
        s.handle("/download/", ex -> download(s, ex));
    }

    /** The channel's programmes on the day (0 today, -1 yesterday ...): those already begun can be played back. */
    static JsonObject channelLine(JsonObject store, String channelId, int day, Date now) {
        JsonObject o = StandInServer.ok(null);
        JsonArray programs = new JsonArray();
        o.add("programs", programs);
        JsonElement guide = store.getAsJsonObject("media_programmes").get(channelId);
        if (guide == null) {
            return o;
        }
        String stream = null;
        for (Map.Entry<String, JsonElement> list : store.getAsJsonObject("media_channels").entrySet()) {
            for (JsonElement c : list.getValue().getAsJsonArray()) {
                if (channelId.equals(StandInServer.str(c.getAsJsonObject(), "channelId"))) {
                    stream = StandInServer.str(c.getAsJsonObject(), "videoPlayUrl");
                }
            }
        }
        Calendar date = Calendar.getInstance();
        date.setTime(now);
        date.add(Calendar.DATE, day);
        String ymd = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
        for (JsonElement p : guide.getAsJsonArray()) {
            String start = ymd + " " + StandInServer.str(p.getAsJsonObject(), "start");
            boolean begun;
            try {
                begun = !new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).after(now);
            } catch (java.text.ParseException ex) {
                throw new IllegalStateException(ex);
            }
            String ppt = "_" + start.replaceAll("[^0-9]", "") + ".m3u8";
            JsonObject program = new JsonObject();
            program.addProperty("name", StandInServer.str(p.getAsJsonObject(), "name"));
            program.addProperty("subtitle", StandInServer.str(p.getAsJsonObject(), "name"));
            program.addProperty("start", start);
            program.addProperty("time", StandInServer.str(p.getAsJsonObject(), "start"));
            program.addProperty("play", begun);
            program.addProperty("ppt", ppt);
            program.addProperty("videoPlayUrl", stream == null ? null : stream.replace(".m3u8", ppt));
            programs.add(program);
        }
        return o;
    }

    static JsonObject summary(JsonObject store, String id) {
        for (Map.Entry<String, JsonElement> e : store.entrySet()) {
            if (e.getKey().endsWith("_summaries") && id != null && e.getValue().getAsJsonObject().has(id)) {
                JsonObject item = e.getValue().getAsJsonObject().getAsJsonObject(id);
                if (item.has("clickCount")) {
                    item.addProperty("clickCount", item.get("clickCount").getAsInt() + 1);
                }
                return StandInServer.ok(item);
            }
        }
        return StandInServer.fail("no_data");
    }

    /**
     * The stored upload that a post's download names (srcUrl={base}/upload/file/...), or an episode's file (id=...) of
     * the size its data names (videoSize); resumable from a "Range: bytes=N-" header; anything else is not found.
     */
    private static void download(StandInServer s, HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        Matcher src = Pattern.compile("srcUrl=(.*)").matcher(query);
        Matcher id = Pattern.compile("(^|&)id=([^&]*)").matcher(query);
        byte[] data = src.find() ? CommunityModes.uploaded(s, src.group(1)) : id.find() ? episodeFile(s.store, id.group(2)) : null;
        if (data == null) {
            StandInServer.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
        StandInServer.reply(ex, from > 0 ? 206 : 200, "video/mp4", Arrays.copyOfRange(data, from, data.length));
    }

    /** The bytes of the episode with this id in the media summaries, as many as its videoSize; null if none. */
    private static byte[] episodeFile(JsonObject store, String id) {
        for (Map.Entry<String, JsonElement> item : store.getAsJsonObject("media_summaries").entrySet()) {
            JsonElement episodes = item.getValue().getAsJsonObject().get("episodes");
            for (JsonElement episode : episodes == null ? new JsonArray() : episodes.getAsJsonArray()) {
                if (id.equals(StandInServer.str(episode.getAsJsonObject(), "id"))) {
                    byte[] data = new byte[episode.getAsJsonObject().get("videoSize").getAsInt()];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) (id.hashCode() + i);
                    }
                    return data;
                }
            }
        }
        return null;
    }
}
