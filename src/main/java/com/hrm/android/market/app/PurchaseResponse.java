/*
 * The read-only result of starting a payment; both fields come from the response and have no
 * setters.
 */
package com.hrm.android.market.app;

/**
 * The bank page a payment continues on and the reference of the payment there.
 */
public class PurchaseResponse {

    private String redirectUrl;
    private String refId;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getRefId() {
        return refId;
    }
}
