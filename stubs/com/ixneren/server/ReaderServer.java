package com.ixneren.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the reading server that the app talks to over HTTP (the real one can't be had).
 * It runs in-process on loopback, answers each path with the {"code","msg","data"} envelope that
 * NetworkApi parses (or the raw JSON that ApiResponseParser reads for the older paths), and keeps
 * its data, seeded from stubs/server-seed.json, in memory.
 */
public class ReaderServer {

    /** What a path does with one request; returns the reply's data. */
    public interface Route {
        Object handle(Call call);
    }

    /** A reply written as it is, without the envelope. */
    public static class Raw {
        final JsonElement json;

        public Raw(JsonElement json) {
            this.json = json;
        }
    }

    /** A web page, written as HTML. */
    public static class Html {
        final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    /** A refusal: the envelope carries this code and message instead of data. */
    public static class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its parameters and the user that it carries. */
    public static class Call {
        public final ReaderServer server;
        public final String path;
        final Map<String, String> params;

        Call(ReaderServer server, String path, Map<String, String> params) {
            this.server = server;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        /** The user named by the request's uid; refused when there is none. */
        public JsonObject user() {
            JsonObject user = server.findUser(param("uid"));
            if (user == null) {
                throw new Refusal("2", "用户不存在");
            }
            return user;
        }
    }

    public static final String SEED = "stubs/server-seed.json";

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final JsonObject data;
    private HttpServer http;
    private String rootUrl;

    public ReaderServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(SEED).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        AccountRoutes.register(this);
        SignInRoutes.register(this);
        RechargeRoutes.register(this);
        PayChapterRoutes.register(this);
        MallRoutes.register(this);
        TaskRoutes.register(this);
        ReadRoutes.register(this);
        ShelfRoutes.register(this);
        HelpRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The seed data, changed in place by the routes. */
    public JsonObject data() {
        return data;
    }

    /** The address the server was started on. */
    public String rootUrl() {
        return rootUrl;
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** A member's text; "" when it is missing or null. */
    public static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    public JsonObject findUser(String uid) {
        for (JsonElement e : list("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Starts on the port of the given root URL, on loopback. */
    public ReaderServer start(String rootUrl) throws IOException {
        this.rootUrl = rootUrl;
        int port = URI.create(rootUrl).getPort();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> params = new HashMap<>();
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        Route route = routes.get(uri.getPath());
        if (route == null) {
            status = 404;
            body = envelope("404", "no such path: " + uri.getPath(), null);
        } else {
            try {
                Object result;
                synchronized (this) {
                    result = route.handle(new Call(this, uri.getPath(), params));
                }
                body = result instanceof Raw ? ((Raw) result).json.toString()
                        : result instanceof Html ? ((Html) result).text
                        : envelope("0", "ok", result);
                if (result instanceof Html) {
                    type = "text/html; charset=utf-8";
                }
            } catch (Refusal r) {
                body = envelope(r.code, r.getMessage(), null);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", gson.toJsonTree(data));
        }
        return o.toString();
    }
}
