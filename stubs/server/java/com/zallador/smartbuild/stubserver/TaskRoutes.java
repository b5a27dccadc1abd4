// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

/**
 * Daily tasks ("daily_tasks" assigned to a user in a project, with "daily_task_activities") and
 * project tasks ("project_tasks": parent_id "0" for a top-level task, else the parent's task_id,
 * with "project_task_activities"). Dates are dd-MM-yyyy. A project task's status follows its
 * progress; a parent's progress is the mean of its sub tasks'.
 */
public class TaskRoutes implements Routes {
    /** Daily task statuses by the position the app posts (its status_array). */
    private static final String[] DAILY_STATUSES = {"Pending", "In Progress", "Completed"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Override
    public void register(StubServer s) {
        s.route("GET", "daily_task", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : req.store().where("daily_tasks", "user_id", req.str("user_id"))) {
                if (Store.str(t, "project_id").equals(req.str("project_id"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("task_id", Store.str(t, "task_id"));
                    o.addProperty("task_title", Store.str(t, "title"));
                    o.addProperty("task_status", Store.str(t, "task_status"));
                    o.addProperty("due_date", Store.str(t, "due_date"));
                    data.add(o);
                }
            }
            return data.size() == 0 ? Reply.error("No tasks found") : Reply.data(data);
        });

        s.route("GET", "daily_task/task_details", req -> {
            JsonObject t = req.store().find("daily_tasks", "task_id", req.str("task_id"));
            if (t == null) {
                return Reply.error("Task not found");
            }
            JsonObject o = t.deepCopy();
            o.addProperty("status", true);
            JsonArray activities = new JsonArray();
            for (JsonObject a : req.store().where("daily_task_activities", "task_id", Store.str(t, "task_id"))) {
                activities.add(a.deepCopy());
            }
            o.add("activities", activities);
            return Reply.ok(o);
        });

        s.route("POST", "daily_task/update_status", req -> {
            JsonObject t = req.store().find("daily_tasks", "task_id", req.str("task_id"));
            int status = (int) req.num("status");
            if (t == null) {
                return Reply.error("Task not found");
            }
            if (!req.str("status").matches("\\d+") || status >= DAILY_STATUSES.length) {
                return Reply.error("Invalid task status");
            }
            t.addProperty("task_status", DAILY_STATUSES[status]);
            return Reply.created("Task status updated");
        });

        s.route("POST", "daily_task/add_activity", req -> {
            JsonObject t = req.store().find("daily_tasks", "task_id", req.str("task_id"));
            if (t == null) {
                return Reply.error("Task not found");
            }
            if (req.str("description").trim().isEmpty() || req.str("activity_date").isEmpty()) {
                return Reply.error("Description and date are required");
            }
            JsonObject a = req.fields("task_id", "description", "activity_date");
            a.addProperty("created_by", userName(req));
            a.addProperty("created_date", LocalDate.now().format(DATE));
            req.fields(a, "address", "latitude", "longitude");
            req.store().insert("daily_task_activities", "activity_id", a);
            return Reply.created("Activity added");
        });

        s.route("GET", "project_tasks/select_tasks", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : req.store().where("project_tasks", "work_id", req.str("work_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("task_id", Store.str(t, "task_id"));
                o.addProperty("task_title", Store.str(t, "task_title"));
                o.addProperty("start_date", Store.str(t, "planned_start_date"));
                o.addProperty("end_date", Store.str(t, "planned_end_date"));
                o.addProperty("task_status_text", statusText(t));
                o.addProperty("progress", Store.str(t, "progress"));
                o.addProperty("task_type", Store.str(t, "parent_id").equals("0") ? "Main Task" : "Sub Task");
                data.add(o);
            }
            return data.size() == 0 ? Reply.error("No tasks found") : Reply.data(data);
        });

        s.route("GET", "project_tasks/select_task_details", req -> {
            JsonObject t = req.store().find("project_tasks", "task_id", req.str("task_id"));
            if (t == null) {
                return Reply.error("Task not found");
            }
            JsonObject o = Store.pick(t, "task_id", "task_title", "task_description", "planned_start_date",
                    "planned_end_date", "actual_start_date", "actual_end_date", "progress");
            o.addProperty("task_status_text", statusText(t));
            JsonArray subTasks = new JsonArray();
            for (JsonObject sub : req.store().where("project_tasks", "parent_id", Store.str(t, "task_id"))) {
                JsonObject st = Store.pick(sub, "task_id", "task_title", "planned_start_date", "planned_end_date", "progress");
                st.addProperty("task_status_text", statusText(sub));
                subTasks.add(st);
            }
            o.add("sub_tasks", subTasks);
            JsonArray activities = new JsonArray();
            for (JsonObject a : req.store().where("project_task_activities", "task_id", Store.str(t, "task_id"))) {
                activities.add(a.deepCopy());
            }
            o.add("task_activities", activities);
            return Reply.ok(o);
        });

        s.route("POST", "project_tasks/create_task", req -> {
            JsonObject parent = req.str("parent_id").isEmpty() || req.str("parent_id").equals("0") ? null
                    : req.store().find("project_tasks", "task_id", req.str("parent_id"));
            if (parent == null && !req.str("parent_id").isEmpty() && !req.str("parent_id").equals("0")) {
                return Reply.error("Parent task not found");
            }
            String invalid = checkTask(req, parent);
            if (invalid != null) {
                return Reply.error(invalid);
            }
            JsonObject t = new JsonObject();
            t.addProperty("work_id", parent == null ? req.str("work_id") : Store.str(parent, "work_id"));
            t.addProperty("parent_id", parent == null ? "0" : Store.str(parent, "task_id"));
            t.addProperty("task_title", req.str("title"));
            t.addProperty("task_description", req.str("description"));
            t.addProperty("planned_start_date", req.str("start_date"));
            t.addProperty("planned_end_date", req.str("end_date"));
            t.addProperty("actual_start_date", "");
            t.addProperty("actual_end_date", "");
            t.addProperty("progress", "0");
            req.store().insert("project_tasks", "task_id", t);
            updateParentProgress(req.store(), t);
            return Reply.created("Task created");
        });

        s.route("POST", "project_tasks/update_task", req -> {
            JsonObject t = req.store().find("project_tasks", "task_id", req.str("task_id"));
            if (t == null) {
                return Reply.error("Task not found");
            }
            String invalid = checkTask(req, req.store().find("project_tasks", "task_id", Store.str(t, "parent_id")));
            if (invalid != null) {
                return Reply.error(invalid);
            }
            t.addProperty("task_title", req.str("title"));
            t.addProperty("task_description", req.str("description"));
            t.addProperty("planned_start_date", req.str("start_date"));
            t.addProperty("planned_end_date", req.str("end_date"));
            return Reply.created("Task updated");
        });

        s.route("POST", "project_tasks/delete_task", req -> {
            JsonObject t = req.store().find("project_tasks", "task_id", req.str("task_id"));
            if (t == null) {
                return Reply.error("Task not found");
            }
            deleteTask(req.store(), Store.str(t, "task_id"));
            updateParentProgress(req.store(), t);
            return Reply.created("Task deleted");
        });

        s.route("POST", "project_tasks/create_activity", req -> {
            if (req.store().find("project_tasks", "task_id", req.str("task_id")) == null) {
                return Reply.error("Task not found");
            }
            String invalid = checkActivity(req);
            if (invalid != null) {
                return Reply.error(invalid);
            }
            JsonObject a = req.fields("task_id", "title", "description", "date", "user_id");
            req.store().insert("project_task_activities", "id", a);
            return Reply.created("Activity added");
        });

        s.route("POST", "project_tasks/update_activity", req -> {
            JsonObject a = req.store().find("project_task_activities", "id", req.str("activity_id"));
            if (a == null) {
                return Reply.error("Activity not found");
            }
            String invalid = checkActivity(req);
            if (invalid != null) {
                return Reply.error(invalid);
            }
            req.fields(a, "title", "description", "date");
            return Reply.created("Activity updated");
        });

        s.route("POST", "project_tasks/delete_activity", req ->
                req.store().remove("project_task_activities", "id", req.str("activity_id"))
                        ? Reply.created("Activity deleted") : Reply.error("Activity not found"));

        s.route("POST", "project_tasks/update_task_progress", req -> {
            JsonObject t = req.store().find("project_tasks", "task_id", req.str("task_id"));
            if (t == null) {
                return Reply.error("Task not found");
            }
            double progress;
            try {
                progress = Double.parseDouble(req.str("progress").trim());
            } catch (NumberFormatException e) {
                return Reply.error("Invalid progress");
            }
            if (progress < Store.num(t, "progress") || progress > 100) {
                return Reply.error("Progress must be between " + Store.str(t, "progress") + " and 100");
            }
            t.addProperty("progress", number(progress));
            String today = LocalDate.now().format(DATE);
            if (progress > 0 && Store.str(t, "actual_start_date").isEmpty()) {
                t.addProperty("actual_start_date", today);
            }
            if (progress == 100) {
                t.addProperty("actual_end_date", today);
            }
            updateParentProgress(req.store(), t);
            return Reply.created("Progress updated");
        });
    }

    private static String userName(Req req) {
        JsonObject user = req.store().find("users", "user_id", req.str("user_id"));
        return user == null ? "" : Store.str(user, "user_alias");
    }

    /** "Completed" at 100, "In Progress" above 0, else "Not Started". */
    private static String statusText(JsonObject task) {
        double progress = Store.num(task, "progress");
        return progress >= 100 ? "Completed" : progress > 0 ? "In Progress" : "Not Started";
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Why a task's title and dates can't be taken (dates in order and within the parent's), or null. */
    private static String checkTask(Req req, JsonObject parent) {
        LocalDate start = date(req.str("start_date"));
        LocalDate end = date(req.str("end_date"));
        if (req.str("title").trim().isEmpty()) {
            return "Title is required";
        }
        if (start == null || end == null || end.isBefore(start)) {
            return "Invalid start or end date";
        }
        if (parent != null && (start.isBefore(date(Store.str(parent, "planned_start_date")))
                || end.isAfter(date(Store.str(parent, "planned_end_date"))))) {
            return "Dates must be within " + Store.str(parent, "planned_start_date") + " and " + Store.str(parent, "planned_end_date");
        }
        return null;
    }

    private static String checkActivity(Req req) {
        if (req.str("title").trim().isEmpty()) {
            return "Title is required";
        }
        return date(req.str("date")) == null ? "Invalid date" : null;
    }

    /** Removes a task with its sub tasks and activities. */
    private static void deleteTask(Store store, String taskId) {
        for (JsonObject sub : store.where("project_tasks", "parent_id", taskId)) {
            deleteTask(store, Store.str(sub, "task_id"));
        }
        store.remove("project_task_activities", "task_id", taskId);
        store.remove("project_tasks", "task_id", taskId);
    }

    /** Sets the parent's progress to the mean of its sub tasks' (unchanged when none is left). */
    private static void updateParentProgress(Store store, JsonObject task) {
        JsonObject parent = store.find("project_tasks", "task_id", Store.str(task, "parent_id"));
        List<JsonObject> subs = parent == null ? null : store.where("project_tasks", "parent_id", Store.str(parent, "task_id"));
        if (subs == null || subs.isEmpty()) {
            return;
        }
        double sum = 0;
        for (JsonObject sub : subs) {
            sum += Store.num(sub, "progress");
        }
        parent.addProperty("progress", number(sum / subs.size()));
        updateParentProgress(store, parent);
    }

    /** 40.0 as "40", 37.5 as "37.5". */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100.0);
    }
}
