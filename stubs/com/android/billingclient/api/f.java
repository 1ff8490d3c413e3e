// Stand-in for Play Billing's consume listener (obfuscated name kept).
package com.android.billingclient.api;

public interface f {
    // onConsumeResponse
    void a(int responseCode, String purchaseToken);
}
