// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The tool routes. Tools ("tools": name, description, category_id, owned_qty, price, created_by)
 * belong to the company; their owned quantity starts in the company store (location "0") and moves
 * between the store and the projects (location = work_id) by transfers ("tool_transfers":
 * tool_id, transfer_from, transfer_to, quantity, date, remarks). Rents ("tool_rents": tool_id,
 * work_id, rented_from, quantity, date, price, remarks) bring extra quantity to a project until
 * returned ("tool_returns": rent_id, quantity, date). A project's quantity at site is what was
 * transferred to it, less what left it, plus what is rented and not returned.
 */
public class ToolRoutes implements Routes {
    static final String STORE = "0";
    static final String STORE_NAME = "Company Store";

    @Override
    public void register(StubServer s) {
        s.route("GET", "tools/select", req -> {
            JsonObject user = req.store().find("users", "user_id", req.str("user_id"));
            boolean admin = user != null && Store.str(user, "user_type").equals("admin");
            JsonArray data = new JsonArray();
            for (JsonElement e : req.store().list("tools")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject row = Store.pick(t, "tool_id", "name", "category_id", "description", "owned_qty");
                JsonObject cat = req.store().find("tool_categorie_data", "cat_id", Store.str(t, "category_id"));
                row.addProperty("category_name", cat == null ? "" : Store.str(cat, "cat_name"));
                row.addProperty("total_qty_present", String.valueOf(available(req.store(), t, req.str("work_id"))
                        + rentBalance(req.store(), Store.str(t, "tool_id"), req.str("work_id"))));
                row.addProperty("editable", admin || Store.str(t, "created_by").equals(req.str("user_id")) ? 1 : 0);
                data.add(row);
            }
            return Reply.data(data);
        });

        s.route("GET", "tools/select_details", req -> {
            JsonObject t = req.store().find("tools", "tool_id", req.str("tool_id"));
            if (t == null) {
                return Reply.error("Tool not found");
            }
            return Reply.data(details(req.store(), t, req.str("work_id")));
        });

        s.route("POST", "tools/create", req -> {
            if (req.str("name").trim().isEmpty() || req.num("owned_qty") < 1) {
                return Reply.error("Enter the tool name and a quantity");
            }
            if (sameName(req.store(), req.str("name"), "")) {
                return Reply.error("Tool Already Exists");
            }
            JsonObject t = new JsonObject();
            t.addProperty("created_by", req.str("user_id"));
            setTool(req, t);
            t.addProperty("price", req.str("price"));
            req.store().insert("tools", "tool_id", t);
            return Reply.done(200, "Tool added");
        });

        s.route("POST", "tools/update", req -> {
            JsonObject t = req.store().find("tools", "tool_id", req.str("tool_id"));
            if (t == null) {
                return Reply.error("Tool not found");
            }
            if (sameName(req.store(), req.str("name"), req.str("tool_id"))) {
                return Reply.error("Tool Already Exists");
            }
            int out = (int) Store.num(t, "owned_qty") - available(req.store(), t, STORE);
            if (req.num("owned_qty") < out) {
                return Reply.error(out + " are out at sites: owned quantity can't be less");
            }
            setTool(req, t);
            return Reply.done(200, "Tool updated");
        });

        s.route("POST", "tools/delete", req -> {
            String id = req.str("tool_id");
            if (!req.store().remove("tools", "tool_id", id)) {
                return Reply.error("Tool not found");
            }
            for (JsonObject r : req.store().where("tool_rents", "tool_id", id)) {
                req.store().remove("tool_returns", "rent_id", Store.str(r, "rent_id"));
            }
            req.store().remove("tool_rents", "tool_id", id);
            req.store().remove("tool_transfers", "tool_id", id);
            return Reply.done(200, "Tool deleted");
        });

        s.route("POST", "tools/rent_create", req -> {
            if (req.store().find("tools", "tool_id", req.str("tool_id")) == null) {
                return Reply.error("Tool not found");
            }
            if (req.str("rented_from").trim().isEmpty() || req.num("quantity") < 1) {
                return Reply.error("Enter who it is rented from and a quantity");
            }
            JsonObject r = req.fields("tool_id", "work_id", "rented_from", "quantity", "date", "price", "remarks", "user_id");
            req.store().insert("tool_rents", "rent_id", r);
            return Reply.done(200, "Tool rented");
        });

        s.route("POST", "tools/rent_return_create", req -> {
            JsonObject r = req.store().find("tool_rents", "rent_id", req.str("rent_id"));
            if (r == null) {
                return Reply.error("Rent not found");
            }
            int balance = (int) Store.num(r, "quantity") - returned(req.store(), req.str("rent_id"));
            if (req.num("quantity") < 1 || req.num("quantity") > balance) {
                return Reply.error("Return quantity must be 1 to " + balance);
            }
            JsonObject ret = req.fields("rent_id", "quantity", "date", "user_id");
            req.store().insert("tool_returns", "return_id", ret);
            return Reply.done(200, "Tool returned");
        });

        s.route("POST", "tools/transfer_create", req -> {
            JsonObject t = req.store().find("tools", "tool_id", req.str("tool_id"));
            if (t == null) {
                return Reply.error("Tool not found");
            }
            String from = req.str("transfer_from");
            String to = req.str("transfer_to");
            if (from.equals(to) || locationName(req.store(), from) == null || locationName(req.store(), to) == null) {
                return Reply.error("Select proper locations");
            }
            int available = available(req.store(), t, from);
            if (req.num("quantity") < 1 || req.num("quantity") > available) {
                return Reply.error("Only " + available + " available at " + locationName(req.store(), from));
            }
            JsonObject tr = req.fields("tool_id", "transfer_from", "transfer_to", "quantity", "date", "remarks", "user_id");
            req.store().insert("tool_transfers", "transfer_id", tr);
            return Reply.done(200, "Tool transferred");
        });
    }

