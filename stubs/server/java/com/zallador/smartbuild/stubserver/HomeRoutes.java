// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The staff's own routes: duty attendance and sign off ("attendance" rows of today), project
 * sign in and out ("project_signins"), the firebase token, the user's projects and dashboard icons
 * ("dash_icons", each shown to the user types it lists), the transaction summary, leave
 * applications ("leave_applications"), password change and notifications ("notifications").
 * The summary counts "transactions": tr_type user_payment_received / user_payment_returned /
 * user_commission_received whose reference_id is the user, and as spent the payments the user
 * made (created_by) of the paying types; the commission shows when the user's row has
 * user_commission_show_status "1".
 */
public class HomeRoutes implements Routes {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String[] SPENDING = {"expense_bill_transaction", "labour_transaction",
            "subcontract_advance_transaction", "subcontract_bill_transaction"};

    @Override
    public void register(StubServer s) {
        s.route("POST", "attendance", req -> {
            JsonObject user = staff(req);
            if (user == null) {
                return Reply.error("User not found");
            }
            String attendance = req.str("attendance");
            if (!attendance.equals("1") && !attendance.equals("2")) {
                return Reply.error("Invalid attendance");
            }
            if (today(req.store(), "attendance", req.str("user_id")) != null) {
                return Reply.error("Attendance already marked today");
            }
            if (attendance.equals("1") && (req.str("landmark").trim().isEmpty() || !located(req))) {
                return Reply.error("Location and landmark are required");
            }
            JsonObject row = req.fields("user_id");
            row.addProperty("date", LocalDate.now().toString());
            row.addProperty("attendance", attendance);
            row.addProperty("signed_off", "0");
            req.fields(row, "address", "landmark", "latitude", "longitude");
            req.store().insert("attendance", "attendance_id", row);
            return Reply.created("Attendance marked");
        });

        s.route("POST", "attendance/sign_off", req -> {
            JsonObject att = today(req.store(), "attendance", req.str("user_id"));
            if (att == null || !Store.str(att, "attendance").equals("1") || Store.str(att, "signed_off").equals("1")) {
                return Reply.error("Not signed in today");
            }
            if (req.str("landmark").trim().isEmpty() || !located(req)) {
                return Reply.error("Location and landmark are required");
            }
            att.addProperty("signed_off", "1");
            att.addProperty("sign_off_address", req.str("address"));
            att.addProperty("sign_off_landmark", req.str("landmark"));
            att.addProperty("sign_off_latitude", req.str("latitude"));
            att.addProperty("sign_off_longitude", req.str("longitude"));
            for (JsonObject p : openSignIns(req.store(), req.str("user_id"))) {
                p.addProperty("signed_off", "1");
            }
            return Reply.created("Signed off");
        });

        s.route("POST", "attendance/project_sign_in", req -> {
            JsonObject project = assigned(req.store(), req.str("user_id"), req.str("work_id"));
            if (project == null) {
                return Reply.error("Project not assigned to the user");
            }
            List<JsonObject> open = openSignIns(req.store(), req.str("user_id"));
            if (!open.isEmpty()) {
                JsonObject other = req.store().find("projects", "work_id", Store.str(open.get(0), "work_id"));
                return Reply.error("Sign out from " + (other == null ? "the other project" : Store.str(other, "work_name")) + " first");
            }
            JsonObject row = req.fields("user_id", "work_id");
            row.addProperty("date", LocalDate.now().toString());
            row.addProperty("signed_off", "0");
            req.fields(row, "address", "latitude", "longitude");
            req.store().insert("project_signins", "id", row);
            return Reply.created("Signed in to " + Store.str(project, "work_name"));
        });

        s.route("POST", "attendance/project_sign_off", req -> {
            for (JsonObject p : openSignIns(req.store(), req.str("user_id"))) {
                if (Store.str(p, "work_id").equals(req.str("work_id"))) {
                    p.addProperty("signed_off", "1");
                    p.addProperty("sign_off_address", req.str("address"));
                    p.addProperty("sign_off_latitude", req.str("latitude"));
                    p.addProperty("sign_off_longitude", req.str("longitude"));
                    return Reply.created("Signed out");
                }
            }
            return Reply.error("Not signed in to this project");
        });

        s.route("POST", "user/firebase_token", req -> {
            JsonObject user = staff(req);
            if (user == null || req.str("firebase_token").isEmpty()) {
                return Reply.error("User id or token missing");
            }
            user.addProperty("firebase_token", req.str("firebase_token"));
            return Reply.done(200, "Token updated");
        });

        s.route("GET", "projects", req -> {
            if (staff(req) == null) {
                return Reply.error("User not found");
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : req.store().list("projects")) {
                JsonObject p = e.getAsJsonObject();
                if (assigned(req.store(), req.str("user_id"), Store.str(p, "work_id")) != null) {
                    data.add(Store.pick(p, "work_id", "work_name", "work_type"));
                }
            }
            return Reply.data(data);
        });

        s.route("GET", "projects/dash_icons", req -> {
            JsonObject user = staff(req);
            if (user == null || assigned(req.store(), req.str("user_id"), req.str("work_id")) == null) {
                return Reply.error("Project not assigned to the user");
            }
            List<JsonObject> icons = new ArrayList<>();
            for (JsonElement e : req.store().list("dash_icons")) {
                JsonObject icon = e.getAsJsonObject();
                if (contains(icon.getAsJsonArray("user_types"), Store.str(user, "user_type"))) {
                    icons.add(icon);
                }
            }
            icons.sort(Comparator.comparingDouble(i -> Store.num(i, "slno")));
            JsonArray data = new JsonArray();
            for (JsonObject icon : icons) {
                JsonObject o = new JsonObject();
                o.addProperty("slno", (int) Store.num(icon, "slno"));
                o.addProperty("icon_title", Store.str(icon, "icon_title"));
                o.addProperty("icon_name", Store.str(icon, "icon_name"));
                o.add("sub_icons", icon.has("sub_icons") ? icon.get("sub_icons").deepCopy() : new JsonArray());
                data.add(o);
            }
            return Reply.data(data);
        });

        s.route("GET", "user/transaction_summary", req -> {
            JsonObject user = staff(req);
            if (user == null) {
                return Reply.error("User not found");
            }
            String userId = req.str("user_id");
            long received = 0, returned = 0, spent = 0, commission = 0;
            for (JsonElement e : req.store().list("transactions")) {
                JsonObject tr = e.getAsJsonObject();
                long amount = Math.round(Store.num(tr, "tr_amount"));
                String type = Store.str(tr, "tr_type");
                if (Store.str(tr, "reference_id").equals(userId) && type.equals("user_payment_received")) {
                    received += amount;
                } else if (Store.str(tr, "reference_id").equals(userId) && type.equals("user_payment_returned")) {
                    returned += amount;
                } else if (Store.str(tr, "reference_id").equals(userId) && type.equals("user_commission_received")) {
                    commission += amount;
                } else if (Store.str(tr, "created_by").equals(userId) && Arrays.asList(SPENDING).contains(type)) {
                    spent += amount;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.addProperty("total_user_payments_received", received);
            o.addProperty("total_user_payments_returned", returned);
            o.addProperty("total_expense_amount", spent);
            o.addProperty("total_balance", String.valueOf(received - returned - spent));
            o.addProperty("user_commission_show_status", Store.str(user, "user_commission_show_status").equals("1") ? 1 : 0);
            o.addProperty("total_user_commission_received", commission);
            List<JsonObject> leaves = req.store().where("leave_applications", "user_id", userId);
            o.addProperty("leave_application_count", leaves.size());
            if (!leaves.isEmpty()) {
                JsonObject latest = leaves.get(leaves.size() - 1);
                o.addProperty("leave_date", Store.str(latest, "leave_date"));
                o.addProperty("leave_approval_status", Store.str(latest, "approval_status"));
                o.addProperty("leave_approval_remarks", Store.str(latest, "approval_remarks"));
            }
            return Reply.ok(o);
        });

        s.route("POST", "user/create_leave_application", req -> {
            if (staff(req) == null) {
                return Reply.error("User not found");
            }
            LocalDate date;
            try {
                date = LocalDate.parse(req.str("leave_date"), DAY);
            } catch (RuntimeException e) {
                return Reply.error("Invalid leave date");
            }
            if (date.isBefore(LocalDate.now())) {
                return Reply.error("Leave date has passed");
            }
            if (req.str("reason").trim().isEmpty()) {
                return Reply.error("Reason is required");
            }
            for (JsonObject l : req.store().where("leave_applications", "user_id", req.str("user_id"))) {
                if (Store.str(l, "leave_date").equals(req.str("leave_date")) && !Store.str(l, "approval_status").equals("Rejected")) {
                    return Reply.error("Leave already applied for this date");
                }
            }
            JsonObject row = req.fields("user_id", "leave_date", "reason");
            row.addProperty("approval_status", "Pending");
            row.addProperty("approval_remarks", "");
            row.addProperty("created_date", LocalDate.now().format(DAY));
            req.store().insert("leave_applications", "leave_id", row);
            return Reply.created("Application submitted");
        });

        s.route("POST", "user/change_password", req -> {
            JsonObject user = req.store().find("users", "user_id", req.str("user_id"));
            if (user == null) {
                return Reply.error("User not found");
            }
            if (!Store.str(user, "password").equals(req.str("current_password"))) {
                return Reply.error("Current password is incorrect");
            }
            if (!req.str("new_password").equals(req.str("new_password_confirm"))) {
                return Reply.error("New passwords do not match");
            }
            user.addProperty("password", req.str("new_password"));
            return Reply.created("Password changed successfully");
        });

        s.route("GET", "user/notifications", req -> {
            if (req.store().find("users", "user_id", req.str("user_id")) == null) {
                return Reply.error("User not found");
            }
            JsonArray data = new JsonArray();
            for (JsonObject n : req.store().where("notifications", "user_id", req.str("user_id"))) {
                data.add(n.deepCopy());
            }
            return Reply.data(data);
        });
    }

    /** The company user named by user_id, or null. */
    private static JsonObject staff(Req req) {
        JsonObject user = req.store().find("users", "user_id", req.str("user_id"));
        return user != null && Store.str(user, "type").equals("company") ? user : null;
    }

    /** The project if the user is one of its user_ids, else null. */
    private static JsonObject assigned(Store store, String userId, String workId) {
        JsonObject p = store.find("projects", "work_id", workId);
        return p != null && contains(p.getAsJsonArray("user_ids"), userId) ? p : null;
    }

    /** The user's row of today in an attendance table, or null. */
    private static JsonObject today(Store store, String table, String userId) {
        for (JsonObject row : store.where(table, "user_id", userId)) {
            if (Store.str(row, "date").equals(LocalDate.now().toString())) {
                return row;
            }
        }
        return null;
    }

    private static List<JsonObject> openSignIns(Store store, String userId) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject p : store.where("project_signins", "user_id", userId)) {
            if (Store.str(p, "date").equals(LocalDate.now().toString()) && Store.str(p, "signed_off").equals("0")) {
                open.add(p);
            }
        }
        return open;
    }

    /** A fix was sent: latitude and longitude not both 0. */
    private static boolean located(Req req) {
        return req.num("latitude") != 0 || req.num("longitude") != 0;
    }

    private static boolean contains(JsonArray values, String value) {
        if (values != null) {
            for (JsonElement e : values) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
