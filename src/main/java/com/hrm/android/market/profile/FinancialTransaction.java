/*
 * Read-only record of one transaction as the server sends it. Every field stays a String, the
 * amount and date included, so callers parse or format them themselves.
 */
package com.hrm.android.market.profile;

/**
 * One payment or credit change of the user.
 */
public class FinancialTransaction {

    private String amount;
    private String date;
    /**
     * e.g. "PURCHASE_APP" or "INCREASE_CREDIT".
     */
    private String purpose;
    private String saleOrderId;
    /**
     * e.g. "PENDING" or "COMPLETED".
     */
    private String status;

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getSaleOrderId() {
        return saleOrderId;
    }

    public String getStatus() {
        return status;
    }
}
