// Stand-in for Google Play's billing service (not rebuilt): it answers unpaid, owns nothing and gives no buy
// intent. Only a test's own call makes it sell: own() holds a purchase, sellWith() gives a buy intent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private final ArrayList<String> owned = new ArrayList<String>();
    private PendingIntent buyIntent;

    public void own(String purchaseData) {
        owned.add(purchaseData);
    }

    public void sellWith(PendingIntent buyIntent) {
        this.buyIntent = buyIntent;
    }

    public ArrayList<String> getOwned() {
        return owned;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", buyIntent == null ? RESULT_BILLING_UNAVAILABLE : RESULT_OK);
        answer.putParcelable("BUY_INTENT", buyIntent);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String purchase : owned) {
            if (purchase.contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                owned.remove(purchase);
                return RESULT_OK;
            }
        }
        return 8; // item not owned
    }
}
