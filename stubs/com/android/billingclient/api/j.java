// Stand-in for Play Billing's purchases-updated listener (obfuscated name kept).
package com.android.billingclient.api;

import java.util.List;

public interface j {
    // onPurchasesUpdated
    void a(int responseCode, List<h> purchases);
}
