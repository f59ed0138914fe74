// Stand-in for the app's sync server (the real server is outside code that cannot be had). A JDK HttpServer on
// 127.0.0.1 answering every request the app makes at <base>/app/?q=... from a SyncStore seeded
// from stubs/server/seed.json, plus the user-guide PDF (/guide/...) and video thumbnails (/vi/...).
// Start: java -cp <classes>:<gson.jar> server.SyncServer [port|0] [seed.json]; it prints the base URL to give the
// app as -Dsync.baseUrl=<url>.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class SyncServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static SyncServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final SyncStore store;

    private SyncServer(HttpServer http, ExecutorService executor, SyncStore store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static SyncServer start(int port, SyncStore store) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sync-server");
            t.setDaemon(true);
            return t;
        });
        SyncServer server = new SyncServer(http, executor, store);
        http.createContext("/app/", server::handleApi);
        http.createContext("/guide/", server::handleGuide);
        http.createContext("/vi/", server::handleThumbnail);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public static SyncServer start(int port, Path seed) throws IOException {
        return start(port, new SyncStore(seed));
    }

    /**
     * Starts one server for runs inside the app's JVM (launcher, tests): a free port, seeded from
     * the data file. Returns the base URL for the sync.baseUrl setting.
     */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = start(0, Paths.get(DEFAULT_SEED));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running.baseUrl();
    }

    /** The server that start() runs, or null. */
    public static synchronized SyncServer running() {
        return running;
    }

    /** Stops the server that start() runs. */
    public static synchronized void stop() {
        if (running != null) {
            running.shutdown();
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        SyncServer server = start(port, seed);
        System.out.println("Sync server listening on " + server.baseUrl());
        System.out.println("Start the app with -Dsync.baseUrl=" + server.baseUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The URL the app's base-URL setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    public SyncStore store() {
        return store;
    }

    public void shutdown() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- /app/?q=...

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String q = query.getOrDefault("q", "");
            if (q.equals("Login")) {
                JsonObject team = store.login(query.getOrDefault("username", ""), query.getOrDefault("password", ""));
                if (team == null) {
                    sendJson(exchange, 401, error("401", "Invalid username or password"));
                } else {
                    sendJson(exchange, 200, success(null, store.referenceData(team, true)));
                }
                return;
            }
            boolean upload = exchange.getRequestMethod().equals("POST");
            JsonObject payload = null;
            String token;
            if (q.equals("UploadVisits") || q.equals("UploadVisitCosts")) {
                payload = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                token = payload.has("Token") && !payload.get("Token").isJsonNull() ? payload.get("Token").getAsString() : "";
            } else {
                token = query.getOrDefault(upload ? "Token" : "token", "");
            }
            JsonObject team = store.teamForToken(token);
            if (team == null) {
                sendJson(exchange, 401, error("401", "Unknown or expired token"));
                return;
            }
            JsonObject data = new JsonObject();
            switch (q) {
                case "LoginRefresh":
                    data = store.referenceData(team, false);
                    break;
                case "Version":
                    data.addProperty("Version", store.version());
                    data.addProperty("WebEntry", team.get("WebEntry").getAsInt());
                    break;
                case "Visits":
                    data = store.visits(team, SyncStore.parseIds(query.get("recordIds")), dateChanged(query));
                    break;
                case "JobTypes":
                    data = store.jobTypes();
                    break;
                case "VisitCosts":
                    data.add("Records", store.visitCosts(team));
                    break;
                case "Clients":
                case "ClientContracts":
                case "Sites":
                case "SiteContracts":
                case "Staff":
                case "PickListItems":
                case "JobAttributePickListItems":
                    data.add("Records", store.records(q, SyncStore.parseIds(query.get("recordIds")), dateChanged(query)));
                    break;
                case "UploadVisits":
                    data.add("Records", store.uploadVisits(team, payload));
                    break;
                case "UploadVisitCosts":
                    data.add("Records", store.uploadVisitCosts(team, payload));
                    break;
                case "UploadImage":
                case "UploadReceiptImage":
                    store.storeImage(query, body);
                    data = null;
                    break;
                default:
                    sendJson(exchange, 400, error("400", "Unknown request " + q));
                    return;
            }
            sendJson(exchange, 200, success(token, data));
        } catch (RuntimeException e) {
            sendJson(exchange, 400, error("400", "Bad request: " + e));
        }
    }

    private static long dateChanged(Map<String, String> query) {
        String value = query.get("dateChanged");
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static JsonObject success(String token, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", "Success");
        if (token != null) {
            o.addProperty("Token", token);
        }
        o.addProperty("DatePublished", SyncStore.now());
        if (data != null) {
            o.add("Data", data);
        }
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("ErrorCode", code);
        e.addProperty("ErrorMsg", message);
        JsonObject o = new JsonObject();
        o.addProperty("Result", "Error");
        o.add("Error", e);
        return o;
    }

    // ---------------------------------------------------------------- guide PDF and thumbnails

    private void handleGuide(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/guide/".length());
        send(exchange, 200, "application/pdf", pdf("User guide " + name));
    }

    /**
     * The YouTube thumbnail host whose /vi/ paths this imitates serves a frame of the video. Here,
     * every request gets a generated 320x180 JPEG instead: a fill colour derived from the path's
     * hash code, with a white play triangle drawn on it.
     */
    private void handleThumbnail(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2E7D32 ^ (path.hashCode() & 0x3F3F3F)));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[]{140, 140, 190}, new int[]{65, 115, 90}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        send(exchange, 200, "image/jpeg", out.toByteArray());
    }

    /** A one-page PDF showing one line of text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- plumbing

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
