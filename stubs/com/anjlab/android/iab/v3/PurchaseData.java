// Stand-in for anjlab PurchaseData (library 2.x): fields of one purchase.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {
    public String orderId;
    public Date purchaseTime;
    public PurchaseState purchaseState;
}
