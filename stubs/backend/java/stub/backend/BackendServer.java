/*
 * Stand-in for the app's backend (https://backend.example/api/), which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers under /api/ in the JSON shapes of the app's response
 * classes (success, msg, data, totalPage), working on an in-memory store seeded from the data
 * files beside this file (resources/stub/backend). It serves its own placeholder art under /art/,
 * uploaded files (table uploads) under /files/ and each content's page (the URL in its content)
 * under /pages/. An unknown path answers 404.
 * Run it alone with `java ... stub.backend.BackendServer [port]` (or BACKEND_PORT); tests and the
 * app's start run it in-process with start(0).
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {
    /** A request's query (and form) parameters, by name. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        /** Multipart file parts by part name (their file names are in params). */
        public final Map<String, byte[]> files = new HashMap<>();
        /** Request headers by lower-case name (first value). */
        public final Map<String, String> headers = new HashMap<>();

        public String str(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        public int num(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    public final Store store;
    private final Map<String, Function<Request, Object>> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    private String artBase = "";
    private String fileBase = "";
    private String pageBase = "";

    public BackendServer(Store store) {
        this.store = store;
        Routes.register(this);
    }

    /** Adds the handler of one API path, such as "adZone/getAppStatAd". */
    public void route(String path, Function<Request, Object> handler) {
        routes.put(path, handler);
    }

    /** Starts listening on 127.0.0.1 (port 0 takes a free one); returns the API base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/art/", this::handleArt);
        server.createContext("/files/", this::handleFile);
        server.createContext("/pages/", this::handlePage);
        server.start();
        String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        artBase = root + "art/";
        fileBase = root + "files/";
        pageBase = root + "pages/";
        return root + "api/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handleApi(HttpExchange ex) throws IOException {
        Request req = new Request();
        parseParams(ex.getRequestURI().getRawQuery(), req.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(body, StandardCharsets.UTF_8), req.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (type != null && type.startsWith("application/json")) {
            // a JSON object body: its top-level members into params (objects/arrays as JSON text)
            new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(e ->
                    req.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        }
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        Function<Request, Object> handler = routes.get(ex.getRequestURI().getPath().substring("/api/".length()));
        if (handler == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object reply;
        synchronized (store) {
            reply = handler.apply(req);
        }
        String json = gson.toJson(reply).replace("@art/", artBase).replace("@files/", fileBase).replace("@pages/", pageBase);
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** /art/RRGGBB/name.png: a solid placeholder picture of that colour. */
    private void handleArt(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        int rgb;
        try {
            rgb = Integer.parseInt(parts[2], 16);
        } catch (RuntimeException e) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** /files/ID/name: the bytes of upload ID (table "uploads", field "bytes"), stored by an upload route. */
    private void handleFile(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Map<String, Object> row;
        synchronized (store) {
            row = parts.length < 3 ? null : store.first("uploads", r -> String.valueOf(Store.num(r, "id")).equals(parts[2]));
        }
        if (row == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(String.valueOf(row.get("name")));
        send(ex, 200, type == null ? "application/octet-stream" : type, (byte[]) row.get("bytes"));
    }

    /** /pages/ID: content ID (news or a user's own) as a small HTML page of its title and summary. */
    private void handlePage(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        int id;
        try {
            id = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            id = -1;
        }
        Map<String, Object> row;
        synchronized (store) {
            row = RoutesTrainees.content(store, id);
        }
        if (row == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + row.get("title") + "</title></head><body><h1>"
                + row.get("title") + "</h1><p>" + row.getOrDefault("summary", "") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Form fields into params; file parts into files (their file names into params). */
    private static void parseMultipart(byte[] body, String boundary, Request req) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(start < 0 ? "" : part.substring(0, start));
            if (!name.find()) continue;
            byte[] data = part.substring(start + 4, Math.max(start + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, start));
            boolean isFile = file.find();
            if (isFile) req.files.put(name.group(1), data);
            req.params.put(name.group(1), isFile ? file.group(1) : new String(data, StandardCharsets.UTF_8));
        }
    }

    private static void parseParams(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Replies in the app's base shape: success, msg and, when given, data. */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("msg", "成功");
        if (data != null) m.put("data", data);
        return m;
    }

    /** Replies success with one more top-level field (msg replaces the default message). */
    public static Map<String, Object> ok(String field, Object value) {
        Map<String, Object> m = ok(null);
        m.put(field, value);
        return m;
    }

    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("msg", msg);
        return m;
    }

    /** One page (page counts from 1) of rows, with totalPage. */
    public static Map<String, Object> page(List<Map<String, Object>> rows, Request req) {
        int size = Math.max(1, req.num("pageSize", 10));
        int page = Math.max(1, req.num("page", 1));
        List<Map<String, Object>> part = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) part.add(rows.get(i));
        Map<String, Object> m = ok(part);
        m.put("totalPage", (rows.size() + size - 1) / size);
        return m;
    }

    /** The seed files beside this class, one per group of the app's services. */
    static final String[] DATA = {"data.json", "data-shop.json", "data-wallet.json", "data-orders.json", "data-trainees.json", "data-users.json", "data-chat.json", "data-stars.json", "data-media.json", "data-map.json"};

    /** The store seeded from the data files. */
    public static Store seededStore() throws IOException {
        Store store = new Store();
        for (String name : DATA) {
            try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
                store.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return store;
    }

    public static void main(String[] args) throws IOException {
        String env = System.getenv("BACKEND_PORT");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : env != null ? Integer.parseInt(env) : 8080;
        System.out.println("backend stand-in at " + new BackendServer(seededStore()).start(port));
    }
}
