/*
 * Extends BaseDto with the purchase record and its signature, both read-only through getters.
 */
package com.hrm.android.market.billing.model;

import com.hrm.android.market.core.BaseDto;

/**
 * A purchase answer: the purchase record and the server's signature over it.
 */
public class PurchaseDto extends BaseDto {

    private PurchaseData result;
    private String sign;

    public PurchaseData getResult() {
        return result;
    }

    public String getSign() {
        return sign;
    }
}
