// Stand-in for Play Billing's connection state listener (obfuscated name kept).
package com.android.billingclient.api;

public interface d {
    // onBillingSetupFinished
    void a(int responseCode);

    // onBillingServiceDisconnected
    void a();
}
