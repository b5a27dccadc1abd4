/*
 * Carries one receipt row for a client payments report. The constructor fixes its three text
 * values and no setter exists. Implementing Serializable lets instances be written with Java
 * serialization.
 */
package com.zallador.smartbuild.model;

import java.io.Serializable;

public class ClientPaymentsReportModel implements Serializable {

    private String receiptNo;
    private String amountReceived;
    private String transferredDate;

    public ClientPaymentsReportModel(String receiptNo, String amountReceived, String transferredDate) {
        this.receiptNo = receiptNo;
        this.amountReceived = amountReceived;
        this.transferredDate = transferredDate;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getAmountReceived() {
        return amountReceived;
    }

    public String getTransferredDate() {
        return transferredDate;
    }
}
