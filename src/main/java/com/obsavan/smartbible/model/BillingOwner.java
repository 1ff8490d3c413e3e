/*
 * Gives an adapter that holds only this interface access to the owner's BillingHelper.
 */
package com.obsavan.smartbible.model;

import com.obsavan.smartbible.BillingHelper;

/**
 * A screen that hosts a BillingHelper, so adapters can start purchases through it.
 */
public interface BillingOwner {
    BillingHelper getBillingManager();
}
