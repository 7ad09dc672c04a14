package com.melralor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the campus "mashup" server (not part of the app). Runs on the JDK's HTTP server and
 * answers the app's calls from the campus records in campus-data.json, kept in memory per instance:
 * what the app sends is stored and shows in later answers.
 *
 * Protocol: POST (or GET) /melralor-rt/invoke with the form fields appId, appKey, methodName,
 * params (JSON text), clientVersion, clientID, uuid (or one field "json" holding them);
 * POST /melralor-rt/push/register with uuid, token, isGCMToken, userId. Replies are UTF-8 JSON.
 *
 * A service is one method registered by name with {@link #service(String, Service)}; the modules'
 * services live in the *Services classes beside this one.
 */
public final class CampusServer {

    /** One mashup: gets the request's params and returns the reply object (a Map). */
    public interface Service {
        Object call(Map<String, Object> params, Call call) throws Exception;
    }

    /** The request fields besides params (methodName, uuid, appId, ...). */
    public static final class Call {
        public final String methodName;
        public final Map<String, String> fields;

        Call(String methodName, Map<String, String> fields) {
            this.methodName = methodName;
            this.fields = fields;
        }

        public String field(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }
    }

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Service> services = new HashMap<>();
    /** The campus records, loaded from the data file and changed by what the app sends. */
    private final Map<String, Object> data;
    private final String dataSource;
    private volatile boolean verbose;

    private CampusServer(int port, Map<String, Object> data, String dataSource) throws IOException {
        this.data = data;
        this.dataSource = dataSource;
        CoreServices.register(this);
        LoginServices.register(this);
        NewsServices.register(this);
        MessagingServices.register(this);
        AcademicServices.register(this);
        CourseServices.register(this);
        EventServices.register(this);
        AlumniServices.register(this);
        ProfileServices.register(this);
        // after EventServices: it takes the QR's type "1" of the registration service they share
        QrServices.register(this);
        ChatServices.register(this);
        SurveyServices.register(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "campus-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/melralor-rt/invoke", this::handleInvoke);
        http.createContext("/melralor-rt/push/register", this::handlePushRegister);
        http.createContext("/", ex -> reply(ex, 404, error("Not found: " + ex.getRequestURI().getPath())));
        http.start();
    }

    // ------------------------------------------------------------------ API

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the default data file. */
    public static CampusServer start(int port) {
        return start(port, null);
    }

    /** Starts a server on 127.0.0.1 with the given data file (null = the default one). */
    public static CampusServer start(int port, String dataPath) {
        try {
            String[] source = new String[1];
            String text = loadData(dataPath, source);
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) Json.parse(text);
            return new CampusServer(port, data, source[0]);
        } catch (IOException e) {
            throw new IllegalStateException("Campus stand-in cannot start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL to give the app as system property melralor.server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        CampusServer server = start(port, args.length > 1 ? args[1] : null);
        server.verbose = true;
        System.out.println("Campus stand-in server at " + server.url() + "/melralor-rt/invoke (data: "
                + server.dataSource + ")");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ helpers for the services

    /** Registers (or replaces) the service answering methodName {@code name}. */
    public void service(String name, Service service) {
        services.put(name, service);
    }

    /** The service registered under methodName {@code name}, or null (one service may build on another). */
    public Service service(String name) {
        return services.get(name);
    }

    /** The top-level list {@code name} of the records, created empty when missing. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The top-level object {@code name} of the records, created empty when missing. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> map(String name) {
        return (Map<String, Object>) data.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** The user whose userId, userNC, username or email is {@code id} (case-insensitive), or null. */
    public Map<String, Object> user(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Map<String, Object> u : list("users")) {
            for (String key : new String[] {"userId", "userNC", "username", "email"}) {
                if (id.equalsIgnoreCase(str(u, key))) {
                    return u;
                }
            }
        }
        return null;
    }

    /** The user a request names: its userId, or its userNC when no userId is given; null if none. */
    public Map<String, Object> caller(Map<String, Object> params) {
        return user(blank(str(params, "userId")) ? str(params, "userNC") : str(params, "userId"));
    }

    /** Stores a new notification for a user (for services that make one); returns it. */
    public Map<String, Object> addNotification(String userId, String code, String idA, String idB,
                                               String title, String message, String profile) {
        Map<String, Object> n = obj("id", "n" + nextId("notification"), "userId", userId, "code", code,
                "idA", idA == null ? "" : idA, "idB", idB == null ? "" : idB, "title", title,
                "message", message, "date", now(), "read", false);
        if (profile != null && !profile.isEmpty()) {
            n.put("profile", profile);
        }
        list("notifications").add(n);
        return n;
    }

    /** A new id number, counting from the "ids" record (kept in memory). */
    public long nextId(String kind) {
        Map<String, Object> ids = map("ids");
        long next = ids.get(kind) instanceof Number ? ((Number) ids.get(kind)).longValue() + 1 : 1000;
        ids.put(kind, next);
        return next;
    }

    public static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /** The value as text ("" for null or missing; objects and arrays as JSON text). */
    public static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v == null) {
            return "";
        }
        if (v instanceof Map || v instanceof List) {
            return Json.write(v);
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return Long.toString(((Double) v).longValue());
        }
        return v.toString();
    }

    /** True for a parameter the client did not really give (missing, null, "", "null"). */
    public static boolean blank(String v) {
        return v == null || v.isEmpty() || "null".equals(v);
    }

    /** The value as an object: a Map as it is, a String holding JSON object text parsed, else empty. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> objParam(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Map) {
            return (Map<String, Object>) v;
        }
        if (v instanceof String && ((String) v).trim().startsWith("{")) {
            try {
                return (Map<String, Object>) Json.parse((String) v);
            } catch (IllegalArgumentException ignored) {
                // not JSON: treated as empty
            }
        }
        return new LinkedHashMap<>();
    }

    /** A list value (a JSON array, or a String holding one); else empty. */
    @SuppressWarnings("unchecked")
    public static List<Object> listParam(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            try {
                v = Json.parse((String) v);
            } catch (IllegalArgumentException ignored) {
                v = null;
            }
        }
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    /** An ordered object from key/value pairs. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    /** {wrapper:{status:"OK", ...body}}. */
    public static Map<String, Object> ok(String wrapper, Map<String, Object> body) {
        Map<String, Object> inner = obj("status", "OK");
        if (body != null) {
            inner.putAll(body);
        }
        return obj(wrapper, inner);
    }

    /** {wrapper:{status:"NOK", message}} - a refusal the app shows to the user. */
    public static Map<String, Object> nok(String wrapper, String message) {
        return obj(wrapper, obj("status", "NOK", "message", message));
    }

    /** {status:"ERR", message} - a service error. */
    public static Map<String, Object> error(String message) {
        return obj("status", "ERR", "message", message);
    }

    /** A deep copy of a record (so a reply never shares objects with the stored records). */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        return (T) Json.parse(Json.write(value));
    }

    // ------------------------------------------------------------------ HTTP

    private void handleInvoke(HttpExchange ex) throws IOException {
        Map<String, Object> answer;
        String method = "";
        try {
            Map<String, String> fields = requestFields(ex);
            method = fields.getOrDefault("methodName", "");
            Map<String, Object> params = new LinkedHashMap<>();
            String paramsText = fields.get("params");
            if (!blank(paramsText)) {
                Object p;
                try {
                    p = Json.parse(paramsText);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("Invalid params: " + e.getMessage());
                }
                if (!(p instanceof Map)) {
                    throw new IllegalArgumentException("params is not a JSON object");
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> pm = (Map<String, Object>) p;
                params = pm;
            }
            Service service = services.get(method);
            if (blank(method)) {
                answer = error("Missing methodName");
            } else if (service == null) {
                answer = error("Unknown service: " + method);
            } else {
                Object result;
                synchronized (this) {
                    result = service.call(params, new Call(method, fields));
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> r = (Map<String, Object>) result;
                answer = r;
            }
        } catch (IllegalArgumentException e) {
            answer = error(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            answer = error("Internal error: " + e);
        }
        if (verbose) {
            String status = str(answer, "status");
            if (status.isEmpty() && answer.size() == 1) {
                Object inner = answer.values().iterator().next();
                status = inner instanceof Map ? str(castMap(inner), "status") : "";
            }
            System.out.println("invoke " + method + " -> " + status);
        }
        reply(ex, 200, answer);
    }

    private void handlePushRegister(HttpExchange ex) throws IOException {
        Map<String, Object> answer;
        try {
            Map<String, String> fields = requestFields(ex);
            synchronized (this) {
                answer = CoreServices.pushRegister(this, fields);
            }
        } catch (Exception e) {
            answer = error(e.getMessage());
        }
        reply(ex, 200, answer);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** The form fields of the query and the body (form-encoded or a JSON object); "json" unpacked. */
    private static Map<String, String> requestFields(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), fields);
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.trim().startsWith("{") && (type == null || type.contains("json"))) {
            putJsonFields(body, fields);
        } else {
            parseForm(body, fields);
        }
        String json = fields.remove("json");
        if (!blank(json)) {
            putJsonFields(json, fields);
        }
        return fields;
    }

    private static void putJsonFields(String text, Map<String, String> fields) {
        Object o = Json.parse(text);
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : castMap(o).entrySet()) {
                Object v = e.getValue();
                fields.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : Json.write(v));
            }
        }
    }

    private static void parseForm(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, Map<String, Object> body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ data file

    /**
     * The data file: the given path, else system property campus.data, else the classpath
     * resource campus-data.json, else stubs/campus-data.json from the working directory or a
     * folder above this class's location.
     */
    private static String loadData(String path, String[] source) throws IOException {
        if (blank(path)) {
            path = System.getProperty("campus.data");
        }
        if (!blank(path)) {
            source[0] = path;
            return Files.readString(Paths.get(path), StandardCharsets.UTF_8);
        }
        for (String res : new String[] {"/campus-data.json", "/com/melralor/stubs/campus-data.json"}) {
            InputStream in = CampusServer.class.getResourceAsStream(res);
            if (in != null) {
                try (InputStream i = in) {
                    source[0] = "classpath:" + res;
                    return new String(i.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        List<Path> dirs = new ArrayList<>();
        dirs.add(Paths.get("").toAbsolutePath());
        try {
            dirs.add(Paths.get(CampusServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory only
        }
        for (Path dir : dirs) {
            for (Path d = dir; d != null; d = d.getParent()) {
                for (Path f : new Path[] {d.resolve("stubs").resolve("campus-data.json"), d.resolve("campus-data.json")}) {
                    if (Files.isRegularFile(f)) {
                        source[0] = f.toString();
                        return Files.readString(f, StandardCharsets.UTF_8);
                    }
                }
            }
        }
        throw new IOException("campus-data.json not found (set -Dcampus.data=<path>)");
    }
}
