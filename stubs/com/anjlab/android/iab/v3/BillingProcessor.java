// Stand-in for the app store's billing client: the store's billing service does not exist here.
// It holds only the members that MainActivity calls. The store answers unpaid: a product is owned
// only after a test's own call to setPaid, which no path of the app makes.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    /** The store's answer to a purchase that is not paid: the user left the payment. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Set<String> paidProducts = new HashSet<>();

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        /** Purchase history restored. */
        void e();

        void onBillingError(int errorCode, Throwable error);

        /** Billing initialized. */
        void f();
    }

    private final IBillingHandler handler;
    private boolean connected;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    /** Marks a product paid at the store, or not. Only tests call it. */
    public static void setPaid(String productId, boolean paid) {
        if (paid) {
            paidProducts.add(productId);
        } else {
            paidProducts.remove(productId);
        }
    }

    /** Connects to the store and reports billing initialized. */
    public void c() {
        connected = true;
        handler.f();
    }

    public boolean isOneTimePurchaseSupported() {
        return connected;
    }

    /** Whether the store is connected and ready. */
    public boolean e() {
        return connected;
    }

    /** Whether the product is owned. */
    public boolean a(String productId) {
        return paidProducts.contains(productId);
    }

    /** Purchases the product: it is owned only when paid, else the handler hears of the error. */
    public boolean a(Activity activity, String productId) {
        if (!connected || !a(productId)) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            return false;
        }
        handler.onProductPurchased(productId, new TransactionDetails(productId));
        return true;
    }

    /** No flow of this stand-in waits for an activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        connected = false;
    }
}
