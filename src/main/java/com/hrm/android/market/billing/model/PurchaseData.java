/*
 * Declares the fields only, without getters or setters, so whatever fills or reads it must reach
 * the private fields directly.
 */
package com.hrm.android.market.billing.model;

/**
 * The signed purchase record handed back to the app that asked for the purchase, in the fields of
 * the in-app billing purchase data.
 */
public class PurchaseData {

    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private boolean autoRenewing;
}
