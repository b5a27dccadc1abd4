// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request. The app sends bodies as JSON text whatever the Content-Type. */
public class Req {
    public final StubServer server;
    public final String method;
    /** Path without the leading slash and without the query, e.g. "user/details". */
    public final String path;
    public final Map<String, String> pathParams;
    public final Map<String, String> query;
    public final Headers headers;
    public final String body;
    private JsonObject json;

    Req(StubServer server, String method, String path, Map<String, String> pathParams,
        String rawQuery, Headers headers, String body) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = parseQuery(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    public Store store() {
        return server.store();
    }

    /** The body as a JSON object; empty when the body is empty or not an object. */
    public JsonObject json() {
        if (json == null) {
            JsonElement e = null;
            try {
                e = new JsonParser().parse(body);
            } catch (RuntimeException ignored) {
            }
            json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        return json;
    }

    /** A body field, else a query parameter, else a path parameter; "" when missing or null. */
    public String str(String name) {
        JsonElement e = json().get(name);
        if (e != null && !e.isJsonNull()) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        if (query.containsKey(name)) {
            return query.get(name);
        }
        return pathParams.getOrDefault(name, "");
    }

    /** A new object holding str(name) of each name. */
    public JsonObject fields(String... names) {
        return fields(new JsonObject(), names);
    }

    /** Puts str(name) of each name into row, as strings; returns row. */
    public JsonObject fields(JsonObject row, String... names) {
        for (String name : names) {
            row.addProperty(name, str(name));
        }
        return row;
    }

    /** str(name) as a number; 0 when blank or not a number. */
    public double num(String name) {
        try {
            return Double.parseDouble(str(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A body field holding an array; empty when missing or not an array. */
    public JsonArray array(String field) {
        JsonElement e = json().get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
