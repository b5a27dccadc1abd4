// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * data/select_dropdowns: every dropdown list in one answer. Each list in LISTS is the table of the
 * same name; projects are those the user belongs to; labours are the project's, with their
 * balances (LabourRoutes.dropdownLabours); "tax_percentages" rows ({"tax_percent"}) go
 * out as plain strings and, as they are, as "tax_percentages_new".
 */
public class DropdownRoutes implements Routes {
    /** The lists answered as they are stored. */
    static final String[] LISTS = {"expense_heads", "account_heads", "payment_modes", "work_types", "units",
            "contractors", "vehicle_types", "tool_categorie_data"};

    @Override
    public void register(StubServer s) {
        s.route("GET", "data/select_dropdowns", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            JsonArray projects = new JsonArray();
            for (JsonElement e : req.store().list("projects")) {
                JsonObject p = e.getAsJsonObject();
                if (p.has("user_ids") && p.getAsJsonArray("user_ids").toString().contains("\"" + req.str("user_id") + "\"")) {
                    projects.add(Store.pick(p, "work_id", "work_name"));
                }
            }
            o.add("projects", projects);
            o.add("labours", LabourRoutes.dropdownLabours(req.store(), req.str("work_id"), req.str("user_id")));
            for (String list : LISTS) {
                o.add(list, req.store().list(list).deepCopy());
            }
            JsonArray taxes = new JsonArray();
            for (JsonElement e : req.store().list("tax_percentages")) {
                taxes.add(Store.str(e.getAsJsonObject(), "tax_percent"));
            }
            o.add("tax_percentages", taxes);
            o.add("tax_percentages_new", req.store().list("tax_percentages").deepCopy());
            return Reply.ok(o);
        });
    }
}
