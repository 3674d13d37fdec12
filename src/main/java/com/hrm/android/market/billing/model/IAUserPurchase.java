/*
 * Read-only record of one bought item, read through getters; dates are kept as the text received,
 * not parsed.
 */
package com.hrm.android.market.billing.model;

/**
 * One in-app product or subscription the user bought.
 */
public class IAUserPurchase {

    /**
     * skuId names the item within the app given by packageId.
     */
    private String skuId;
    private String packageId;
    private String title;
    /**
     * e.g. "MONTHLY_SUBS".
     */
    private String type;
    /**
     * e.g. "ACTIVE" or "INACTIVE".
     */
    private String state;
    private String startDate;
    private String expirationDate;
    /**
     * Whether the purchase renews by itself; it is read alongside state and expirationDate.
     */
    private boolean autoRenewing;

    public String getSkuId() {
        return skuId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
