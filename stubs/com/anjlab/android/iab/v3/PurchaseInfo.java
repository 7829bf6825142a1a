// Stand-in for anjlab PurchaseInfo (library 2.x): the purchase JSON, its signature and the parsed PurchaseData.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = parse(responseData);
    }

    private static PurchaseData parse(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
            // Sets only orderId, purchaseTime and purchaseState, while the library also reads
            // product id, purchase token and more.
            PurchaseData data = new PurchaseData();
            data.orderId = json.optString("orderId");
            data.purchaseTime = new Date(json.optLong("purchaseTime", 0));
            data.purchaseState = PurchaseState.values()[json.optInt("purchaseState", 1)];
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}
