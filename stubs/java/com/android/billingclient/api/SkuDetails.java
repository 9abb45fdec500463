/*
 * Stand-in for Google Play Billing (a billing service, not rebuilt here). See README,
 * "Stand-ins".
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
