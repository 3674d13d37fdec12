/*
 * Adds a numeric outcome code to a purchase answer, keeping PurchaseDto's record and signature.
 */
package com.hrm.android.market.billing.model;

/**
 * The answer to a purchase paid from credit; data is 0 when bought, 1 when the credit is too low
 * and 2 when the user does not exist.
 */
public class CreditPurchaseInfo extends PurchaseDto {

    private int data;

    public int getData() {
        return data;
    }
}
