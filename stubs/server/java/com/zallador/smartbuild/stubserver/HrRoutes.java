// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * HR attendance of a project's employees ("hr_employees": employee_id, name, work_id) kept per day
 * in "hr_attendance" (hr_attendance_id, employee_id, work_id, date, marked_by). Marking an employee
 * again on the same day keeps one row.
 */
public class HrRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("GET", "hr/select_employees", req -> {
            if (req.store().find("projects", "work_id", req.str("work_id")) == null) {
                return Reply.error("Project not found");
            }
            JsonArray data = new JsonArray();
            for (JsonObject e : req.store().where("hr_employees", "work_id", req.str("work_id"))) {
                data.add(item(e));
            }
            return Reply.data(data);
        });

        s.route("POST", "hr/create_attendance", req -> {
            if (req.store().find("users", "user_id", req.str("user_id")) == null) {
                return Reply.error("User not found");
            }
            List<String> ids = new ArrayList<>();
            for (JsonElement e : req.array("employees")) {
                String id = Store.str(e.getAsJsonObject(), "employee_id");
                JsonObject employee = req.store().find("hr_employees", "employee_id", id);
                if (employee == null || !Store.str(employee, "work_id").equals(req.str("work_id"))) {
                    return Reply.error("Employee " + id + " is not on this project");
                }
                ids.add(id);
            }
            if (ids.isEmpty()) {
                return Reply.error("Select at least one employee");
            }
            String today = LocalDate.now().toString();
            for (String id : ids) {
                if (todays(req.store(), req.str("work_id"), today).stream().noneMatch(a -> Store.str(a, "employee_id").equals(id))) {
                    JsonObject a = new JsonObject();
                    a.addProperty("employee_id", id);
                    a.addProperty("work_id", req.str("work_id"));
                    a.addProperty("date", today);
                    a.addProperty("marked_by", req.str("user_id"));
                    req.store().insert("hr_attendance", "hr_attendance_id", a);
                }
            }
            return Reply.created("Attendance added successfully");
        });

        s.route("GET", "hr/select_attedance", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : todays(req.store(), req.str("work_id"), LocalDate.now().toString())) {
                data.add(item(req.store().find("hr_employees", "employee_id", Store.str(a, "employee_id"))));
            }
            if (data.size() == 0) {
                return Reply.error("No attendance marked today");
            }
            return Reply.data(data);
        });
    }

    private static List<JsonObject> todays(Store store, String workId, String date) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : store.where("hr_attendance", "work_id", workId)) {
            if (Store.str(a, "date").equals(date)) {
                rows.add(a);
            }
        }
        return rows;
    }

    /** One HrStaffResponse item: id and name. */
    private static JsonObject item(JsonObject employee) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(employee, "employee_id"));
        o.addProperty("name", Store.str(employee, "name"));
        return o;
    }
}
