// Stand-in for anjlab PurchaseState (library 2.x).
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully, Canceled, Refunded, SubscriptionExpired
}
