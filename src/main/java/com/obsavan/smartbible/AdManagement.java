/*
 * Shows the upgrade screen and tracks which products the user owns. Three plan cards open a dialog
 * of payment options, but only once the billing helper reports it is connected. Owned product ids
 * live in one list. onCreate loads that list from AppPreferences as a bracketed string,
 * onPurchasesUpdated and onPurchaseComplete add to it, and it is pushed to the open dialog's
 * adapter. A completed purchase also stores a paid status and key on the device and, for a
 * signed-in Firebase user, under that user's profile.
 */
package com.obsavan.smartbible;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.h;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obsavan.smartbible.adapters.PaymentAdapter;
import com.obsavan.smartbible.model.BillingOwner;
import com.obsavan.smartbible.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdManagement extends AppCompatActivity implements BillingOwner {
    private BillingHelper billingManager;
    private AppPreferences purchaseStore;
    /**
     * Owned product ids, handed to every plan dialog's adapter. saveProducts stores the list in
     * its List.toString() form, such as "[p1]", and loadPurchases reads that form back.
     */
    private List<String> purchasedProducts = new ArrayList<>();
    /**
     * Null until a plan dialog has been shown. After that it holds the newest dialog's adapter, so
     * onPurchasesUpdated can push new ids into the visible list.
     */
    private PaymentAdapter planAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_management);
        Toolbar toolbar = findViewById(R.id.tlbadman);
        if (toolbar != null) {
            toolbar.setTitle("Manage Upgrades");
            setSupportActionBar(toolbar);
            if (getSupportActionBar()!=null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                toolbar.setNavigationOnClickListener(this::onBackClick);
            }
        }
        purchaseStore =new AppPreferences(this);
        billingManager =new BillingHelper(this);
        CardView cardone=findViewById(R.id.crd1);
        CardView cardtwo=findViewById(R.id.crd2);
        CardView cardthree=findViewById(R.id.crd3);
        TextView websiteLink=findViewById(R.id.buyweb);
        TextView txtpay=findViewById(R.id.txt_current);
        cardone.setOnClickListener(this::onPlanOneClick);
        cardtwo.setOnClickListener(this::onPlanTwoClick);
        cardthree.setOnClickListener(this::onPlanThreeClick);
        websiteLink.setOnClickListener(this::openWebsite);
        loadPurchases();
        // The premium text shows only for the exact stored status "Paid", which onPurchaseComplete
        // writes; any other value shows the free text.
        if(new AppPreferences(this).getStatus().equals("Paid")){
            txtpay.setText(R.string.prem_vs);
        }else{
            txtpay.setText(R.string.free_vs);
        }

    }

    private void loadPurchases() {
        String skus=purchaseStore.getPaidSkus();
        try {
            // A stored "[]" means nothing is owned. Otherwise the brackets are stripped, so "[p1]"
            // gives the single id "p1". A null or one-character value throws, and the catch leaves
            // the list empty.
            if (!skus.equals("[]")){
                List<String> skusList= Arrays.asList(skus.substring(1,skus.length()-1).split(","));
                purchasedProducts.addAll(skusList);
            }
        }catch (Exception ex){
            // a missing or malformed stored list is ignored
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onPlanOneClick(View view) {
        //check if billingManager is connected
        if(billingManager.connected){
            showPlanDialog(1);
        }else{
            Toast.makeText(this,"Preparing, Please Wait..",Toast.LENGTH_SHORT).show();
        }

    }

    private void onPlanTwoClick(View view) {
        //check if billingManager is connected
        if(billingManager.connected){
            showPlanDialog(2);
        }else{
            Toast.makeText(this,"Preparing, Please Wait..",Toast.LENGTH_SHORT).show();
        }

    }

    private void onPlanThreeClick(View view) {
        //check if billingManager is connected
        if(billingManager.connected){
            showPlanDialog(3);
        }else{
            Toast.makeText(this,"Preparing, Please Wait..",Toast.LENGTH_SHORT).show();
        }


    }

    private void showPlanDialog(int plan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Available Plans");
        View dialogView=getLayoutInflater().inflate(R.layout.custom_list,null);
        LinearLayoutManager layout =new LinearLayoutManager(this);
        RecyclerView planList = dialogView.findViewById(R.id.mylist);
        // A new adapter is made for each dialog and kept in planAdapter. It gets the plan number
        // (1 to 3) and the live purchasedProducts list, and this activity is passed to it twice.
        planAdapter=new PaymentAdapter(this,plan,purchasedProducts,this);
        planList.setLayoutManager(layout);
        planList.setAdapter(planAdapter);
        // The dialog can't be cancelled by tapping outside, so it closes only through OK or
        // Cancel, and both of those just dismiss it.
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }
    private void saveProducts(){
        purchaseStore.setPaidSkus(purchasedProducts.toString());
    }
    public void consumePurchase(String sku){
        // Despite its name, this passes sku with the type "inapp" to BillingHelper.buyProduct;
        // nothing is consumed here.
        billingManager.buyProduct(sku,"inapp");
    }
    public void onPurchasesUpdated(List<h> purchases) {
        // With no purchases reported, the current list is only written back. Otherwise each
        // purchase's a() value is added if it is longer than 6 characters and its trimmed form
        // isn't already present; for example, "abc" is skipped.
        if (purchases == null || purchases.size()<1){
            saveProducts();
        }else{
            //Look At the Purchases for Purchases Made
            for (h purch: purchases){
                if(!purchasedProducts.contains(purch.a().trim())
                        && purch.a().length()>6){
                    purchasedProducts.add(purch.a());
                }

            }
            purchaseStore.setPaidSkus(purchasedProducts.toString());
            if (planAdapter!=null){
                planAdapter.setPurchasedSkus(purchasedProducts);
            }
            saveProducts();
        }
    }

    public void onPurchaseComplete(String sku) {
        // Marks the user as paid on the device and, through recordPurchase, in Firebase. The sku
        // is then added once and the list saved.
        purchaseStore.setStatus("Paid");
        purchaseStore.setKey("IN-APP-BILL18");
        recordPurchase();
        if(!purchasedProducts.contains(sku)){
            purchasedProducts.add(sku);
        }
        saveProducts();

    }

    private void recordPurchase(){
        FirebaseAuth auth=FirebaseAuth.getInstance();
        FirebaseUser usr =null;
        // The status and key are written under NewStructure/<uid>/Profile only for a signed-in
        // user; when signed out, the purchase is recorded only on the device.
        if(auth.getCurrentUser()!=null){
            usr=auth.getCurrentUser();
            DatabaseReference ref=FirebaseDatabase.getInstance().getReference("NewStructure").child(usr.getUid()).child("Profile");
            ref.child("status").setValue((Object) "Paid");
            ref.child("key").setValue((Object) "IN-APP-BILL18");
        }
    }

    private void openWebsite(View view){
        Intent paymentPage=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/p/pay-now.html"));
        startActivity(paymentPage);
    }

    /**
     * Exposes the helper created in onCreate through BillingOwner; it is null if called before
     * onCreate.
     */
    @Override
    public BillingHelper getBillingManager() {
        return billingManager;
    }
}
