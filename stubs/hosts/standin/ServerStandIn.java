// Stands in for the vendor's server on this machine (loopback only): device list, firmware, square, uploads.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the vendor server's answers from a data folder: hw/list (hwlist.json), firmware/latest
 * (firmware.json), square/top (top.json), square/types (types.json), square/list?page&cid (entries.json
 * filtered by classid, 10 a page), files/NAME (files/NAME), and takes machine/upload?... (kept in
 * memory and appended to uploads.log). "{server}" in the JSON files becomes this server's base URL.
 */
public class ServerStandIn {

    private static final int PAGE_SIZE = 10;

    private final File data;
    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());

    public static ServerStandIn start(File dataFolder) throws IOException {
        return new ServerStandIn(dataFolder);
    }

    private ServerStandIn(File dataFolder) throws IOException {
        data = dataFolder.getCanonicalFile();
        // Listens on loopback on a port the system picks, so url() points the app at this machine,
        // not at the vendor's own host.
        http = HttpServer.create(new InetSocketAddress(CameraStandIn.loopback(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(threads);
        http.start();
    }

    /** "http://127.0.0.1:<port>/", the value of the setting server_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The uploads taken so far, each its query parameters in order. */
    public List<Map<String, String>> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/hw/list": json(ex, text("hwlist.json")); break;
                case "/firmware/latest": json(ex, text("firmware.json")); break;
                case "/square/top": json(ex, text("top.json")); break;
                case "/square/types": json(ex, text("types.json")); break;
                case "/square/list": json(ex, squareList(q)); break;
                case "/machine/upload": json(ex, upload(q)); break;
                default:
                    String name = path.startsWith("/files/") ? path.substring(7) : "";
                    File file = new File(new File(data, "files"), name);
                    if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
                        reply(ex, 404, "text/plain", "not found");
                    } else {
                        CameraStandIn.reply(ex, 200, CameraStandIn.contentType(name), Files.readAllBytes(file.toPath()));
                    }
            }
        } catch (NumberFormatException e) {
            reply(ex, 400, "text/plain", "bad number: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    /** One page of the entries whose classid is cid: {"data":{"page","total","list"}}. */
    private String squareList(Map<String, String> q) throws IOException {
        String text = text("entries.json");
        if (text == null) {
            return null;
        }
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int cid = Integer.parseInt(q.getOrDefault("cid", "0"));
        JSONArray all = JSON.parseArray(text);
        List<Object> ofType = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("classid") == cid) {
                ofType.add(all.get(i));
            }
        }
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, ofType.size());
        JSONObject d = new JSONObject(true);
        d.put("page", page);
        d.put("total", ofType.size());
        d.put("list", ofType.subList(from, Math.min(from + PAGE_SIZE, ofType.size())));
        JSONObject o = new JSONObject();
        o.put("data", d);
        return o.toJSONString();
    }

    private String upload(Map<String, String> q) throws IOException {
        uploads.add(q);
        Files.write(new File(data, "uploads.log").toPath(), (JSON.toJSONString(q) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "{\"result\":\"ok\"}";
    }

    /** A data file as text with "{server}" replaced; null when it is missing. */
    private String text(String name) throws IOException {
        File f = new File(data, name);
        if (!f.isFile()) {
            return null;
        }
        String base = url().substring(0, url().length() - 1);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{server}", base);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        if (body == null) {
            reply(ex, 404, "text/plain", "not found");
        } else {
            reply(ex, 200, "application/json; charset=utf-8", body);
        }
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        CameraStandIn.reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** java standin.ServerStandIn DATA_FOLDER: runs until killed. */
    public static void main(String[] args) throws IOException {
        System.out.println("server " + start(new File(args[0])).url());
    }
}
