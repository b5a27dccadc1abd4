// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Subcontracts of a project ("subcontracts": work items kept as sent), their activities
 * ("subcontract_activities"), bills ("bills" with bill_type "subcontract") and payments
 * ("transactions" of tr_type subcontract_advance_transaction, referencing the contract, or
 * subcontract_bill_transaction, referencing a bill). A bill's paid amount is the sum of its
 * payments; dates arrive as dd-MM-yyyy and are kept and answered as yyyy-MM-dd.
 */
public class SubcontractRoutes implements Routes {
    private static final String ADVANCE = "subcontract_advance_transaction";
    private static final String BILL_PAYMENT = "subcontract_bill_transaction";

    @Override
    public void register(StubServer s) {
        s.route("GET", "subcontracts/select", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : req.store().where("subcontracts", "work_id", req.str("work_id"))) {
                JsonObject row = Store.pick(c, "contract_id", "work_name");
                row.addProperty("contractor", contractorName(req.store(), c));
                data.add(row);
            }
            return data.size() == 0 ? Reply.error("No subcontracts found") : Reply.data(data);
        });

        s.route("GET", "subcontracts/select_details", req -> {
            JsonObject c = req.store().find("subcontracts", "contract_id", req.str("contract_id"));
            if (c == null) {
                return Reply.error("Subcontract not found");
            }
            return Reply.ok(details(req.store(), c));
        });

        s.route("POST", "subcontracts/create", req -> {
            JsonArray items = req.array("items");
            if (req.str("work_name").isEmpty()) {
                return Reply.error("Work name required");
            }
            if (req.store().find("contractors", "id", req.str("contractor")) == null) {
                return Reply.error("Contractor not found");
            }
            if (items.size() == 0) {
                return Reply.error("Need at least one work");
            }
            JsonObject c = req.fields("work_id", "work_name", "contractor", "description", "op_balance", "contract_type");
            c.add("items", items);
            c.addProperty("created_by", req.str("user_id"));
            req.store().insert("subcontracts", "contract_id", c);
            return Reply.created("Subcontract added");
        });

        s.route("GET", "subcontracts/select_activities", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : req.store().where("subcontract_activities", "contract_id", req.str("contract_id"))) {
                data.add(a.deepCopy());
            }
            return data.size() == 0 ? Reply.error("No activities found") : Reply.data(data);
        });

        s.route("POST", "subcontracts/create_activity", req -> {
            if (req.store().find("subcontracts", "contract_id", req.str("contract_id")) == null) {
                return Reply.error("Subcontract not found");
            }
            if (req.str("title").isEmpty()) {
                return Reply.error("Title required");
            }
            JsonObject a = req.fields("contract_id", "title", "description");
            a.addProperty("date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
            a.addProperty("created_by", req.str("user_id"));
            req.store().insert("subcontract_activities", "id", a);
            return Reply.created("Activity added");
        });

        s.route("POST", "subcontracts/update_activity", req -> {
            JsonObject a = req.store().find("subcontract_activities", "id", req.str("report_id"));
            if (a == null) {
                return Reply.error("Activity not found");
            }
            if (req.str("title").isEmpty()) {
                return Reply.error("Title required");
            }
            req.fields(a, "title", "description");
            return Reply.created("Activity updated");
        });
    }

    /** bills/create_bill for bill_type "subcontract"; a paid amount becomes the bill's first payment. */
    static Reply createBill(Req req) {
        JsonObject c = req.store().find("subcontracts", "contract_id", req.str("contract_id"));
        if (c == null) {
            return Reply.error("Subcontract not found");
        }
        if (req.num("payable_amount") <= 0) {
            return Reply.error("Enter gross amount");
        }
        if (req.num("paid_amount") > req.num("payable_amount")) {
            return Reply.error("Paid amount is greater than gross amount");
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("bill_type", "subcontract");
        req.fields(bill, "contract_id", "work_id");
        setBill(req, bill);
        bill.addProperty("created_by", req.str("user_id"));
        bill.addProperty("entry_approval_status", "1");
        req.store().insert("bills", "bill_id", bill);
        if (req.num("paid_amount") > 0) {
            addPayment(req, BILL_PAYMENT, Store.str(bill, "bill_id"), "subcontract_bill", req.str("contract_id"));
        }
        return Reply.created("Bill added");
    }

    /** bills/update_bill: the payable amount may not fall below what was already paid. */
    static Reply updateBill(Req req, JsonObject bill) {
        if (req.num("payable_amount") <= 0) {
            return Reply.error("Enter gross amount");
        }
        if (req.num("payable_amount") < paid(req.store(), bill)) {
            return Reply.error("Payable amount is less than the amount paid");
        }
        setBill(req, bill);
        return Reply.created("Bill updated");
    }

    /** bills/delete_bill: the bill goes with its payments. */
    static Reply deleteBill(Req req, JsonObject bill) {
        for (JsonObject tr : payments(req.store(), Store.str(bill, "contract_id"))) {
            if (Store.str(tr, "reference_type").equals("subcontract_bill") && Store.str(tr, "reference_id").equals(Store.str(bill, "bill_id"))) {
                req.store().remove("transactions", "transaction_id", Store.str(tr, "transaction_id"));
            }
        }
        req.store().remove("bills", "bill_id", Store.str(bill, "bill_id"));
        return Reply.created("Bill deleted");
    }

    /** accounts/transaction_create: an advance on a contract, or a payment of at most a bill's balance. */
    static Reply createPayment(Req req) {
        boolean advance = req.str("tr_type").equals(ADVANCE);
        JsonObject ref = advance ? req.store().find("subcontracts", "contract_id", req.str("reference_id"))
                : req.store().find("bills", "bill_id", req.str("reference_id"));
        if (ref == null) {
            return Reply.error(advance ? "Subcontract not found" : "Bill not found");
        }
        if (req.num("paid_amount") <= 0) {
            return Reply.error("Enter amount greater than zero");
        }
        if (!advance && req.num("paid_amount") > Store.num(ref, "payable_amount") - paid(req.store(), ref)) {
            return Reply.error("Amount is greater than the bill balance");
        }
        addPayment(req, req.str("tr_type"), req.str("reference_id"), req.str("reference_type"), Store.str(ref, "contract_id"));
        return Reply.created("Payment added");
    }

    /** accounts/transaction_update: amount, date, account and mode change; a bill payment stays within the balance. */
    static Reply updatePayment(Req req, JsonObject tr) {
        if (req.num("paid_amount") <= 0) {
            return Reply.error("Enter amount greater than zero");
        }
        if (Store.str(tr, "tr_type").equals(BILL_PAYMENT)) {
            JsonObject bill = req.store().find("bills", "bill_id", Store.str(tr, "reference_id"));
            if (bill != null && req.num("paid_amount") > Store.num(bill, "payable_amount") - paid(req.store(), bill) + Store.num(tr, "tr_amount")) {
                return Reply.error("Amount is greater than the bill balance");
            }
        }
        setPayment(req, tr);
        return Reply.created("Payment updated");
    }

    private static void setBill(Req req, JsonObject bill) {
        bill.addProperty("bill_no", req.str("bill_no"));
        bill.addProperty("bill_date", isoDate(req.str("bill_date")));
        bill.addProperty("payable_amount", amount(req.num("payable_amount")));
        bill.addProperty("tax_percent", req.str("tax_percent"));
    }

    /** Stores a payment of the sent amount, date, account and mode, made by the sender. */
    private static void addPayment(Req req, String type, String referenceId, String referenceType, String contractId) {
        JsonObject tr = new JsonObject();
        tr.addProperty("tr_type", type);
        tr.addProperty("reference_id", referenceId);
        tr.addProperty("reference_type", referenceType);
        tr.addProperty("contract_id", contractId);
        tr.addProperty("created_by", req.str("user_id"));
        tr.addProperty("entry_approval_status", "1");
        setPayment(req, tr);
        req.store().insert("transactions", "transaction_id", tr);
    }

    private static void setPayment(Req req, JsonObject tr) {
        tr.addProperty("tr_amount", amount(req.num("paid_amount")));
        tr.addProperty("tr_date", isoDate(req.str("paid_date")));
        tr.addProperty("tr_debit_acc", req.str("debit_acc"));
        tr.addProperty("tr_mode", req.str("payment_mode"));
    }

    /** The SubContractResponse of a contract: its info, its bills with paid and balance, its payments. */
    private static JsonObject details(Store store, JsonObject c) {
        String contractId = Store.str(c, "contract_id");
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("contract_id", contractId);
        o.addProperty("sub_work_name", Store.str(c, "work_name"));
        o.addProperty("contractor", contractorName(store, c));
        o.addProperty("description", Store.str(c, "description"));
        o.addProperty("contract_type", Store.str(c, "contract_type"));
        double budget = 0;
        JsonArray types = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items")) {
            budget += Store.num(e.getAsJsonObject(), "est_amount");
            types.add(Store.str(e.getAsJsonObject(), "work_type"));
        }
        o.addProperty("total_budget", amount(budget));
        o.add("work_type_names", types);

        JsonArray bills = new JsonArray();
        for (JsonObject b : store.where("bills", "contract_id", contractId)) {
            if (!Store.str(b, "bill_type").equals("subcontract")) {
                continue;
            }
            double payable = Store.num(b, "payable_amount");
            double paid = paid(store, b);
            JsonObject row = Store.pick(b, "bill_id", "bill_no", "bill_date");
            row.addProperty("bill_payable_amount", amount(payable));
            row.addProperty("bill_total_paid", amount(paid));
            row.addProperty("bill_balance_amount", amount(payable - paid));
            row.addProperty("bill_payment_status", paid >= payable ? "paid" : paid > 0 ? "partially paid" : "unpaid");
            row.addProperty("bill_tax_percent", Store.str(b, "tax_percent"));
            row.addProperty("created_by", Store.str(b, "created_by"));
            row.addProperty("entry_approval_status", Store.str(b, "entry_approval_status"));
            bills.add(row);
        }
        o.add("bills", bills);

        JsonArray payments = new JsonArray();
        for (JsonObject tr : payments(store, contractId)) {
            JsonObject bill = Store.str(tr, "tr_type").equals(BILL_PAYMENT)
                    ? store.find("bills", "bill_id", Store.str(tr, "reference_id")) : null;
            JsonObject row = Store.pick(tr, "transaction_id", "tr_date", "tr_amount", "tr_mode", "tr_debit_acc", "tr_type",
                    "reference_id", "reference_type", "created_by", "entry_approval_status");
            row.addProperty("bill_id", bill == null ? "" : Store.str(bill, "bill_id"));
            row.addProperty("bill_no", bill == null ? "" : Store.str(bill, "bill_no"));
            payments.add(row);
        }
        o.add("payments", payments);
        return o;
    }

    /** The subcontract payments (advances and bill payments) of a contract. */
    private static List<JsonObject> payments(Store store, String contractId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tr : store.where("transactions", "contract_id", contractId)) {
            if (Store.str(tr, "tr_type").equals(ADVANCE) || Store.str(tr, "tr_type").equals(BILL_PAYMENT)) {
                rows.add(tr);
            }
        }
        return rows;
    }

    /** The sum of the payments made against a bill. */
    private static double paid(Store store, JsonObject bill) {
        double sum = 0;
        for (JsonObject tr : payments(store, Store.str(bill, "contract_id"))) {
            if (Store.str(tr, "tr_type").equals(BILL_PAYMENT) && Store.str(tr, "reference_id").equals(Store.str(bill, "bill_id"))) {
                sum += Store.num(tr, "tr_amount");
            }
        }
        return sum;
    }

    private static String contractorName(Store store, JsonObject c) {
        JsonObject row = store.find("contractors", "id", Store.str(c, "contractor"));
        return row == null ? "" : Store.str(row, "name");
    }

    /** "1200", "1200.5": whole amounts without decimals. */
    private static String amount(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** dd-MM-yyyy as the app sends it, to yyyy-MM-dd; other text ("" or a label) to "". */
    private static String isoDate(String date) {
        try {
            return LocalDate.parse(date, DateTimeFormatter.ofPattern("dd-MM-yyyy")).toString();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
