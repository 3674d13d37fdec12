/*
 * Three distinct tracker kinds, as plain enum constants with no fields or behaviour.
 */
package com.hrm.android.market.core;

public enum TrackerName {

    APP_TRACKER,

    GLOBAL_TRACKER,

    ECOMMERCE_TRACKER,
}
