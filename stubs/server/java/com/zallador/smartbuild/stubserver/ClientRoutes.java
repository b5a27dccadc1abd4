// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/**
 * The client app: a client user's projects ("projects" whose client_user_id is the user) and a
 * project's report from "project_profiles" (work_id, work_status, work_location,
 * date_of_completion, total_budget_amount) with the client payments received for it (the
 * "transactions" of tr_type client_payment_transaction referencing the project), their sum and
 * the balance still to receive.
 */
public class ClientRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("GET", "projects/projects_client", req -> {
            JsonObject user = req.store().find("users", "user_id", req.str("user_id"));
            if (user == null || !Store.str(user, "type").equals("client")) {
                return Reply.error("Client not found");
            }
            JsonArray data = new JsonArray();
            for (JsonObject p : req.store().where("projects", "client_user_id", req.str("user_id"))) {
                data.add(Store.pick(p, "work_id", "work_name", "work_type"));
            }
            return Reply.data(data);
        });

        s.route("GET", "projects/projects_profile", req -> {
            JsonObject project = req.store().find("projects", "work_id", req.str("work_id"));
            if (project == null || !Store.str(project, "client_user_id").equals(req.str("user_id"))) {
                return Reply.error("Project not found");
            }
            JsonObject profile = req.store().find("project_profiles", "work_id", req.str("work_id"));
            if (profile == null) {
                profile = new JsonObject();
            }
            JsonArray payments = new JsonArray();
            double received = 0;
            for (JsonObject tr : req.store().where("transactions", "tr_type", ExpenseRoutes.CLIENT_PAYMENT)) {
                if (Store.str(tr, "reference_id").equals(req.str("work_id"))) {
                    received += Store.num(tr, "tr_amount");
                    payments.add(Store.pick(tr, "tr_reference_no", "tr_amount", "tr_date"));
                }
            }
            double budget = Store.num(profile, "total_budget_amount");
            JsonObject o = new JsonObject();
            o.addProperty("work_name", Store.str(project, "work_name"));
            o.addProperty("work_status", Store.str(profile, "work_status"));
            o.addProperty("work_location", Store.str(profile, "work_location"));
            o.addProperty("date_of_completion", Store.str(profile, "date_of_completion"));
            o.addProperty("total_budget_amount", amount(budget));
            o.addProperty("total_client_payments_received", amount(received));
            o.addProperty("balance_to_receive", amount(budget - received));
            o.add("client_payments", payments);
            return Reply.data(o);
        });
    }

    private static String amount(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
