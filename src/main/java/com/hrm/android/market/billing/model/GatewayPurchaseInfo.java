package com.hrm.android.market.billing.model;

/**
 * The answer to a purchase paid through SMS charging; success says whether the step went through.
 */
public class GatewayPurchaseInfo extends PurchaseDto {
}
