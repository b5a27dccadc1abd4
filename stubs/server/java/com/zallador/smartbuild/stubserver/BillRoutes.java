// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonObject;

/**
 * bills/create_bill|update_bill|delete_bill, shared by the areas that keep bills. Rows live in the
 * "bills" table (bill_id, bill_type, ...); each bill_type has its own rules, chosen by the
 * bill_type sent (create) or stored (update, delete).
 */
public class BillRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("POST", "bills/create_bill", req -> {
            switch (req.str("bill_type")) {
                case "subcontract":
                    return SubcontractRoutes.createBill(req);
                case "expense":
                    return ExpenseRoutes.createBill(req);
                default:
                    return Reply.error("Unknown bill type " + req.str("bill_type"));
            }
        });

        s.route("POST", "bills/update_bill", req -> {
            JsonObject bill = req.store().find("bills", "bill_id", req.str("bill_id"));
            if (bill == null) {
                return Reply.error("Bill not found");
            }
            switch (Store.str(bill, "bill_type")) {
                case "subcontract":
                    return SubcontractRoutes.updateBill(req, bill);
                case "expense":
                    return ExpenseRoutes.updateBill(req, bill);
                default:
                    return Reply.error("Unknown bill type " + Store.str(bill, "bill_type"));
            }
        });

        s.route("POST", "bills/delete_bill", req -> {
            JsonObject bill = req.store().find("bills", "bill_id", req.str("bill_id"));
            if (bill == null) {
                return Reply.error("Bill not found");
            }
            switch (Store.str(bill, "bill_type")) {
                case "subcontract":
                    return SubcontractRoutes.deleteBill(req, bill);
                case "expense":
                    return ExpenseRoutes.deleteBill(req, bill);
                default:
                    return Reply.error("Unknown bill type " + Store.str(bill, "bill_type"));
            }
        });
    }
}
