// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store. Each top-level key of seed.json is a table (a JSON array of objects); ids
 * are strings, as the app sends them. Stored files (seeded and uploaded) are kept by name and
 * served at "files/{name}".
 */
public class Store {
    private final JsonObject root;
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public Store(String seedJson) {
        root = new JsonParser().parse(seedJson).getAsJsonObject();
    }

    /** The live rows of a table (created empty when missing). */
    public JsonArray list(String table) {
        if (!root.has(table)) {
            root.add(table, new JsonArray());
        }
        return root.getAsJsonArray(table);
    }

    /** Rows whose field equals value (compared as strings). */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The first row whose idField equals id, or null. */
    public JsonObject find(String table, String idField, String id) {
        List<JsonObject> rows = where(table, idField, id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The next free id of a table: one above the highest numeric id given so far. */
    public String nextId(String table, String idField) {
        int next = counters.computeIfAbsent(table + "." + idField, k -> {
            int max = 0;
            for (JsonElement e : list(table)) {
                try {
                    max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), idField)));
                } catch (NumberFormatException ignored) {
                }
            }
            return max;
        }) + 1;
        counters.put(table + "." + idField, next);
        return String.valueOf(next);
    }

    /** Adds a row with the next id in idField and returns it. */
    public JsonObject insert(String table, String idField, JsonObject row) {
        row.addProperty(idField, nextId(table, idField));
        list(table).add(row);
        return row;
    }

    /** Removes the rows whose idField equals id; false when none matched. */
    public boolean remove(String table, String idField, String id) {
        boolean removed = false;
        for (Iterator<JsonElement> it = list(table).iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), idField).equals(id)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** A stored file's bytes, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** A field as a string; "" when missing or null. */
    public static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A new object holding str(row, name) of each name. */
    public static JsonObject pick(JsonObject row, String... names) {
        JsonObject o = new JsonObject();
        for (String name : names) {
            o.addProperty(name, str(row, name));
        }
        return o;
    }

    /** A field as a number; 0 when missing or not a number. */
    public static double num(JsonObject row, String field) {
        try {
            return Double.parseDouble(str(row, field).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
