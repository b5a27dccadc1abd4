// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stock routes: stock rows ("stock": material_id, quantity, and either the project's work_id
 * or a store's location_id), store locations ("stock_locations"), and the history of consumption
 * ("stock_consumptions") and of transfers from a location into a project ("stock_transfers").
 */
public class StockRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("GET", "stock/current_stock", req -> {
            List<JsonObject> rows = req.str("location_id").isEmpty()
                    ? req.store().where("stock", "work_id", req.str("work_id"))
                    : req.store().where("stock", "location_id", req.str("location_id"));
            JsonArray data = new JsonArray();
            for (JsonObject st : rows) {
                if (Store.num(st, "quantity") <= 0) {
                    continue;
                }
                JsonObject m = req.store().find("materials", "material_id", Store.str(st, "material_id"));
                JsonObject loc = req.store().find("stock_locations", "location_id", Store.str(st, "location_id"));
                JsonObject row = Store.pick(st, "stock_id", "material_id");
                row.addProperty("stock_name", Store.str(m, "material_name"));
                row.addProperty("unit_id", Store.str(m, "unit_id"));
                row.addProperty("unit_name", Store.str(m, "unit_name"));
                row.addProperty("available_qty", LabourRoutes.amount(Store.num(st, "quantity")));
                row.addProperty("location_id", Store.str(st, "location_id"));
                row.addProperty("location_name", loc == null ? "" : Store.str(loc, "location_name"));
                row.addProperty("entry_approval_status", Store.str(st, "entry_approval_status"));
                data.add(row);
            }
            return data.size() == 0 ? Reply.error("No stock found") : Reply.data(data);
        });

        s.route("GET", "stock/locations", req -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : req.store().list("stock_locations")) {
                data.add(e.deepCopy());
            }
            return Reply.data(data);
        });

        s.route("POST", "stock/consumption", req -> {
            String error = check(req, false);
            if (error != null) {
                return Reply.error(error);
            }
            for (JsonElement e : req.array("items")) {
                JsonObject st = take(req, e.getAsJsonObject());
                JsonObject c = new JsonObject();
                c.addProperty("work_id", req.str("work_id"));
                c.addProperty("stock_id", Store.str(st, "stock_id"));
                c.addProperty("material_id", Store.str(st, "material_id"));
                c.addProperty("date", req.str("date"));
                c.addProperty("quantity", LabourRoutes.amount(Store.num(e.getAsJsonObject(), "quantity")));
                c.addProperty("created_by", req.str("user_id"));
                req.store().insert("stock_consumptions", "consumption_id", c);
            }
            return Reply.created("Consumption added successfully");
        });

        s.route("POST", "stock/transfer", req -> {
            String error = check(req, true);
            if (error != null) {
                return Reply.error(error);
            }
            for (JsonElement e : req.array("items")) {
                JsonObject st = take(req, e.getAsJsonObject());
                double qty = Store.num(e.getAsJsonObject(), "quantity");
                JsonObject into = null;
                for (JsonObject p : req.store().where("stock", "work_id", req.str("work_id"))) {
                    if (Store.str(p, "material_id").equals(Store.str(st, "material_id"))) {
                        into = p;
                    }
                }
                if (into == null) {
                    into = new JsonObject();
                    into.addProperty("material_id", Store.str(st, "material_id"));
                    into.addProperty("work_id", req.str("work_id"));
                    into.addProperty("location_id", "");
                    into.addProperty("quantity", "0");
                    into.addProperty("entry_approval_status", "1");
                    req.store().insert("stock", "stock_id", into);
                }
                into.addProperty("quantity", LabourRoutes.amount(Store.num(into, "quantity") + qty));
                JsonObject t = new JsonObject();
                t.addProperty("work_id", req.str("work_id"));
                t.addProperty("location_id", Store.str(st, "location_id"));
                t.addProperty("material_id", Store.str(st, "material_id"));
                t.addProperty("date", req.str("date"));
                t.addProperty("quantity", LabourRoutes.amount(qty));
                t.addProperty("created_by", req.str("user_id"));
                t.addProperty("entry_approval_status", "1");
                req.store().insert("stock_transfers", "transfer_id", t);
            }
            return Reply.created("Stock transferred successfully");
        });

        s.route("GET", "stock/consumption_history", req -> history(req, "stock_consumptions", "consumption_id", "consumed_qty"));

        s.route("GET", "stock/transfer_history", req -> history(req, "stock_transfers", "transfer_id", "transferred_qty"));
    }

    /**
     * Checks the date and every item: the stock row must be the project's own (consumption) or a
     * location's (transfer), and the quantities asked of one row, summed, must lie within 1 and
     * what it holds.
     */
    private static String check(Req req, boolean transfer) {
        if (!LabourRoutes.validDate(req.str("date"))) {
            return "Invalid date";
        }
        JsonArray items = req.array("items");
        if (items.size() == 0) {
            return "No items selected";
        }
        Map<String, Double> asked = new HashMap<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject st = req.store().find("stock", "stock_id", Store.str(item, "stock_id"));
            if (st == null || (transfer ? Store.str(st, "location_id").isEmpty()
                    : !Store.str(st, "work_id").equals(req.str("work_id")))) {
                return "Stock not found";
            }
            if (Store.num(item, "quantity") < 1) {
                return "Quantity must be at least 1";
            }
            double sum = asked.merge(Store.str(st, "stock_id"), Store.num(item, "quantity"), Double::sum);
            if (sum > Store.num(st, "quantity")) {
                JsonObject m = req.store().find("materials", "material_id", Store.str(st, "material_id"));
                return "Only " + LabourRoutes.amount(Store.num(st, "quantity")) + " " + Store.str(m, "unit_name")
                        + " of " + Store.str(m, "material_name") + " available";
            }
        }
        return null;
    }

    /** Lowers the item's stock row by its quantity and returns the row. */
    private static JsonObject take(Req req, JsonObject item) {
        JsonObject st = req.store().find("stock", "stock_id", Store.str(item, "stock_id"));
        st.addProperty("quantity", LabourRoutes.amount(Store.num(st, "quantity") - Store.num(item, "quantity")));
        return st;
    }

    /** A project's history rows, newest first, with material and unit names. */
    private static Reply history(Req req, String table, String idField, String qtyField) {
        JsonArray data = new JsonArray();
        List<JsonObject> rows = req.store().where(table, "work_id", req.str("work_id"));
        Collections.reverse(rows);
        for (JsonObject h : rows) {
            JsonObject m = req.store().find("materials", "material_id", Store.str(h, "material_id"));
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(h, idField));
            row.addProperty("date", Store.str(h, "date"));
            row.addProperty("material", Store.str(m, "material_name"));
            row.addProperty("unit", Store.str(m, "unit_name"));
            row.addProperty(qtyField, Store.str(h, "quantity"));
            row.addProperty("entry_approval_status", Store.str(h, "entry_approval_status"));
            data.add(row);
        }
        return Reply.data(data);
    }
}
