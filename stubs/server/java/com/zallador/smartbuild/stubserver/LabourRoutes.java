// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * The labour routes: labourers ("labours": work_id, labour_name, contact_no, work_type_id,
 * op_balance, fixed_wage_status, daily_wage, labour_type "0" single / "1" group, group_id,
 * group_position "1" for the group's head, created_by), wage slips ("labour_wages"), labour
 * activities ("labour_activities") and daily reports ("labour_reports"). Labour payments are
 * "transactions" rows of tr_type "labour_transaction" whose reference_id is the labourer (served
 * through TransactionRoutes). A labourer's balance is the opening balance plus the wage slips less
 * the payments.
 */
public class LabourRoutes implements Routes {
    static final String PAYMENT = "labour_transaction";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Override
    public void register(StubServer s) {
        s.route("GET", "labours/select_labours", req -> {
            JsonArray data = new JsonArray();
            JsonObject user = req.store().find("users", "user_id", req.str("user_id"));
            for (JsonObject l : req.store().where("labours", "work_id", req.str("work_id"))) {
                if (req.str("labour_id").isEmpty() || Store.str(l, "labour_id").equals(req.str("labour_id"))) {
                    JsonObject row = labourRow(req.store(), l);
                    boolean mine = Store.str(l, "created_by").equals(req.str("user_id"))
                            || user != null && Store.str(user, "user_type").equals("admin");
                    row.addProperty("editable", mine ? 1 : 0);
                    data.add(row);
                }
            }
            if (data.size() == 0) {
                return Reply.error(req.str("labour_id").isEmpty() ? "No labours found" : "Labour not found");
            }
            return Reply.data(data);
        });

        s.route("POST", "labours/create_labour", req -> {
            String error = checkLabour(req, null);
            if (error != null) {
                return Reply.error(error);
            }
            JsonObject l = new JsonObject();
            l.addProperty("work_id", req.str("work_id"));
            l.addProperty("labour_type", "0");
            l.addProperty("group_id", "");
            l.addProperty("group_position", "0");
            l.addProperty("aadhar_no", "");
            l.addProperty("created_by", req.str("user_id"));
            setLabour(req, l);
            req.store().insert("labours", "labour_id", l);
            return Reply.created("Labour added successfully");
        });

        s.route("POST", "labours/update_labour", req -> {
            JsonObject l = req.store().find("labours", "labour_id", req.str("labour_id"));
            if (l == null) {
                return Reply.error("Labour not found");
            }
            String error = checkLabour(req, l);
            if (error != null) {
                return Reply.error(error);
            }
            setLabour(req, l);
            return Reply.created("Labour updated successfully");
        });

        s.route("POST", "labours/delete_labour", req -> {
            String id = req.str("labour_id");
            if (req.store().find("labours", "labour_id", id) == null) {
                return Reply.error("Labour not found");
            }
            if (!req.store().where("labour_wages", "labour_id", id).isEmpty() || !payments(req.store(), id).isEmpty()) {
                return Reply.error("Labour has wage slips or payments and cannot be deleted");
            }
            req.store().remove("labours", "labour_id", id);
            return Reply.created("Labour deleted successfully");
        });

        s.route("GET", "labours/select_labour_wages", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject w : req.store().where("labour_wages", "work_id", req.str("work_id"))) {
                JsonObject row = w.deepCopy();
                JsonObject l = req.store().find("labours", "labour_id", Store.str(w, "labour_id"));
                JsonObject p = req.store().find("projects", "work_id", Store.str(w, "work_id"));
                row.addProperty("labour_name", l == null ? "" : Store.str(l, "labour_name"));
                row.addProperty("work_name", p == null ? "" : Store.str(p, "work_name"));
                data.add(row);
            }
            return Reply.data(data);
        });

        s.route("POST", "labours/create_labour_wage", req -> {
            String error = checkWage(req);
            if (error != null) {
                return Reply.error(error);
            }
            JsonObject w = new JsonObject();
            setWage(req, w);
            insertWage(req.store(), w, req.str("user_id"));
            if (req.num("paid_amount") > 0) {
                addPayment(req, req.str("labour_id"));
            }
            return Reply.created("Wage slip added successfully");
        });

        s.route("POST", "labours/update_labour_wage", req -> {
            JsonObject w = req.store().find("labour_wages", "wage_id", req.str("wage_id"));
            if (w == null) {
                return Reply.error("Wage slip not found");
            }
            String error = checkWage(req);
            if (error != null) {
                return Reply.error(error);
            }
            setWage(req, w);
            return Reply.created("Wage slip updated successfully");
        });

        s.route("POST", "labours/delete_labour_wage", req -> req.store().remove("labour_wages", "wage_id", req.str("wage_id"))
                ? Reply.created("Wage slip deleted successfully") : Reply.error("Wage slip not found"));

        s.route("GET", "labours/select_labour_payments", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject tr : req.store().where("transactions", "tr_type", PAYMENT)) {
                JsonObject l = req.store().find("labours", "labour_id", Store.str(tr, "reference_id"));
                JsonObject head = req.store().find("account_heads", "head_id", Store.str(tr, "tr_debit_acc"));
                JsonObject row = new JsonObject();
                row.addProperty("transaction_id", Store.str(tr, "transaction_id"));
                row.addProperty("labour_id", Store.str(tr, "reference_id"));
                row.addProperty("labour_name", l == null ? "" : Store.str(l, "labour_name"));
                row.addProperty("tr_amount", Store.str(tr, "tr_amount"));
                row.addProperty("debit_acc_id", Store.str(tr, "tr_debit_acc"));
                row.addProperty("debit_account", head == null ? "" : Store.str(head, "head_name"));
                row.addProperty("tr_mode", Store.str(tr, "tr_mode"));
                row.addProperty("tr_date", Store.str(tr, "tr_date"));
                row.addProperty("tr_remarks", Store.str(tr, "tr_remarks"));
                row.addProperty("entry_approval_status", Store.str(tr, "entry_approval_status"));
                row.addProperty("created_by", Store.str(tr, "created_by"));
                row.addProperty("created_date", Store.str(tr, "created_date"));
                data.add(row);
            }
            return Reply.data(data);
        });

        s.route("POST", "labours/create_labour_wage_quick", req -> {
            JsonArray labours = req.array("labours");
            if (labours.size() == 0) {
                return Reply.error("No labours selected");
            }
            if (!validDate(req.str("work_date"))) {
                return Reply.error("Invalid work date");
            }
            for (JsonElement e : labours) {
                JsonObject l = req.store().find("labours", "labour_id", Store.str(e.getAsJsonObject(), "labour_id"));
                if (l == null || !Store.str(l, "work_id").equals(req.str("work_id"))) {
                    return Reply.error("Labour not found");
                }
                if (Store.num(e.getAsJsonObject(), "basic_wage") <= 0) {
                    return Reply.error("Basic wage of " + Store.str(l, "labour_name") + " can't be zero");
                }
            }
            for (JsonElement e : labours) {
                JsonObject item = e.getAsJsonObject();
                JsonObject w = new JsonObject();
                w.addProperty("labour_id", Store.str(item, "labour_id"));
                w.addProperty("work_id", req.str("work_id"));
                w.addProperty("work_date", req.str("work_date"));
                w.addProperty("no_of_days", "1");
                w.addProperty("no_of_labours", "1");
                w.addProperty("wage_per_day", amount(Store.num(item, "basic_wage")));
                w.addProperty("overtime_wage", amount(Store.num(item, "overtime_wage")));
                w.addProperty("overtime_duration", "0");
                w.addProperty("extra_wage", "0");
                w.addProperty("total_wage", amount(Store.num(item, "basic_wage") + Store.num(item, "overtime_wage")));
                w.addProperty("remarks", req.str("remarks"));
                insertWage(req.store(), w, req.str("user_id"));
            }
            return Reply.created("Wage slips created successfully");
        });

        s.route("POST", "labours/create_labour_wage_attendance", req -> {
            JsonObject l = req.store().find("labours", "labour_id", req.str("labour_id"));
            if (l == null || !Store.str(l, "work_id").equals(req.str("work_id"))) {
                return Reply.error("Labour not found");
            }
            String today = LocalDate.now().format(DAY);
            for (JsonObject w : req.store().where("labour_wages", "labour_id", req.str("labour_id"))) {
                if (Store.str(w, "work_date").equals(today)) {
                    return Reply.error("Attendance of " + Store.str(l, "labour_name") + " is already marked today");
                }
            }
            JsonObject w = req.fields("labour_id", "work_id");
            w.addProperty("work_date", today);
            w.addProperty("no_of_days", "1");
            w.addProperty("no_of_labours", "1");
            w.addProperty("wage_per_day", amount(Store.num(l, "daily_wage")));
            w.addProperty("overtime_wage", "0");
            w.addProperty("overtime_rate", "0");
            w.addProperty("overtime_duration", "0");
            w.addProperty("extra_wage", "0");
            w.addProperty("total_wage", amount(Store.num(l, "daily_wage")));
            w.addProperty("remarks", "QR attendance");
            insertWage(req.store(), w, req.str("user_id"));
            return Reply.created("Wage slip created successfully");
        });

        s.route("GET", "labours/select_activities", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : req.store().where("labour_activities", "work_id", req.str("work_id"))) {
                data.add(a.deepCopy());
            }
            return data.size() == 0 ? Reply.error("No activities found") : Reply.data(data);
        });

        s.route("POST", "labours/create_activity", req -> {
            if (req.str("title").trim().isEmpty()) {
                return Reply.error("Title is required");
            }
            if (req.store().find("labours", "labour_id", req.str("labour_id")) == null) {
                return Reply.error("Labour not found");
            }
            JsonObject a = req.fields("work_id", "labour_id", "title", "description");
            a.addProperty("date", LocalDate.now().format(DAY));
            a.addProperty("created_by", req.str("user_id"));
            req.store().insert("labour_activities", "id", a);
            return Reply.created("Activity added successfully");
        });

        s.route("POST", "labours/update_activity", req -> {
            JsonObject a = req.store().find("labour_activities", "id", req.str("report_id"));
            if (a == null) {
                return Reply.error("Activity not found");
            }
            if (req.str("title").trim().isEmpty()) {
                return Reply.error("Title is required");
            }
            req.fields(a, "title", "description");
            return Reply.created("Activity updated successfully");
        });

        s.route("GET", "labours/select_subcontracts", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : req.store().where("subcontracts", "work_id", req.str("work_id"))) {
                JsonObject contractor = req.store().find("contractors", "id", Store.str(c, "contractor"));
                JsonObject row = new JsonObject();
                row.addProperty("contract_id", Store.str(c, "contract_id"));
                row.addProperty("sub_work_name", Store.str(c, "work_name"));
                row.addProperty("contractor", contractor == null ? "" : Store.str(contractor, "name"));
                data.add(row);
            }
            return data.size() == 0 ? Reply.error("No subcontracts found") : Reply.data(data);
        });

        s.route("POST", "labours/create_report", req -> {
            if (req.str("description").trim().isEmpty()) {
                return Reply.error("Description is required");
            }
            JsonObject r = req.fields("work_id", "id", "labour_type", "description");
            r.addProperty("date", LocalDate.now().format(DAY));
            r.addProperty("created_by", req.str("user_id"));
            req.store().insert("labour_reports", "report_id", r);
            return Reply.created("Report added successfully");
        });

        s.route("POST", "labours/update_report", req -> {
            JsonObject report = null;
            for (JsonObject r : req.store().where("labour_reports", "id", req.str("id"))) {
                if (Store.str(r, "work_id").equals(req.str("work_id")) && Store.str(r, "labour_type").equals(req.str("labour_type"))) {
                    report = r;
                }
            }
            if (report == null) {
                return Reply.error("Report not found");
            }
            report.addProperty("description", req.str("description"));
            return Reply.created("Report updated successfully");
        });
    }

    /** The labour fields every labour list answers with (LabourListResponse, LabourSpnListResponse, LabourResponse). */
    private static JsonObject labourRow(Store store, JsonObject l) {
        JsonObject row = l.deepCopy();
        JsonObject type = store.find("work_types", "type_id", Store.str(l, "work_type_id"));
        row.addProperty("work_type", type == null ? "" : Store.str(type, "type_name"));
        return row;
    }

    /**
     * The labourers of a project as data/select_dropdowns lists them, with their balances; with no
     * project (the project list's labour payments), those of every project of the user.
     */
    static JsonArray dropdownLabours(Store store, String workId, String userId) {
        JsonArray labours = new JsonArray();
        for (JsonElement e : store.list("labours")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject p = store.find("projects", "work_id", Store.str(l, "work_id"));
            if (workId.isEmpty() ? p == null || !p.getAsJsonArray("user_ids").contains(new JsonPrimitive(userId))
                    : !Store.str(l, "work_id").equals(workId)) {
                continue;
            }
            JsonObject row = labourRow(store, l);
            row.addProperty("current_balance_personal", balance(store, l));
            double group = 0;
            if (Store.str(l, "labour_type").equals("1")) {
                for (JsonObject member : store.where("labours", "group_id", Store.str(l, "group_id"))) {
                    group += balance(store, member);
                }
            }
            row.addProperty("current_balance_group", Math.round(group));
            labours.add(row);
        }
        return labours;
    }

    /** Opening balance plus wage slips less payments. */
    static double balance(Store store, JsonObject l) {
        String id = Store.str(l, "labour_id");
        double b = Store.num(l, "op_balance");
        for (JsonObject w : store.where("labour_wages", "labour_id", id)) {
            b += Store.num(w, "total_wage");
        }
        for (JsonObject tr : payments(store, id)) {
            b -= Store.num(tr, "tr_amount");
        }
        return b;
    }

    private static List<JsonObject> payments(Store store, String labourId) {
        List<JsonObject> rows = store.where("transactions", "reference_id", labourId);
        rows.removeIf(tr -> !Store.str(tr, "tr_type").equals(PAYMENT));
        return rows;
    }

    private static String checkLabour(Req req, JsonObject self) {
        if (req.str("name").trim().isEmpty() || req.str("contact_no").trim().isEmpty()) {
            return "Name and contact number are required";
        }
        if (req.store().find("work_types", "type_id", req.str("work_type")) == null) {
            return "Work type not found";
        }
        if (req.str("fixed_wage").equals("1") && req.num("daily_wage") <= 0) {
            return "Enter the fixed wage";
        }
        String workId = self == null ? req.str("work_id") : Store.str(self, "work_id");
        for (JsonObject l : req.store().where("labours", "work_id", workId)) {
            if (l != self && Store.str(l, "labour_name").equalsIgnoreCase(req.str("name").trim())) {
                return "A labour named " + req.str("name").trim() + " already exists";
            }
        }
        return null;
    }

    private static void setLabour(Req req, JsonObject l) {
        l.addProperty("labour_name", req.str("name").trim());
        l.addProperty("contact_no", req.str("contact_no"));
        l.addProperty("work_type_id", req.str("work_type"));
        l.addProperty("fixed_wage_status", req.str("fixed_wage"));
        l.addProperty("daily_wage", req.str("daily_wage").isEmpty() ? "0" : req.str("daily_wage"));
        l.addProperty("op_balance", req.str("op_balance"));
    }

    /** The slip's total must be days x wage x labourers + overtime + extra, and above zero. */
    private static String checkWage(Req req) {
        JsonObject l = req.store().find("labours", "labour_id", req.str("labour_id"));
        if (l == null || !Store.str(l, "work_id").equals(req.str("work_id"))) {
            return "Labour not found";
        }
        if (!validDate(req.str("work_date"))) {
            return "Invalid work date";
        }
        double total = req.num("no_of_days") * req.num("wage_per_day") * req.num("no_of_labours")
                + req.num("overtime_wage") + req.num("extra_wage");
        if (total <= 0) {
            return "Total wage can't be zero";
        }
        if (Math.abs(total - req.num("total_wage")) > 0.01) {
            return "Total wage does not match " + amount(total);
        }
        if (req.num("paid_amount") > 0 && !validDate(req.str("paid_date"))) {
            return "Invalid paid date";
        }
        return null;
    }

    private static void setWage(Req req, JsonObject w) {
        req.fields(w, "labour_id", "work_id", "work_date");
        for (String f : new String[]{"no_of_days", "no_of_labours", "wage_per_day", "overtime_wage", "overtime_rate", "extra_wage", "total_wage"}) {
            w.addProperty(f, amount(req.num(f)));
        }
        req.fields(w, "overtime_duration", "remarks");
    }

    /** Stores a wage slip row made by the caller, stamped with its creator and today's date. */
    static JsonObject insertWage(Store store, JsonObject w, String userId) {
        w.addProperty("created_by", userId);
        w.addProperty("created_date", LocalDate.now().format(DAY));
        w.addProperty("entry_approval_status", "1");
        return store.insert("labour_wages", "wage_id", w);
    }

    /** accounts/transaction_create for a labour payment. */
    static Reply createPayment(Req req) {
        if (req.store().find("labours", "labour_id", req.str("reference_id")) == null) {
            return Reply.error("Labour not found");
        }
        String error = checkPayment(req);
        if (error != null) {
            return Reply.error(error);
        }
        addPayment(req, req.str("reference_id"));
        return Reply.created("Payment added successfully");
    }

    /** accounts/transaction_update for a labour payment: amount, date, account, mode and remarks change. */
    static Reply updatePayment(Req req, JsonObject tr) {
        String error = checkPayment(req);
        if (error != null) {
            return Reply.error(error);
        }
        setPayment(req, tr);
        tr.addProperty("tr_remarks", req.str("remarks"));
        return Reply.created("Payment updated successfully");
    }

    private static String checkPayment(Req req) {
        if (req.num("paid_amount") <= 0) {
            return "Enter amount greater than zero";
        }
        if (!validDate(req.str("paid_date"))) {
            return "Invalid paid date";
        }
        if (req.store().find("account_heads", "head_id", req.str("debit_acc")) == null
                || req.store().find("payment_modes", "id", req.str("payment_mode")) == null) {
            return "Select the account and payment mode";
        }
        return null;
    }

    private static void setPayment(Req req, JsonObject tr) {
        tr.addProperty("tr_amount", amount(req.num("paid_amount")));
        tr.addProperty("tr_date", req.str("paid_date"));
        tr.addProperty("tr_debit_acc", req.str("debit_acc"));
        tr.addProperty("tr_mode", req.str("payment_mode"));
    }

    /** Stores a payment to the labourer (sent amount, date, account, mode, remarks), stamped with its creator and today. */
    private static void addPayment(Req req, String labourId) {
        JsonObject tr = new JsonObject();
        tr.addProperty("tr_type", PAYMENT);
        tr.addProperty("reference_id", labourId);
        tr.addProperty("reference_type", "labour");
        tr.addProperty("tr_remarks", req.str("remarks"));
        setPayment(req, tr);
        tr.addProperty("created_by", req.str("user_id"));
        tr.addProperty("created_date", LocalDate.now().format(DAY));
        tr.addProperty("entry_approval_status", "1");
        req.store().insert("transactions", "transaction_id", tr);
    }

    /** A dd-MM-yyyy date, as the app's date pickers write. */
    static boolean validDate(String date) {
        try {
            LocalDate.parse(date, DAY);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A number as the app shows amounts: "1500" for whole numbers, else "1500.5". */
    static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
