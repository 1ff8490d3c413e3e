// Stand-in for Play Billing's purchase (obfuscated name kept).
package com.android.billingclient.api;

public class h {
    private final String sku;
    final String skuType;
    final String token;

    h(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
        // Token made locally; Play issues real ones.
        this.token = "token-" + sku + "-" + System.nanoTime();
    }

    // getSku
    public String a() {
        return sku;
    }

    // getPurchaseToken
    public String b() {
        return token;
    }
}
