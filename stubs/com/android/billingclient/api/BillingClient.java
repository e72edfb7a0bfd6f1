// Stand-in for Google Play Billing's BillingClient: the Play Store that sells subscriptions cannot
// be had here. It connects, and its store (STORE) offers no product and holds no purchase, so the
// user stays unpaid. Only test code may fill STORE, to try the buying path.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** What the store offers (products) and what this user owns (purchases): empty here. */
    public static class Store {
        public final List<SkuDetails> products = Collections.synchronizedList(new ArrayList<>());
        public final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());
    }

    public static final Store STORE = new Store();

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        public BillingClient build() { return new BillingClient(listener); }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (STORE.purchases) {
            for (Purchase p : STORE.purchases) if (skuType.equals(p.getType())) owned.add(p);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (STORE.products) {
            for (SkuDetails d : STORE.products)
                if (params.getSkusList().contains(d.getSku()) && params.getSkuType().equals(d.getType())) found.add(d);
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /** Buys a product that the store offers: the new purchase goes to the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails sku = params.getSkuDetails();
        if (sku == null || !STORE.products.contains(sku))
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no such product");
        Purchase bought = Purchase.of(sku, System.currentTimeMillis());
        STORE.purchases.add(bought);
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        if (listener != null) listener.onPurchasesUpdated(ok, Collections.singletonList(bought));
        return ok;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.DEVELOPER_ERROR;
        synchronized (STORE.purchases) {
            for (Purchase p : STORE.purchases)
                if (p.getPurchaseToken().equals(params.getPurchaseToken())) { p.acknowledge(); code = BillingResponseCode.OK; }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code, ""));
    }
}
