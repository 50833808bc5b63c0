// Stand-in for the in-app billing helper: the store's billing service does not exist here. Its
// setup succeeds (the service is there) and nothing is paid through it.
package com.example.android.trivialdrivesample.util;

import android.content.Context;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    /** The store holds nothing paid through this helper, so the query finds nothing to report. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus, QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
        }
    }

    /** Disposes the helper: the stand-in holds no connection to release. */
    public void c() {
    }
}
