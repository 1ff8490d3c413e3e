// Stand-in for Play Billing's purchase history listener (obfuscated name kept).
package com.android.billingclient.api;

import java.util.List;

public interface i {
    // onPurchaseHistoryResponse
    void a(int responseCode, List<h> purchases);
}
