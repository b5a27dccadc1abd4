// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Daily notes ("daily_notes": note_id, user_id, work_id, title, description, image..image3,
 * address, latitude, longitude, note_date) and travel claims ("travel_allowances": ta_id, user_id,
 * v_type, from, to, distance, amount, remarks, image, ta_date, entry_approval_status). A claim is
 * editable until it is approved (entry_approval_status "1"); its vehicle must be one of
 * "vehicle_types".
 */
public class NotesRoutes implements Routes {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Override
    public void register(StubServer s) {
        s.route("GET", "daily_note", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject n : req.store().where("daily_notes", "user_id", req.str("user_id"))) {
                if (!req.str("work_id").isEmpty() && !Store.str(n, "work_id").equals(req.str("work_id"))) {
                    continue;
                }
                JsonObject project = req.store().find("projects", "work_id", Store.str(n, "work_id"));
                JsonObject user = req.store().find("users", "user_id", Store.str(n, "user_id"));
                JsonObject row = new JsonObject();
                row.addProperty("note_id", Store.str(n, "note_id"));
                row.addProperty("title", Store.str(n, "title"));
                row.addProperty("work_name", project == null ? "" : Store.str(project, "work_name"));
                row.addProperty("note_date", Store.str(n, "note_date"));
                row.addProperty("description", Store.str(n, "description"));
                row.addProperty("created_by", user == null ? "" : Store.str(user, "user_alias"));
                row.addProperty("created_date", Store.str(n, "note_date"));
                data.add(row);
            }
            return Reply.data(data);
        });

        s.route("POST", "daily_note/create", req -> {
            if (req.store().find("users", "user_id", req.str("user_id")) == null) {
                return Reply.error("User not found");
            }
            if (req.str("title").trim().isEmpty() || req.str("description").trim().isEmpty()) {
                return Reply.error("Title and description are required");
            }
            JsonObject n = req.fields("user_id", "work_id", "title", "description");
            for (String image : new String[]{"image", "image2", "image3"}) {
                n.addProperty(image, req.server.saveUpload(req.str(image), "jpg"));
            }
            req.fields(n, "address", "latitude", "longitude");
            n.addProperty("note_date", LocalDate.now().format(DAY));
            req.store().insert("daily_notes", "note_id", n);
            return Reply.created("Daily note added successfully");
        });

        s.route("POST", "daily_note/update", req -> {
            JsonObject n = ownNote(req);
            if (n == null) {
                return Reply.error("Note not found");
            }
            req.fields(n, "title", "description");
            return Reply.created("Daily note updated successfully");
        });

        s.route("POST", "daily_note/delete", req -> {
            if (ownNote(req) == null) {
                return Reply.error("Note not found");
            }
            req.store().remove("daily_notes", "note_id", req.str("note_id"));
            return Reply.created("Daily note deleted successfully");
        });

        s.route("GET", "travel_allowance/select_ta", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : req.store().where("travel_allowances", "user_id", req.str("user_id"))) {
                JsonObject row = t.deepCopy();
                row.addProperty("is_editable", Store.str(t, "entry_approval_status").equals("1") ? 0 : 1);
                data.add(row);
            }
            if (data.size() == 0) {
                return Reply.error("No travel expenses found");
            }
            return Reply.data(data);
        });

        s.route("POST", "travel_allowance/create_ta", req -> {
            if (req.store().find("users", "user_id", req.str("user_id")) == null) {
                return Reply.error("User not found");
            }
            JsonObject t = new JsonObject();
            t.addProperty("user_id", req.str("user_id"));
            String error = fillClaim(req, t);
            if (error != null) {
                return Reply.error(error);
            }
            t.addProperty("image", req.server.saveUpload(req.str("image"), "jpg"));
            t.addProperty("ta_date", LocalDate.now().format(DAY));
            t.addProperty("entry_approval_status", "0");
            req.store().insert("travel_allowances", "ta_id", t);
            return Reply.created("Travel expense added");
        });

        s.route("POST", "travel_allowance/update_ta", req -> {
            JsonObject t = req.store().find("travel_allowances", "ta_id", req.str("ta_id"));
            if (t == null || !Store.str(t, "user_id").equals(req.str("user_id"))) {
                return Reply.error("Travel expense not found");
            }
            if (Store.str(t, "entry_approval_status").equals("1")) {
                return Reply.error("An approved travel expense cannot be changed");
            }
            JsonObject changed = t.deepCopy();
            String error = fillClaim(req, changed);
            if (error != null) {
                return Reply.error(error);
            }
            for (String field : changed.keySet()) {
                t.add(field, changed.get(field));
            }
            return Reply.created("Travel expense updated");
        });

        s.route("POST", "travel_allowance/delete_ta", req -> {
            JsonObject t = req.store().find("travel_allowances", "ta_id", req.str("ta_id"));
            if (t == null) {
                return Reply.error("Travel expense not found");
            }
            if (Store.str(t, "entry_approval_status").equals("1")) {
                return Reply.error("An approved travel expense cannot be deleted");
            }
            req.store().remove("travel_allowances", "ta_id", req.str("ta_id"));
            return Reply.created("Travel expense deleted");
        });
    }

    /** The note of note_id when it belongs to user_id, else null. */
    private static JsonObject ownNote(Req req) {
        JsonObject n = req.store().find("daily_notes", "note_id", req.str("note_id"));
        return n == null || !Store.str(n, "user_id").equals(req.str("user_id")) ? null : n;
    }

    /** Copies the sent claim fields into t; the error message when one is missing or wrong, else null. */
    private static String fillClaim(Req req, JsonObject t) {
        if (req.store().find("vehicle_types", "type", req.str("ta_vehicle")) == null) {
            return "Unknown vehicle type";
        }
        if (req.str("ta_from").isEmpty() || req.str("ta_to").isEmpty() || req.num("ta_km") <= 0 || req.num("ta_amount") <= 0) {
            return "From, to, distance and amount are required";
        }
        t.addProperty("v_type", req.str("ta_vehicle"));
        t.addProperty("from", req.str("ta_from"));
        t.addProperty("to", req.str("ta_to"));
        t.addProperty("distance", req.str("ta_km"));
        t.addProperty("amount", req.str("ta_amount"));
        t.addProperty("remarks", req.str("remarks"));
        return null;
    }
}
