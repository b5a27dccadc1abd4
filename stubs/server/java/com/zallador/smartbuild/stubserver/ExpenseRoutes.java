// Backend stand-in (stubs/server): the app's own backend cannot be had; this serves its API for tests and the start.
package com.zallador.smartbuild.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Expense bills and client payments. Expense bills are "bills" rows of bill_type "expense"
 * (expense_type work, office or marketing; work_id "" for office ones), paid by "transactions" of
 * tr_type expense_bill_transaction referencing the bill; a bill's paid amount is the sum of those,
 * its balance what is left. Client payments are "transactions" of tr_type
 * client_payment_transaction referencing the project. Dates are kept as the app sends them
 * (dd-MM-yyyy). Writes reach here through BillRoutes and TransactionRoutes.
 */
public class ExpenseRoutes implements Routes {
    static final String EXPENSE_PAYMENT = "expense_bill_transaction";
    static final String CLIENT_PAYMENT = "client_payment_transaction";

    @Override
    public void register(StubServer s) {
        // The work screen lists the project's work bills; the office screen the bills without a
        // project that its sheet adds (office and marketing).
        s.route("GET", "bills/select_bills/expense/{expense_type}", req -> {
            boolean work = req.str("expense_type").equals("work");
            JsonArray data = new JsonArray();
            for (JsonObject bill : req.store().where("bills", "bill_type", "expense")) {
                if (Store.str(bill, "work_id").equals(req.str("work_id"))
                        && Store.str(bill, "expense_type").equals("work") == work) {
                    data.add(billRow(req.store(), bill));
                }
            }
            return Reply.data(data);
        });

        s.route("GET", "accounts/transaction_select/client_payment", req -> {
            JsonArray data = new JsonArray();
            double total = 0;
            for (JsonObject tr : req.store().where("transactions", "tr_type", CLIENT_PAYMENT)) {
                if (!Store.str(tr, "reference_id").equals(req.str("work_id"))) {
                    continue;
                }
                total += Store.num(tr, "tr_amount");
                JsonObject project = req.store().find("projects", "work_id", Store.str(tr, "reference_id"));
                JsonObject account = req.store().find("account_heads", "head_id", Store.str(tr, "tr_credit_acc"));
                JsonObject row = Store.pick(tr, "transaction_id", "tr_date");
                row.addProperty("client_name", Store.str(tr, "received_from"));
                row.addProperty("work_id", Store.str(tr, "reference_id"));
                row.addProperty("work_name", project == null ? "" : Store.str(project, "work_name"));
                row.addProperty("tr_amount", Store.str(tr, "tr_amount"));
                row.addProperty("tr_credit_acc", Store.str(tr, "tr_credit_acc"));
                row.addProperty("credit_account", account == null ? "" : Store.str(account, "head_name"));
                row.addProperty("tr_reference_no", Store.str(tr, "tr_reference_no"));
                row.addProperty("tr_remarks", Store.str(tr, "tr_remarks"));
                row.addProperty("created_user", alias(req.store(), Store.str(tr, "created_by")));
                row.addProperty("entry_approval_status", Store.str(tr, "entry_approval_status"));
                data.add(row);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", true);
            // The app reads the total as a whole number.
            o.addProperty("total_amount", Math.round(total));
            o.add("data", data);
            return Reply.ok(o);
        });
    }

    /** bills/create_bill for bill_type "expense": the bill, and its first payment when one is sent. */
    static Reply createBill(Req req) {
        String error = checkBill(req);
        if (error == null && req.num("paid_amount") > req.num("payable_amount")) {
            error = "Paid amount is greater than the payable amount";
        }
        if (error == null && req.num("paid_amount") > 0 && date(req.str("paid_date")) == null) {
            error = "Enter paid date";
        }
        if (error != null) {
            return Reply.error(error);
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("bill_type", "expense");
        req.fields(bill, "expense_type", "work_id");
        bill.addProperty("bill_attachment", "");
        bill.addProperty("created_by", req.str("user_id"));
        bill.addProperty("created_date", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        bill.addProperty("entry_approval_status", "1");
        setBill(req, bill);
        req.store().insert("bills", "bill_id", bill);
        if (req.num("paid_amount") > 0) {
            addPayment(req, bill, "");
        }
        return Reply.created("Expense added");
    }

    /** bills/update_bill: the payable amount may not fall below what was already paid. */
    static Reply updateBill(Req req, JsonObject bill) {
        String error = checkBill(req);
        if (error == null && req.num("payable_amount") < paid(req.store(), bill)) {
            error = "Payable amount is less than the amount paid";
        }
        if (error != null) {
            return Reply.error(error);
        }
        setBill(req, bill);
        return Reply.created("Expense updated");
    }

    /** bills/delete_bill: the bill goes with its payments. */
    static Reply deleteBill(Req req, JsonObject bill) {
        for (JsonObject tr : payments(req.store(), bill)) {
            req.store().remove("transactions", "transaction_id", Store.str(tr, "transaction_id"));
        }
        req.store().remove("bills", "bill_id", Store.str(bill, "bill_id"));
        return Reply.created("Expense deleted");
    }

    /** accounts/transaction_create of a bill payment: within the bill's balance. */
    static Reply createPayment(Req req) {
        JsonObject bill = req.store().find("bills", "bill_id", req.str("reference_id"));
        if (bill == null || !Store.str(bill, "bill_type").equals("expense")) {
            return Reply.error("Bill not found");
        }
        String error = req.num("paid_amount") <= 0 ? "Enter amount greater than zero"
                : req.num("paid_amount") > Store.num(bill, "payable_amount") - paid(req.store(), bill) ? "Amount is greater than the bill balance"
                : date(req.str("paid_date")) == null ? "Enter paid date" : null;
        if (error != null) {
            return Reply.error(error);
        }
        addPayment(req, bill, req.str("remarks"));
        return Reply.created("Payment added");
    }

    /** accounts/transaction_create of a payment received from the client for a project. */
    static Reply createClientPayment(Req req) {
        if (req.store().find("projects", "work_id", req.str("reference_id")) == null) {
            return Reply.error("Project not found");
        }
        JsonObject tr = new JsonObject();
        tr.addProperty("tr_type", CLIENT_PAYMENT);
        tr.addProperty("reference_type", "project");
        tr.addProperty("reference_id", req.str("reference_id"));
        tr.addProperty("created_by", req.str("user_id"));
        tr.addProperty("entry_approval_status", "1");
        Reply error = setClientPayment(req, tr);
        if (error != null) {
            return error;
        }
        req.store().insert("transactions", "transaction_id", tr);
        return Reply.created("Payment added");
    }

    /** accounts/transaction_update of a client payment. */
    static Reply updateClientPayment(Req req, JsonObject tr) {
        Reply error = setClientPayment(req, tr);
        return error != null ? error : Reply.created("Payment updated");
    }

    private static Reply setClientPayment(Req req, JsonObject tr) {
        String error = req.num("received_amount") <= 0 ? "Enter amount greater than zero"
                : date(req.str("received_date")) == null ? "Enter received date"
                : req.store().find("account_heads", "head_id", req.str("credit_acc")) == null ? "Select credit account" : null;
        if (error != null) {
            return Reply.error(error);
        }
        tr.addProperty("received_from", req.str("received_from"));
        tr.addProperty("tr_amount", amount(req.num("received_amount")));
        tr.addProperty("tr_date", req.str("received_date"));
        tr.addProperty("tr_reference_no", req.str("receipt_no"));
        tr.addProperty("tr_credit_acc", req.str("credit_acc"));
        tr.addProperty("tr_remarks", req.str("remarks"));
        return null;
    }

    /** What create and update both require of a bill; null when all is well. */
    private static String checkBill(Req req) {
        if (req.str("expense_type").equals("work") && req.store().find("projects", "work_id", req.str("work_id")) == null) {
            return "Project not found";
        }
        if (req.store().find("expense_heads", "head_id", req.str("expense_head")) == null) {
            return "Select an expense head";
        }
        if (date(req.str("bill_date")) == null) {
            return "Enter bill date";
        }
        return req.num("payable_amount") <= 0 ? "Enter payable amount greater than zero" : null;
    }

    private static void setBill(Req req, JsonObject bill) {
        if (!req.str("expense_type").isEmpty()) {
            bill.addProperty("expense_type", req.str("expense_type"));
        }
        req.fields(bill, "expense_head", "bill_no", "bill_date");
        bill.addProperty("payable_amount", amount(req.num("payable_amount")));
        bill.addProperty("consignee", req.str("consignee"));
        bill.addProperty("remarks", req.str("bill_remarks"));
        String image = req.server.saveUpload(req.str("image"), "jpg");
        if (!image.isEmpty()) {
            bill.addProperty("bill_attachment", image);
        }
    }

    /** Stores a payment of the bill: the sent amount, date, account and mode, made by the sender. */
    private static void addPayment(Req req, JsonObject bill, String remarks) {
        JsonObject tr = new JsonObject();
        tr.addProperty("tr_type", EXPENSE_PAYMENT);
        tr.addProperty("reference_type", "expense_bill");
        tr.addProperty("reference_id", Store.str(bill, "bill_id"));
        tr.addProperty("tr_remarks", remarks);
        tr.addProperty("tr_amount", amount(req.num("paid_amount")));
        tr.addProperty("tr_date", req.str("paid_date"));
        tr.addProperty("tr_debit_acc", req.str("debit_acc"));
        tr.addProperty("tr_mode", req.str("payment_mode"));
        tr.addProperty("created_by", req.str("user_id"));
        tr.addProperty("entry_approval_status", "1");
        req.store().insert("transactions", "transaction_id", tr);
    }

    /** An ExpenseListResponse row: the bill with its paid total, balance and payment status. */
    private static JsonObject billRow(Store store, JsonObject bill) {
        double payable = Store.num(bill, "payable_amount");
        double paid = paid(store, bill);
        JsonObject head = store.find("expense_heads", "head_id", Store.str(bill, "expense_head"));
        JsonObject project = store.find("projects", "work_id", Store.str(bill, "work_id"));
        JsonObject o = Store.pick(bill, "bill_id", "bill_date", "expense_type", "bill_no", "consignee", "remarks",
                "created_date", "work_id", "bill_attachment", "entry_approval_status");
        o.addProperty("expense_head_id", Store.str(bill, "expense_head"));
        o.addProperty("expense_head_name", head == null ? "" : Store.str(head, "head_name"));
        o.addProperty("work_name", project == null ? "" : Store.str(project, "work_name"));
        o.addProperty("created_by", alias(store, Store.str(bill, "created_by")));
        o.addProperty("payable_amount", amount(payable));
        o.addProperty("total_paid", amount(paid));
        o.addProperty("balance_amount", amount(payable - paid));
        int flag = paid <= 0 ? 0 : paid < payable ? 1 : 2;
        o.addProperty("payment_status", new String[]{"Unpaid", "Partially paid", "Paid"}[flag]);
        o.addProperty("payment_status_flag", String.valueOf(flag));
        return o;
    }

    private static List<JsonObject> payments(Store store, JsonObject bill) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tr : store.where("transactions", "reference_id", Store.str(bill, "bill_id"))) {
            if (Store.str(tr, "tr_type").equals(EXPENSE_PAYMENT)) {
                rows.add(tr);
            }
        }
        return rows;
    }

    private static double paid(Store store, JsonObject bill) {
        double sum = 0;
        for (JsonObject tr : payments(store, bill)) {
            sum += Store.num(tr, "tr_amount");
        }
        return sum;
    }

    private static String alias(Store store, String userId) {
        JsonObject user = store.find("users", "user_id", userId);
        return user == null ? "" : Store.str(user, "user_alias");
    }

    private static String amount(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** A dd-MM-yyyy date as the app sends it; null for anything else ("" or a label). */
    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
