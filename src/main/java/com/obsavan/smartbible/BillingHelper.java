/*
 * Connects a billing client on behalf of an activity that must also be an AdManagement, because
 * every result is passed to it through a cast. The constructor registers a listener, and on code 0
 * it queries the "inapp" and "subs" items. Those results, and the purchase updates that arrive
 * through the a(int, List<h>) override, go through rememberTokens and then to the activity.
 * buyProduct and consumePurchase are the public entry points. purchaseTokens is the state shared
 * between the callbacks, which fill it, and consumePurchase, which reads it. Nonzero codes become
 * toasts through showBillingError.
 */
package com.obsavan.smartbible;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.b;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper implements j{
    private final b billingClient;

    private final Activity activity;
    private static final String logTag = "a";
    /**
     * Set true only after the constructor's listener sees code 0 and both item queries have been
     * sent; this class never sets it back to false.
     */
    public boolean connected = false;
    // Purchase token of each owned product, by SKU: a consume names the purchase by its token.
    private final Map<String, String> purchaseTokens = new HashMap<>();

    public BillingHelper(Activity context) {
        activity = context;
        // This object is passed in as the j implementation; its a(int, List<h>) override below
        // handles the results.
        billingClient = b.a(this.activity).a(this).a();
        billingClient.a(new d() {
            @Override
            public void a(int responseCode) {
                // Only code 0 starts the queries; their results arrive later through
                // onSkuDetailsLoaded.
                if (responseCode == 0) {
                    querySkuDetails("inapp");
                    querySkuDetails("subs");
                    connected = true;
                } else {
                    // Try to reconnect
                    runWhenConnected(null);
                    // runWhenConnected(null) registers its own listener, so a retry that succeeds
                    // runs nothing: the queries are not repeated and connected stays false.
                    Log.e(logTag, "onBillingSetupFinished() error code: " + responseCode);
                }
            }

            @Override
            public void a() {
                // Try to reconnect
                runWhenConnected(null);
                Toast.makeText(context, "Service Disconnected", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void runWhenConnected(Runnable onConnected) {
        // When billingClient.a() returns true the action runs at once; otherwise a new listener
        // runs it only on code 0, and shows the matching toast for any other code.
        if (billingClient.a()) {
            if (onConnected != null) {
                onConnected.run();
            }
        } else {
            // Disconnected: retry launching the flow after reconnection.
            billingClient.a(new d() {
                @Override
                public void a() {
                    // -1 selects the "Service Disconnected" toast in showBillingError.
                    showBillingError(-1);
                }

                @Override
                public void a(int responseCode) {
                    if (responseCode == 0) {
                        if (onConnected != null) {
                            onConnected.run();
                        }
                    } else {
                        showBillingError(responseCode);
                    }
                }
            });
        }
    }


    private void launchPurchaseFlow(final String skuId, final String billingType) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Built from the caller's values, e.g. buyProduct("x", "subs") gives skuId "x" and
                // billingType "subs".
                e
                        purchaseParams = e.h().b(skuId).a(billingType).a();
                billingClient.a(activity, purchaseParams);
            }
        });
    }

    public void buyProduct(String productId, String billingType){
        launchPurchaseFlow(productId,billingType);
    }

    @Override
    public void a(int responseCode, List<h> purchases) {
        // Nonzero codes are dropped here without a toast, e.g. code 1 shows nothing.
        if (responseCode == 0) {
            // Tokens are stored before the activity is told, so its handlers can already call
            // consumePurchase for these items.
            rememberTokens(purchases);
            ((AdManagement)activity).onPurchasesUpdated(purchases);
            for (h purchase : purchases) {
                    ((AdManagement)activity).onPurchaseComplete(purchase.a());
            }
        }
    }


    private void querySkuDetails(String billingType) {
        // billingType is "inapp" or "subs", as passed by the constructor.
        billingClient.a(billingType, (i) (responseCode, skiDetailsList) -> onSkuDetailsLoaded(responseCode, skiDetailsList));
    }

    private void onSkuDetailsLoaded(
            int responseCode, List skiDetailsList) {


        // Code 0 with a null list does nothing; any nonzero code shows a toast.
        if (responseCode == 0 && skiDetailsList != null) {
            rememberTokens(skiDetailsList);
            ((AdManagement)activity).onPurchasesUpdated(skiDetailsList);

        } else if(responseCode != 0) {
            showBillingError(responseCode);
        }
    }

    private void rememberTokens(List<h> purchases) {
        for (h purchase : purchases) {
            // A repeated key overwrites the older entry, so the map keeps the latest token per
            // product.
            purchaseTokens.put(purchase.a(), purchase.b());
        }
    }

    private void showBillingError(int billingResponse) {
        // Codes with no case, such as 6, show nothing. Every caller in this class passes only
        // nonzero codes, so the "OK" case is not reached from here.
        switch (billingResponse) {
            case -2:
                Toast.makeText(activity, "Feature Not Supported", Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(activity, "Service Disconnected", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(activity, "OK", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity, "User Cancelled", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity, "Service Not Available", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(activity, "Billing Unavailable", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(activity, "Item not Available", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(activity, "Error processing", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(activity, "Item already Purchased", Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(activity, "Item not Owned", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void consumePurchase(String productId){
        try{
            // An unknown productId makes the map lookup yield null. Any exception thrown while
            // starting the call is shown as a toast.
            if(!productId.equals(""))
                billingClient.a(purchaseTokens.get(productId), (f) (responseCode, purchaseToken) -> handlePurchaseResult(productId, responseCode, purchaseToken));
        }catch (Exception e){
            Toast.makeText(activity,e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void handlePurchaseResult(String productId, int responseCode, String purchaseToken){
        // Code 0 hands the product to the activity's consumePurchase; any other code shows a
        // toast, e.g. 8 shows "Item not Owned".
        if (responseCode == 0) {
            ((AdManagement)activity).consumePurchase(productId);
        } else {
            // Items already consumed or failing for another reason
            showBillingError(responseCode);
        }
    }
}
