// Stand-in for Play Billing's client (obfuscated name kept): connects, but nothing is ever bought here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// A purchase flow ends cancelled and a consume finds the item not owned; only a test's own call
// to addPurchase makes a purchase.
public class b {
    private static final List<h> purchases = new ArrayList<>();
    private static final List<j> listeners = new ArrayList<>();
    private final j listener;
    private boolean ready;

    private b(j listener) {
        this.listener = listener;
    }

    // newBuilder
    public static a a(Context context) {
        return new a();
    }

    // startConnection: connects at once
    public void a(d stateListener) {
        // Here the connection is ready at once and setup reports 0 on the caller's thread, whereas
        // the Play Billing client binds to the Play Store service and calls back later.
        ready = true;
        synchronized (b.class) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        stateListener.a(0);
    }

    // isReady
    public boolean a() {
        return ready;
    }

    // launchBillingFlow: the flow ends as cancelled by the user (1)
    public int a(Activity activity, e params) {
        // No purchase screen is shown here: every flow reports cancelled with no purchases, unlike
        // the library.
        listener.a(1, null);
        return 0;
    }

    // queryPurchaseHistoryAsync
    public void a(String skuType, i historyListener) {
        List<h> found = new ArrayList<>();
        synchronized (b.class) {
            for (h purchase : purchases) {
                if (purchase.skuType.equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        historyListener.a(0, found);
    }

    // consumeAsync: item not owned (8) unless the token is one of a test's purchases
    public void a(String purchaseToken, f consumeListener) {
        boolean owned;
        synchronized (b.class) {
            owned = false;
            for (h purchase : purchases) {
                if (purchase.token.equals(purchaseToken)) {
                    owned = purchases.remove(purchase);
                    break;
                }
            }
        }
        consumeListener.a(owned ? 0 : 8, purchaseToken);
    }

    // For tests: records a purchase of sku ("inapp" or "subs") and reports it to the clients'
    // purchase listeners as a completed purchase.
    public static void addPurchase(String sku, String skuType) {
        h purchase = new h(sku, skuType);
        List<j> notified;
        synchronized (b.class) {
            purchases.add(purchase);
            notified = new ArrayList<>(listeners);
        }
        List<h> updated = new ArrayList<>();
        updated.add(purchase);
        for (j purchasesListener : notified) {
            purchasesListener.a(0, updated);
        }
    }

    // For tests: no purchases, no clients.
    public static synchronized void reset() {
        purchases.clear();
        listeners.clear();
    }

    // Builder
    public static class a {
        private j listener;

        // setListener
        public a a(j listener) {
            this.listener = listener;
            return this;
        }

        // build
        public b a() {
            return new b(listener);
        }
    }
}
