// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * The routes of the start (company list, update check, settings, login, user details). A user's
 * attendance state is computed from the "attendance" rows of today and the open "project_signins"
 * rows of today.
 */
public class AccountRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("GET", "clients/select", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : req.store().where("companies", "webapp_url", s.baseUrl())) {
                data.add(c.deepCopy());
            }
            return Reply.data(data);
        });

        s.route("GET", "login/app_update", req -> {
            JsonArray updates = req.store().list("app_updates");
            if (updates.size() == 0) {
                return Reply.error("No update information");
            }
            return Reply.ok(updates.get(updates.size() - 1));
        });

        s.route("GET", "settings/select_settings", req -> Reply.data(req.store().list("settings").deepCopy()));

        s.route("POST", "login", req -> {
            JsonObject user = null;
            for (JsonObject u : req.store().where("users", "username", req.str("username"))) {
                if (Store.str(u, "password").equals(req.str("password")) && Store.str(u, "type").equals(req.str("type"))) {
                    user = u;
                }
            }
            if (user == null) {
                return Reply.error("Invalid username or password");
            }
            if (!Store.str(user, "acc_status").equals("1")) {
                return Reply.error("Your account has been suspended!");
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.addProperty("message", "Login successful");
            o.addProperty("user_id", Store.str(user, "user_id"));
            o.addProperty("user_alias", Store.str(user, "user_alias"));
            o.addProperty("user_type", Store.str(user, "user_type"));
            if (Store.str(user, "type").equals("company")) {
                addUserState(req.store(), user, o);
            }
            return Reply.ok(o);
        });

        s.route("GET", "user/details", req -> {
            JsonObject user = req.store().find("users", "user_id", req.str("user_id"));
            if (user == null) {
                return Reply.error("User not found");
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.addProperty("user_id", Integer.parseInt(Store.str(user, "user_id")));
            o.addProperty("name", Store.str(user, "user_alias"));
            o.addProperty("email", Store.str(user, "email"));
            o.addProperty("phone", Store.str(user, "phone"));
            o.addProperty("acc_status", Integer.parseInt(Store.str(user, "acc_status")));
            addUserState(req.store(), user, o);
            return Reply.ok(o);
        });
    }

    /** The value of a company setting, "" when not set. */
    public static String setting(Store store, String name) {
        JsonObject row = store.find("settings", "name", name);
        return row == null ? "" : Store.str(row, "value");
    }

    /**
     * Adds the attendance and project sign-in fields of LogInResponse and UserDetailsResponse,
     * from today's attendance row (attendance "1" on duty, "2" on leave; signed_off "1") and the
     * user's open project sign-in of today (signed_off "0"); project_access_without_duty_sign only
     * when the user's row has it.
     */
    static void addUserState(Store store, JsonObject user, JsonObject o) {
        String userId = Store.str(user, "user_id");
        String today = LocalDate.now().toString();
        JsonObject att = null;
        for (JsonObject a : store.where("attendance", "user_id", userId)) {
            if (Store.str(a, "date").equals(today)) {
                att = a;
            }
        }
        int status = att == null ? 0 : Integer.parseInt(Store.str(att, "attendance"));
        o.addProperty("attendance_marked", att == null ? 0 : 1);
        o.addProperty("attendance_status", status);
        o.addProperty("signed_in_status", status == 1 ? 1 : 0);
        o.addProperty("signed_off_status", att != null && Store.str(att, "signed_off").equals("1") ? 1 : 0);
        if (user.has("project_access_without_duty_sign")) {
            o.addProperty("project_access_without_duty_sign", Store.str(user, "project_access_without_duty_sign"));
        }
        o.addProperty("projectwise_sign", setting(store, "projectwise_sign"));

        JsonObject signIn = null;
        for (JsonObject p : store.where("project_signins", "user_id", userId)) {
            if (Store.str(p, "date").equals(today) && Store.str(p, "signed_off").equals("0")) {
                signIn = p;
            }
        }
        JsonObject project = signIn == null ? null : store.find("projects", "work_id", Store.str(signIn, "work_id"));
        o.addProperty("projectwise_sign_in_status", project == null ? 0 : 1);
        o.addProperty("projectwise_sign_in_project_id", project == null ? 0 : Integer.parseInt(Store.str(project, "work_id")));
        o.addProperty("projectwise_sign_in_project_name", project == null ? "" : Store.str(project, "work_name"));
    }
}
