/*
 * Models one subcontract as returned by the server: its header details, the bills raised against
 * it and the payments made, all filled by Gson from the matching JSON keys. Money and dates arrive
 * as strings, so any arithmetic or sorting needs the caller to parse them first. Bill and Payment
 * are inner classes whose objects live inside the bills and payments lists. They share the
 * bill_id, bill_no, created_by and entry_approval_status keys, which lets a payment be set beside
 * the bill it names.
 */
package com.zallador.smartbuild.retrofitResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets a whole contract, with its bills and payments, be written as one object graph.
 * Bill and Payment are non-static inner classes, so each also carries a hidden reference to its
 * enclosing SubContractResponse, which is written along with it; that is why the outer class being
 * Serializable matters as well.
 */
public class SubContractResponse implements Serializable {

    /**
     * contractId and the other header strings are copied from the JSON as text, and an absent key
     * leaves the field null.
     */
    @SerializedName("contract_id")
    @Expose
    private String contractId;
    @SerializedName("sub_work_name")
    @Expose
    String subWorkName;

    @SerializedName("contractor")
    @Expose
    String contractor;

    @SerializedName("description")
    @Expose
    String description;

    /**
     * total_budget is kept as a String, not a number. For example, "150000.00" must go through a
     * parse such as Double.parseDouble before it can be summed, and an empty or null value fails
     * that parse.
     */
    @SerializedName("total_budget")
    @Expose
    String totalBudget;

    @SerializedName("contract_type")
    @Expose
    String contractType;

    /**
     * The key "work_type_names" fills workTypes as a list, whereas the spinner list's Datum carries
     * a single "work_type" string.
     */
    @SerializedName("work_type_names")
    @Expose
    List<String> workTypes;

    /**
     * Null when the server omits bills, while an empty JSON array gives an empty list, so both
     * cases must be handled before iterating.
     */
    @SerializedName("bills")
    @Expose
    List<Bill> bills;

    /**
     * The same null-versus-empty rule as for bills applies to payments.
     */
    @SerializedName("payments")
    @Expose
    List<Payment> payments;

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getSubWorkName() {
        return subWorkName;
    }

