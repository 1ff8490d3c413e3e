/*
 * Immutable value holder: all five strings are set once in the constructor and only read
 * afterwards.
 */
package com.obsavan.smartbible.model;

/**
 * One plan offered for sale; billingType is "subs" or "inapp".
 */
public class BillingProduct {
    private final String sku;
    private final String title;
    private final String price;
    private final String description;
    private final String billingType;

    /**
     * Every parameter is a String, so a call that swaps two of them still compiles. Keep the order
     * sku, title, price, description, billingType.
     */
    public BillingProduct(String sku, String title, String price, String description, String billingType) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        this.billingType = billingType;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The price stays the text it was given; nothing here parses it.
     */
    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getBillingType() {
        return billingType;
    }
}
