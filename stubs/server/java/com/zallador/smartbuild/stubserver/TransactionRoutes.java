// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonObject;

/**
 * accounts/transaction_create|update|delete, shared by the areas that record payments. Rows live
 * in the "transactions" table (transaction_id, tr_type, ...); each tr_type has its own rules,
 * chosen by the tr_type sent (create) or stored (update, delete).
 */
public class TransactionRoutes implements Routes {

    @Override
    public void register(StubServer s) {
        s.route("POST", "accounts/transaction_create", req -> {
            switch (req.str("tr_type")) {
                case "subcontract_advance_transaction":
                case "subcontract_bill_transaction":
                    return SubcontractRoutes.createPayment(req);
                case LabourRoutes.PAYMENT:
                    return LabourRoutes.createPayment(req);
                case ExpenseRoutes.EXPENSE_PAYMENT:
                    return ExpenseRoutes.createPayment(req);
                case ExpenseRoutes.CLIENT_PAYMENT:
                    return ExpenseRoutes.createClientPayment(req);
                default:
                    return Reply.error("Unknown transaction type " + req.str("tr_type"));
            }
        });

        s.route("POST", "accounts/transaction_update", req -> {
            JsonObject tr = req.store().find("transactions", "transaction_id", req.str("transaction_id"));
            if (tr == null) {
                return Reply.error("Transaction not found");
            }
            switch (Store.str(tr, "tr_type")) {
                case "subcontract_advance_transaction":
                case "subcontract_bill_transaction":
                    return SubcontractRoutes.updatePayment(req, tr);
                case LabourRoutes.PAYMENT:
                    return LabourRoutes.updatePayment(req, tr);
                case ExpenseRoutes.CLIENT_PAYMENT:
                    return ExpenseRoutes.updateClientPayment(req, tr);
                default:
                    return Reply.error("Unknown transaction type " + Store.str(tr, "tr_type"));
            }
        });

        s.route("POST", "accounts/transaction_delete", req -> {
            JsonObject tr = req.store().find("transactions", "transaction_id", req.str("transaction_id"));
            if (tr == null) {
                return Reply.error("Transaction not found");
            }
            switch (Store.str(tr, "tr_type")) {
                case "subcontract_advance_transaction":
                case "subcontract_bill_transaction":
                case LabourRoutes.PAYMENT:
                case ExpenseRoutes.CLIENT_PAYMENT:
                    req.store().remove("transactions", "transaction_id", Store.str(tr, "transaction_id"));
                    return Reply.created("Payment deleted");
                default:
                    return Reply.error("Unknown transaction type " + Store.str(tr, "tr_type"));
            }
        });
    }
}
