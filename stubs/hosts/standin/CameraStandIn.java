// Stands in for the dash camera on this machine: its HTTP file server and its TCP event link (loopback only).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves a camera folder over HTTP ({@code /ini.htm?cmd=gpsdatalist} and any {@code /<folder>/<file>})
 * and talks one JSON object a line over TCP: got_sys_info on connect, alarm_jpg_update /
 * alarm_video_update when a file lands in alarm_jpg/ or alarm_video/, and delete_file from the app.
 */
public class CameraStandIn {

    private static final InetAddress LOOPBACK = loopback();
    private static final String[] ALARM_FOLDERS = {"alarm_jpg", "alarm_video"};

    private final File folder;
    private final String sysInfo;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newCachedThreadPool();
    private final ServerSocket tcp;
    private final Map<Socket, Writer> clients = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    public static CameraStandIn start(File folder, String model, String mac, String romVersion) throws IOException {
        return new CameraStandIn(folder, model, mac, romVersion);
    }

    private CameraStandIn(File folder, String model, String mac, String romVersion) throws IOException {
        this.folder = folder.getCanonicalFile();
        sysInfo = line("text", "got_sys_info", "model", model, "servermac", mac, "romversion", romVersion);
        http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(httpThreads);
        http.start();
        tcp = new ServerSocket(0, 50, LOOPBACK);
        Map<String, Long> present = alarmFiles(); // taken before start returns: later files are new
        daemon(this::acceptLoop, "camera-accept");
        daemon(() -> watchLoop(present), "camera-watch");
    }

    /** "127.0.0.1:<httpPort>", the value of VLCApplication.ip. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** Sends one raw JSON line to every connected client. */
    public synchronized void send(String jsonLine) {
        for (Map.Entry<Socket, Writer> c : clients.entrySet()) {
            write(c.getKey(), c.getValue(), jsonLine);
        }
    }

    /** Stops HTTP and TCP; connected clients see the end of the stream. */
    public void stop() {
        running = false;
        http.stop(0);
        httpThreads.shutdownNow();
        close(tcp);
        for (Socket s : clients.keySet()) {
            close(s);
        }
        clients.clear();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            if (path.equals("/ini.htm")) {
                if ("cmd=gpsdatalist".equals(query)) {
                    reply(ex, 200, "application/json", gpsList().getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 404, "text/plain", "unknown command".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            File file = new File(folder, path).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(folder.getPath() + File.separator)) {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } finally {
            ex.close();
        }
    }

    private String gpsList() {
        TreeSet<String> names = new TreeSet<>();
        String[] files = new File(folder, "gps").list();
        for (String name : files == null ? new String[0] : files) {
            if (name.endsWith(".dat")) {
                names.add(name);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("gpsfolder", "gps");
        o.put("gpsdata", names);
        return o.toJSONString();
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            case "json": return "application/json";
            case "ini": case "dat": case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    // ---- TCP ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = tcp.accept();
                Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                synchronized (this) {
                    clients.put(s, w);
                    write(s, w, sysInfo);
                }
                daemon(() -> readLoop(s), "camera-client");
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void readLoop(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String l;
            while ((l = in.readLine()) != null) {
                JSONObject o;
                try {
                    o = JSON.parseObject(l);
                } catch (RuntimeException e) {
                    continue; // not JSON: ignored, as the camera does
                }
                if (o != null && "delete_file".equals(o.getString("text"))) {
                    delete(o.getString("filename"));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(s);
            close(s);
        }
    }

    /** Removes a file of that name from the alarm folders (a plain name only). */
    private void delete(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return;
        }
        for (String dir : ALARM_FOLDERS) {
            new File(new File(folder, dir), name).delete();
        }
    }

    /**
     * Every ~300 ms: a file in an alarm folder that was not there before is announced once its size
     * stayed the same over two polls (so a file being written is not sent half done).
     */
    private void watchLoop(Map<String, Long> known) {
        Map<String, Long> pending = new HashMap<>();
        while (running) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            Map<String, Long> now = alarmFiles();
            known.keySet().retainAll(now.keySet()); // a deleted file, added again, is new again
            pending.keySet().retainAll(now.keySet());
            for (Map.Entry<String, Long> f : now.entrySet()) {
                String key = f.getKey();
                if (known.containsKey(key)) {
                    continue;
                }
                if (f.getValue().equals(pending.put(key, f.getValue()))) {
                    pending.remove(key);
                    known.put(key, f.getValue());
                    announce(key.substring(0, key.indexOf('/')), key.substring(key.indexOf('/') + 1));
                }
            }
        }
    }

    private void announce(String dir, String name) {
        String update;
        if (dir.equals("alarm_jpg")) {
            update = line("jpgfolder", "alarm_jpg", "filename", name);
            send(line("text", "alarm_jpg_update", "jsonUpdate", update));
        } else {
            String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            update = "[" + line("filename", name, "mp4folder", "alarm_video", "titlefolder", "alarm_thumb",
                    "relatedImageName", base + ".jpg") + "]";
            send(line("text", "alarm_video_update", "jsonUpdate", update));
        }
    }

    /** "alarm_jpg/X.jpg" -> size, for the visible files of both alarm folders. */
    private Map<String, Long> alarmFiles() {
        Map<String, Long> files = new HashMap<>();
        for (String dir : ALARM_FOLDERS) {
            File[] list = new File(folder, dir).listFiles();
            for (File f : list == null ? new File[0] : list) {
                if (f.isFile() && !f.getName().startsWith(".")) {
                    files.put(dir + "/" + f.getName(), f.length());
                }
            }
        }
        return files;
    }

    private void write(Socket s, Writer w, String jsonLine) {
        try {
            w.write(jsonLine + "\n");
            w.flush();
        } catch (IOException e) {
            clients.remove(s);
            close(s);
        }
    }

    // ---- helpers ----

    /** One JSON object from key, value pairs, in that order. */
    static String line(String... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return JSON.toJSONString(m);
    }

    static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static InetAddress loopback() {
        try {
            return InetAddress.getByName("127.0.0.1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** java standin.CameraStandIn FOLDER [MODEL MAC ROMVERSION]: runs until killed. */
    public static void main(String[] args) throws IOException {
        CameraStandIn c = start(new File(args[0]), args.length > 1 ? args[1] : "MC3",
                args.length > 2 ? args[2] : "A1B2C3D4E5F6", args.length > 3 ? args[3] : "1020");
        System.out.println("camera http " + c.address() + " tcp " + c.tcpPort());
    }
}
