package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend (which can't be had here): a JDK HttpServer on this machine that answers the
 * app's requests (a POST of form field json=<request with a "mode">) from a store loaded from the JSON files of stubs/data,
 * serves the remote config (whose URLs point back at this server), placeholder images and plain web pages.
 */
public class StandInServer {
    /** One request mode: reads the request JSON (and the Authorization header) and answers from the store. */
    public interface Mode {
        JsonObject answer(JsonObject request, String token);
    }

    public static final int PAGE_SIZE = 15;
    private final HttpServer server;
    private final Map<String, Mode> modes = new HashMap<>();
    public final JsonObject store;
    private final String base;

    /** Loads every JSON file of dataDir into one store; a file's "modes" names the class whose register(server) adds its modes. */
    public StandInServer(int port, String dataDir) throws IOException {
        store = new JsonObject();
        File[] files = new File(dataDir).listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        for (File file : files) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                store.add(e.getKey(), e.getValue());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/config", ex -> reply(ex, 200, "application/json; charset=utf-8", config().getBytes(StandardCharsets.UTF_8)));
        server.createContext("/api", this::api);
        server.createContext("/image/", ex -> reply(ex, 200, "image/png", png(64, 64, ex.getRequestURI().getPath().hashCode())));
        server.createContext("/page/", ex -> reply(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + ex.getRequestURI() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
        mode("config", (req, token) -> ok(store.getAsJsonObject("configs").get(str(req, "config_name"))));
        for (File file : files) {
            JsonElement module = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().get("modes");
            if (module != null) {
                try {
                    Class.forName(module.getAsString()).getMethod("register", StandInServer.class).invoke(null, this);
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            }
        }
    }

    /** Starts a stand-in on a free port with the data file of this folder. */
    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(0, "stubs/data");
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String base() {
        return base;
    }

    /** The app's config URL setting (AppGlobals.sharedString) for this server. */
    public String configUrl() {
        return base + "/config?json={\"terminal\":\"android\",\"mode\":\"config\"}";
    }

    /** Serves other paths than the API (downloads, uploads, pages). */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public void mode(String name, Mode mode) {
        modes.put(name, mode);
    }

    /** The mode registered under this name so far (null if none), for a mode that serves part of a request kind and hands the rest on. */
    public Mode mode(String name) {
        return modes.get(name);
    }

    private String config() {
        return new Gson().toJson(store.get("config")).replace("{base}", base);
    }

    private void api(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String json = null;
        for (String pair : body.split("&")) {
            if (pair.startsWith("json=")) {
                json = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        JsonObject answer;
        if (json == null) {
            answer = fail("no request");
        } else {
            JsonObject req = JsonParser.parseString(json).getAsJsonObject();
            Mode mode = modes.get(str(req, "mode"));
            answer = mode == null ? fail("unknown mode " + str(req, "mode")) : mode.answer(req, ex.getRequestHeaders().getFirst("Authorization"));
        }
        reply(ex, 200, "application/json; charset=utf-8", answer.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static JsonObject ok(JsonElement content) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "success");
        o.add("content", content);
        return o;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("message", message);
        return o;
    }

    /** Page n (0-based) of a list, 15 a page, as content.items with currentPage and totalPage. */
    public static JsonObject page(JsonArray all, String currentPage) {
        int n = currentPage == null ? 0 : Integer.parseInt(currentPage);
        JsonArray items = new JsonArray();
        for (int i = n * PAGE_SIZE; i < Math.min(all.size(), (n + 1) * PAGE_SIZE); i++) {
            items.add(all.get(i));
        }
        JsonObject content = new JsonObject();
        content.add("items", items);
        JsonObject o = ok(content);
        o.addProperty("currentPage", n);
        o.addProperty("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return o;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A solid placeholder image, its colour taken from the path. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (0x40 | (rgb >> 16)); raw[i++] = (byte) (0x40 | (rgb >> 8)); raw[i++] = (byte) (0x40 | rgb);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