    private static void setTool(Req req, JsonObject t) {
        t.addProperty("name", req.str("name").trim());
        t.addProperty("description", req.str("description"));
        t.addProperty("category_id", req.str("category"));
        t.addProperty("owned_qty", String.valueOf((int) req.num("owned_qty")));
    }

    /** Whether another tool than exceptId has this name (case ignored). */
    private static boolean sameName(Store store, String name, String exceptId) {
        for (JsonElement e : store.list("tools")) {
            JsonObject t = e.getAsJsonObject();
            if (Store.str(t, "name").equalsIgnoreCase(name.trim()) && !Store.str(t, "tool_id").equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    /** A location's name: the company store or a project; null when there is none. */
    private static String locationName(Store store, String id) {
        if (id.equals(STORE)) {
            return STORE_NAME;
        }
        JsonObject p = store.find("projects", "work_id", id);
        return p == null ? null : Store.str(p, "work_name");
    }

    /** The owned quantity at a location: transferred in less transferred out (the store starts with all). */
    private static int available(Store store, JsonObject t, String location) {
        int qty = location.equals(STORE) ? (int) Store.num(t, "owned_qty") : 0;
        for (JsonObject tr : store.where("tool_transfers", "tool_id", Store.str(t, "tool_id"))) {
            if (Store.str(tr, "transfer_to").equals(location)) {
                qty += (int) Store.num(tr, "quantity");
            }
            if (Store.str(tr, "transfer_from").equals(location)) {
                qty -= (int) Store.num(tr, "quantity");
            }
        }
        return qty;
    }

    private static int returned(Store store, String rentId) {
        int qty = 0;
        for (JsonObject ret : store.where("tool_returns", "rent_id", rentId)) {
            qty += (int) Store.num(ret, "quantity");
        }
        return qty;
    }

    /** Rented to the project and not yet returned. */
    private static int rentBalance(Store store, String toolId, String workId) {
        int qty = 0;
        for (JsonObject r : store.where("tool_rents", "tool_id", toolId)) {
            if (Store.str(r, "work_id").equals(workId)) {
                qty += (int) Store.num(r, "quantity") - returned(store, Store.str(r, "rent_id"));
            }
        }
        return qty;
    }

    /** ToolItemResponse.ToolItem of a tool as seen from a project. */
    private static JsonObject details(Store store, JsonObject t, String workId) {
        String toolId = Store.str(t, "tool_id");
        int owned = available(store, t, workId);
        int rented = rentBalance(store, toolId, workId);
        JsonObject o = Store.pick(t, "tool_id", "name", "description", "price");
        o.addProperty("total_qty_remains", String.valueOf(owned + rented));
        o.addProperty("total_remains_rent", String.valueOf(rented));
        o.addProperty("total_remains_transfer", String.valueOf(owned));

        JsonArray available = new JsonArray();
        JsonArray targets = new JsonArray();
        JsonArray locations = new JsonArray();
        locations.add(STORE);
        for (JsonElement e : store.list("projects")) {
            locations.add(Store.str(e.getAsJsonObject(), "work_id"));
        }
        for (JsonElement e : locations) {
            String id = e.getAsString();
            if (id.equals(workId)) {
                continue;
            }
            JsonObject loc = new JsonObject();
            loc.addProperty("id", id);
            loc.addProperty("name", locationName(store, id));
            targets.add(loc.deepCopy());
            int qty = available(store, t, id);
            if (qty > 0) {
                loc.addProperty("available_qty", String.valueOf(qty));
                available.add(loc);
            }
        }
        o.add("available_locations", available);
        o.add("transfer_to_locations", targets);

        JsonArray in = new JsonArray();
        JsonArray out = new JsonArray();
        int totalIn = 0;
        int totalOut = 0;
        for (JsonObject tr : store.where("tool_transfers", "tool_id", toolId)) {
            boolean toHere = Store.str(tr, "transfer_to").equals(workId);
            if (!toHere && !Store.str(tr, "transfer_from").equals(workId)) {
                continue;
            }
            JsonObject log = new JsonObject();
            log.addProperty("transferred_qty", Store.str(tr, "quantity"));
            log.addProperty("transfer_date", Store.str(tr, "date"));
            log.addProperty("remarks", Store.str(tr, "remarks"));
            log.addProperty("location", locationName(store, Store.str(tr, toHere ? "transfer_from" : "transfer_to")));
            log.addProperty("entry_approval_status", "1");
            (toHere ? in : out).add(log);
            if (toHere) {
                totalIn += (int) Store.num(tr, "quantity");
            } else {
                totalOut += (int) Store.num(tr, "quantity");
            }
        }
        o.add("transfer_in_log", in);
        o.add("transfer_out_log", out);
        o.addProperty("total_transferred_in", String.valueOf(totalIn));
        o.addProperty("total_transferred_out", String.valueOf(totalOut));

        JsonArray rents = new JsonArray();
        for (JsonObject r : store.where("tool_rents", "tool_id", toolId)) {
            if (!Store.str(r, "work_id").equals(workId)) {
                continue;
            }
            String rentId = Store.str(r, "rent_id");
            JsonObject log = new JsonObject();
            log.addProperty("id", rentId);
            log.addProperty("rented_from", Store.str(r, "rented_from"));
            log.addProperty("rented_qty", Store.str(r, "quantity"));
            log.addProperty("rented_date", Store.str(r, "date"));
            log.addProperty("rent_price", Store.str(r, "price"));
            int back = returned(store, rentId);
            log.addProperty("total_returned_qty", String.valueOf(back));
            log.addProperty("balance_to_return", String.valueOf((int) Store.num(r, "quantity") - back));
            JsonArray returns = new JsonArray();
            for (JsonObject ret : store.where("tool_returns", "rent_id", rentId)) {
                JsonObject rl = new JsonObject();
                rl.addProperty("returned_qty", Store.str(ret, "quantity"));
                rl.addProperty("returned_date", Store.str(ret, "date"));
                returns.add(rl);
            }
            log.add("returned_log", returns);
            log.addProperty("entry_approval_status", "1");
            rents.add(log);
        }
        o.add("rent_log", rents);
        return o;
    }
}
