// Stand-in for the store's in-app billing helper, whose billing service can't be had here.
// It answers unpaid, as a working store with nothing bought would: setup succeeds, every query
// finds no purchase, and every purchase flow ends cancelled with no purchase. A query that asks for
// SKU details lists every SKU it names, with placeholder listing text (the SKU as title, a fixed
// price); like the store, it needs a network connection for that and fails without one.
package com.soldevio.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.soldevio.calendar.model.TrackerLab;

import java.util.List;

public class IabHelper {

    // The store's BILLING_RESPONSE_RESULT_OK.
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    // The store's BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, given when the network is down.
    private static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;

    // Placeholder listing text: every SKU is offered at this price.
    private static final String PLACEHOLDER_PRICE = "$1.99";

    // The helper's own result for a purchase flow that the user left.
    private static final int IABHELPER_USER_CANCELLED = -1005;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;
    private boolean mAsyncInProgress;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown when an operation starts while another one has not reported yet.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The key is not used: with no purchase ever reported there is nothing to verify.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Reports a successful setup on the main thread, after the caller has returned, as a service
     * connection would. A helper disposed of before then reports nothing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDisposed) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    /**
     * Purchases come from the store's local cache, so a query without details answers offline too.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync();
        mHandler.post(new Runnable() {
            public void run() {
                mAsyncInProgress = false;
                Inventory inventory = new Inventory();
                if (querySkuDetails) {
                    if (!TrackerLab.isInternetConnection(mContext)) {
                        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE,
                                "Error refreshing inventory: the store can't be reached."), null);
                        return;
                    }
                    addDetails(inventory, moreItemSkus);
                    addDetails(inventory, moreSubsSkus);
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        inventory);
            }
        });
    }

    private static void addDetails(Inventory inventory, List<String> skus) {
        for (String sku : skus) {
            SkuDetails details = new SkuDetails();
            details.mPrice = PLACEHOLDER_PRICE;
            details.mTitle = sku;
            details.mDescription = "Placeholder listing for " + sku + ".";
            inventory.mSkuMap.put(sku, details);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, "inapp", null, requestCode, listener, "");
    }

    /**
     * No purchase screen is opened; the listener hears that the user cancelled, with no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync();
        mHandler.post(new Runnable() {
            public void run() {
                mAsyncInProgress = false;
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
            }
        });
    }

    /**
     * No purchase screen is ever started, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * A report already on its way is still delivered; the callers check for a disposed helper.
     */
    public void disposeWhenFinished() {
        mDisposed = true;
    }

    private void startAsync() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Another billing operation is still in progress.");
        }
        mAsyncInProgress = true;
    }
}
