// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

/**
 * Purchase slips ("order"), requests and bills: suppliers, materials and their categories, and
 * the orders of a project with their lines. Rows: "suppliers", "materials" (category_id),
 * "material_categories", "purchase_orders" (type, work_id, approval 0 pending / 1 approved /
 * 2 rejected), "purchase_order_items" (order_id) and "purchase_approvers" (user_id: who may
 * review a pending request).
 */
public class PurchaseRoutes implements Routes {
    private static final String[] APPROVAL = {"Pending", "Approved", "Rejected"};

    @Override
    public void register(StubServer s) {
        s.route("GET", "purchase/select_suppliers", req -> Reply.data(req.store().list("suppliers").deepCopy()));

        s.route("GET", "purchase/select_materials", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : req.store().list("materials")) {
                data.add(material(e.getAsJsonObject(), true));
            }
            return Reply.data(data);
        });

        s.route("GET", "purchase/select_material_categories", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : req.store().list("material_categories")) {
                JsonObject c = e.getAsJsonObject();
                JsonArray materials = new JsonArray();
                for (JsonObject m : req.store().where("materials", "category_id", Store.str(c, "category_id"))) {
                    materials.add(material(m, false));
                }
                JsonObject row = new JsonObject();
                row.addProperty("category_name", Store.str(c, "category_name"));
                row.add("materials", materials);
                data.add(row);
            }
            return Reply.data(data);
        });

        s.route("POST", "purchase/create_order", req -> {
            String type = req.str("type");
            if (!type.equals("order") && !type.equals("request") && !type.equals("bill")) {
                return Reply.error("Unknown type " + type);
            }
            if (req.store().find("projects", "work_id", req.str("work_id")) == null) {
                return Reply.error("Project not found");
            }
            JsonObject supplier = req.store().find("suppliers", "id", req.str("supplier"));
            if (!type.equals("request") && supplier == null) {
                return Reply.error("Supplier not found");
            }
            String problem = checkItems(req.store(), req.array("items"));
            if (problem != null) {
                return Reply.error(problem);
            }
            JsonObject order = req.fields("type", "work_id", "user_id");
            order.addProperty("order_date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
            order.addProperty("approval", 0);
            if (supplier != null && !type.equals("request")) {
                order.addProperty("supplier_id", Store.str(supplier, "id"));
                order.addProperty("invoice_number", req.str("invoice_number"));
                order.addProperty("vehicle_no", req.str("vehicle_number"));
                order.addProperty("bill_date", req.str("bill_date"));
                order.addProperty("total_billed_amount", req.str("total_billed_amount"));
            }
            if (type.equals("bill")) {
                double total = 0;
                for (JsonElement e : req.array("items")) {
                    JsonObject i = e.getAsJsonObject();
                    total += Store.num(i, "quantity") * Store.num(i, "unit_price") * (1 + Store.num(i, "tax_percent") / 100);
                }
                if (req.num("paid_amount") > total + 0.005) {
                    return Reply.error("Paid amount is more than the bill amount");
                }
                if (req.store().find("account_heads", "head_id", req.str("debit_acc")) == null
                        || req.store().find("payment_modes", "id", req.str("payment_mode")) == null) {
                    return Reply.error("Select a debit account and payment mode");
                }
                order.addProperty("total_billed_amount", String.format("%.2f", total));
                req.fields(order, "paid_amount", "paid_date", "debit_acc", "payment_mode");
            }
            req.store().insert("purchase_orders", "order_id", order);
            saveItems(req.store(), Store.str(order, "order_id"), req.array("items"));
            return Reply.created("Purchase " + type + " added");
        });

        s.route("GET", "purchase/orders", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject o : req.store().where("purchase_orders", "work_id", req.str("work_id"))) {
                int approval = (int) Store.num(o, "approval");
                boolean request = Store.str(o, "type").equals("request");
                JsonObject supplier = req.store().find("suppliers", "id", Store.str(o, "supplier_id"));
                JsonObject user = req.store().find("users", "user_id", Store.str(o, "user_id"));
                JsonObject row = Store.pick(o, "order_id", "type", "supplier_id");
                row.addProperty("supplier_name", supplier == null ? "" : Store.str(supplier, "name"));
                row.addProperty("vehicle_no", Store.str(o, "vehicle_no"));
                row.addProperty("order_date", Store.str(o, "order_date"));
                row.addProperty("approval_status", request ? APPROVAL[approval] : "");
                row.addProperty("approval_enabled", request && approval == 0 && isApprover(req) ? 1 : 0);
                row.addProperty("show_created_user", request ? 1 : 0);
                row.addProperty("created_by", user == null ? "" : Store.str(user, "user_alias"));
                row.addProperty("entry_approval_status", request ? String.valueOf(approval) : "1");
                data.add(row);
            }
            return Reply.data(data);
        });

        s.route("GET", "purchase/order_details", req -> {
            JsonObject order = req.store().find("purchase_orders", "order_id", req.str("order_id"));
            if (order == null || !Store.str(order, "work_id").equals(req.str("work_id"))
                    || (!req.str("type").isEmpty() && !Store.str(order, "type").equals(req.str("type")))) {
                return Reply.error("Purchase slip not found");
            }
            JsonArray items = new JsonArray();
            for (JsonObject i : req.store().where("purchase_order_items", "order_id", Store.str(order, "order_id"))) {
                JsonObject m = req.store().find("materials", "material_id", Store.str(i, "material_id"));
                JsonObject row = Store.pick(i, "item_id", "material_id");
                row.addProperty("material_name", m == null ? "" : Store.str(m, "material_name"));
                row.addProperty("unit_id", m == null ? "" : Store.str(m, "unit_id"));
                row.addProperty("unit_name", m == null ? "" : Store.str(m, "unit_name"));
                row.addProperty("quantity", Store.str(i, "quantity"));
                row.addProperty("description", Store.str(i, "description"));
                items.add(row);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            o.add("items", items);
            return Reply.ok(o);
        });

        s.route("POST", "purchase/update_order", req -> {
            String id = req.str("request_id").isEmpty() ? req.str("order_id") : req.str("request_id");
            JsonObject order = pendingRequest(req, id);
            if (order == null) {
                return Reply.error("No pending request you may review");
            }
            JsonArray items = req.array("items");
            String problem = checkItems(req.store(), items);
            if (problem != null) {
                return Reply.error(problem);
            }
            req.store().remove("purchase_order_items", "order_id", id);
            saveItems(req.store(), id, items);
            order.addProperty("approval", (int) req.num("approval_status"));
            return Reply.created("Request updated");
        });

        s.route("POST", "purchase/request_approval", req -> {
            JsonObject order = pendingRequest(req, req.str("request_id"));
            int approval = (int) req.num("approval");
            if (order == null) {
                return Reply.error("No pending request you may review");
            }
            if (approval != 1 && approval != 2) {
                return Reply.error("Unknown approval " + req.str("approval"));
            }
            order.addProperty("approval", approval);
            return Reply.created("Request status updated");
        });
    }

    private static JsonObject material(JsonObject m, boolean withPrice) {
        JsonObject row = Store.pick(m, "material_id", "material_name", "unit_id", "unit_name");
        if (withPrice) {
            row.addProperty("unit_price", Store.str(m, "unit_price"));
        }
        return row;
    }

    /** Why the lines cannot be stored, or null: none, an unknown material, a bad quantity, a repeat. */
    private static String checkItems(Store store, JsonArray items) {
        if (items.size() == 0) {
            return "Add at least one material";
        }
        Set<String> seen = new HashSet<>();
        for (JsonElement e : items) {
            JsonObject i = e.getAsJsonObject();
            String materialId = Store.str(i, "material_id");
            if (store.find("materials", "material_id", materialId) == null) {
                return "Material not found " + materialId;
            }
            if (Store.num(i, "quantity") <= 0) {
                return "Enter a quantity for every material";
            }
            if (!seen.add(materialId)) {
                return "Material listed twice " + materialId;
            }
        }
        return null;
    }

    /** Stores the lines of an order; a line keeps the item_id it was sent with, else gets a new one. */
    private static void saveItems(Store store, String orderId, JsonArray items) {
        for (JsonElement e : items) {
            JsonObject i = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("order_id", orderId);
            for (String f : new String[]{"material_id", "quantity", "description", "unit_price", "tax_percent"}) {
                row.addProperty(f, Store.str(i, f));
            }
            if (Store.str(i, "item_id").isEmpty()) {
                store.insert("purchase_order_items", "item_id", row);
            } else {
                row.addProperty("item_id", Store.str(i, "item_id"));
                store.list("purchase_order_items").add(row);
            }
        }
    }

    private static boolean isApprover(Req req) {
        return req.store().find("purchase_approvers", "user_id", req.str("user_id")) != null;
    }

    /** The pending request of that id, when the sender may review it; else null. */
    private static JsonObject pendingRequest(Req req, String id) {
        JsonObject order = req.store().find("purchase_orders", "order_id", id);
        if (order == null || !Store.str(order, "type").equals("request") || Store.num(order, "approval") != 0 || !isApprover(req)) {
            return null;
        }
        return order;
    }
}