    public void setSubWorkName(String subWorkName) {
        this.subWorkName = subWorkName;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTotalBudget() {
        return totalBudget;
    }

    public void setTotalBudget(String totalBudget) {
        this.totalBudget = totalBudget;
    }

    public String getContractType() {
        return contractType;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public List<String> getWorkTypes() {
        return workTypes;
    }

    public void setWorkTypes(List<String> workTypes) {
        this.workTypes = workTypes;
    }

    public List<Bill> getBills() {
        return bills;
    }

    public void setBills(List<Bill> bills) {
        this.bills = bills;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    /**
     * One bill under the contract. Balance, total paid, payable amount and tax percent all come
     * from the server as strings; the class only stores them and derives none of them from the
     * others.
     */
    public class Bill implements Serializable{

        @SerializedName("bill_id")
        @Expose
        String billId;

        @SerializedName("bill_no")
        @Expose
        String billNo;

        @SerializedName("bill_date")
        @Expose
        String billDate;

        @SerializedName("bill_balance_amount")
        @Expose
        String billBalance;

        @SerializedName("bill_total_paid")
        @Expose
        String totalPaid;

        @SerializedName("bill_payable_amount")
        @Expose
        String billPayable;

        /**
         * paymentStatus is a free string from bill_payment_status, and no set of allowed values is
         * enforced here.
         */
        @SerializedName("bill_payment_status")
        @Expose
        String paymentStatus;

        @SerializedName("bill_tax_percent")
        @Expose
        String tax;

        /**
         * created_by and entry_approval_status appear on both Bill and Payment under the same
         * keys, so a list of either can be filtered by creator or approval state in the same way.
         */
        @SerializedName("created_by")
        @Expose
        String createdUserId;

        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getBillId() {
            return billId;
        }

        public void setBillId(String billId) {
            this.billId = billId;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getBillDate() {
            return billDate;
        }

        public void setBillDate(String billDate) {
            this.billDate = billDate;
        }

        public String getBillBalance() {
            return billBalance;
        }

        public void setBillBalance(String billBalance) {
            this.billBalance = billBalance;
        }

        public String getTotalPaid() {
            return totalPaid;
        }

        public void setTotalPaid(String totalPaid) {
            this.totalPaid = totalPaid;
        }

        public String getBillPayable() {
            return billPayable;
        }

        public void setBillPayable(String billPayable) {
            this.billPayable = billPayable;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public void setPaymentStatus(String paymentStatus) {
            this.paymentStatus = paymentStatus;
        }

        public String getTax() {
            return tax;
        }

        public void setTax(String tax) {
            this.tax = tax;
        }

        public String getCreatedUserId() {
            return createdUserId;
        }

        public void setCreatedUserId(String createdUserId) {
            this.createdUserId = createdUserId;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

        public void setEntryApprovalStatus(String entryApprovalStatus) {
            this.entryApprovalStatus = entryApprovalStatus;
        }
    }


    /**
     * One money movement against the contract. Its bill_id and bill_no keys are the same as
     * Bill's, so a payment can be paired with the bill it names by comparing those strings with
     * equals, never with ==.
     */
    public class Payment implements Serializable{

        @SerializedName("transaction_id")
        @Expose
        String paymentId;

        /**
         * Keys with the tr_ prefix are stored under plainer field names: tr_date in paymentDate,
         * tr_amount in amount and tr_debit_acc in debitAc. The amount stays a String.
         */
        @SerializedName("tr_date")
        @Expose
        String paymentDate;

        @SerializedName("tr_amount")
        @Expose
        String amount;

        @SerializedName("tr_mode")
        @Expose
        String trMode;

        @SerializedName("bill_no")
        @Expose
        String billNo;

        @SerializedName("tr_debit_acc")
        @Expose
        String debitAc;

        @SerializedName("tr_type")
        @Expose
        String trType;

        /**
         * reference_id and reference_type are kept as opaque strings, and this class does not
         * interpret them.
         */
        @SerializedName("reference_id")
        @Expose
        String refId;

        @SerializedName("reference_type")
        @Expose
        String refType;

        @SerializedName("bill_id")
        @Expose
        String billId;

        @SerializedName("created_by")
        @Expose
        String createdUserId;

        @SerializedName("entry_approval_status")
        @Expose
        private String entryApprovalStatus;

        public String getPaymentId() {
            return paymentId;
        }

        public void setPaymentId(String paymentId) {
            this.paymentId = paymentId;
        }

        public String getPaymentDate() {
            return paymentDate;
        }

        public void setPaymentDate(String paymentDate) {
            this.paymentDate = paymentDate;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTrMode() {
            return trMode;
        }

        public void setTrMode(String trMode) {
            this.trMode = trMode;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public String getDebitAc() {
            return debitAc;
        }

        public void setDebitAc(String debitAc) {
            this.debitAc = debitAc;
        }

        public String getTrType() {
            return trType;
        }

        public void setTrType(String trType) {
            this.trType = trType;
        }

        public String getRefId() {
            return refId;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public String getRefType() {
            return refType;
        }

        public void setRefType(String refType) {
            this.refType = refType;
        }

        public String getBillId() {
            return billId;
        }

        public void setBillId(String billId) {
            this.billId = billId;
        }

        public String getCreatedUserId() {
            return createdUserId;
        }

        public void setCreatedUserId(String createdUserId) {
            this.createdUserId = createdUserId;
        }

        public String getEntryApprovalStatus() {
            return entryApprovalStatus;
        }

        public void setEntryApprovalStatus(String entryApprovalStatus) {
            this.entryApprovalStatus = entryApprovalStatus;
        }
    }
}
