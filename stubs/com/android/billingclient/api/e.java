// Stand-in for Play Billing's purchase flow parameters (obfuscated name kept).
package com.android.billingclient.api;

public class e {
    private e() {
    }

    // newBuilder
    public static a h() {
        return new a();
    }

    // Builder
    public static class a {
        // setSku
        public a b(String sku) {
            // The sku is dropped; Play Billing's builder keeps it.
            return this;
        }

        // setType
        public a a(String skuType) {
            return this;
        }

        // build
        public e a() {
            return new e();
        }
    }
}
