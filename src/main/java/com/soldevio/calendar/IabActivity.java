/*
 * Sets up in-app billing, works out which one-time item and which subscriptions the user owns, and
 * launches purchase flows. A subclass calls setupIabHelper first. That method builds the three
 * SKUs and the helper. When setup finishes, it queries the inventory, and mGotInventoryListener
 * then calls either onIabSetupSucceeded or onIabSetupFailed. onIabSetupSucceeded fills the price,
 * title and description fields when details were requested, and it sets the ownership flags that
 * launchInAppSubscriptionFlow reads later. Purchase results return through onActivityResult to the
 * helper and then to mPurchaseFinishedListener. onDestroy disposes the helper and sets it to null,
 * and every callback checks for that null.
 */
package com.soldevio.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.soldevio.calendar.util.Purchase;
import com.soldevio.calendar.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public abstract class IabActivity extends VisibleActivity {

    /**
     * Picked from a string array by the index MyApp.getCategoryType() returns, so that index must
     * lie inside the array.
     */
    protected String base64EncodedPublicKey;
    /**
     * Starts at 0 unless a subclass sets it, and is mapped through MyApp.getPremiumCategoryType
     * once premium or a subscription is found.
     */
    int appCategory;
    protected String monthlySku;
    protected String yearlySku;
    protected String premiumSku;
    /**
     * Shared by both purchase flows; onActivityResult routes only this request code to the helper.
     */
    private final int RC_REQUEST = 1001;

    protected String mMonthlyPrice;
    protected String mMonthlyTitle;
    protected String mMonthlyDescription;
    protected String mYearlyPrice;
    protected String mYearlyTitle;
    protected String mYearlyDescription;
    protected String mPremiumPrice;
    protected String mPremiumTitle;
    protected String mPremiumDescription;

    /**
     * These flags are only ever set to true in this class, by onIabSetupSucceeded;
     * mAutoRenewEnabled alone is also cleared there.
     */
    protected boolean mPremiumPurchased = false;
    protected boolean mMonthlySubscribed = false;
    protected boolean mYearlySubscribed = false;
    boolean mSubscribed = false;
    boolean mAutoRenewEnabled = false;

    /**
     * Keeps showDetails so the inventory listener and onIabSetupSucceeded know whether SKU details
     * were queried and must be present.
     */
    private boolean isSkuDetails;

    private IabHelper mHelper;

    /**
     * addSkuItemsList is iterated inside the setup callback, so it must not be null; its entries
     * are queried as extra one-time items.
     */
    protected void setupIabHelper(final boolean showDetails, final ArrayList<String> addSkuItemsList) {

        isSkuDetails = showDetails;

        base64EncodedPublicKey = getResources().getStringArray(R.array.base_encoded_public_keys)[MyApp.getCategoryType()];

        // Each SKU is the package name plus a resource suffix, such as "com.soldevio.calendar"
        // + "." + suffix.
        premiumSku = getPackageName() + "." + getResources().getString(R.string.inappbilling_premium);

        monthlySku = getPackageName() + "." + getResources().getString(R.string.subscription_monthly);

        yearlySku = getPackageName() + "." + getResources().getString(R.string.subscription_yearly);

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Setup is asynchronous; the inventory query and every hook call below happen later,
        // inside this callback.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) { // Problem setting up in-app billing
                    onIabSetupFailed(mHelper);
                    return;
                }

                // mHelper is set to null by onDestroy, so a setup that finishes after the activity
                // is destroyed stops here.
                if (mHelper == null) {
                    onIabSetupFailed(mHelper);
                    return;
                }

                // For example, with addSkuItemsList ["a"], the query gets one-time SKUs [premium,
                // a] and subscription SKUs [monthly, yearly].
                ArrayList<String> additionalSkuList = new ArrayList<>();

                // Hold SKUs of available premium and pro-versions
                additionalSkuList.add(premiumSku);

                for (String addSkuItems : addSkuItemsList) {
                    additionalSkuList.add(addSkuItems);
                }

                ArrayList<String> addSubSkuList = new ArrayList<>();

                addSubSkuList.add(monthlySku);
                addSubSkuList.add(yearlySku);

                try {
                    // If another asynchronous operation is running, the trace is printed and no
                    // query starts, so neither hook is ever called.
                    mHelper.queryInventoryAsync(showDetails, additionalSkuList, addSubSkuList, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                onIabSetupFailed(mHelper);
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                onIabSetupFailed(mHelper);
                return;
            }

            // Details are checked only when showDetails was true; a missing entry fails here so
            // onIabSetupSucceeded never reads a null SkuDetails.
            if (isSkuDetails) {

                SkuDetails mPremiumSkuDetails = inventory.getSkuDetails(premiumSku);
                SkuDetails mMonthlySkuDetails = inventory.getSkuDetails(monthlySku);
                SkuDetails mYearlySkuDetails = inventory.getSkuDetails(yearlySku);

                if (mPremiumSkuDetails == null || mMonthlySkuDetails == null || mYearlySkuDetails == null) {
                    onIabSetupFailed(mHelper);
                    return;
                }

            }

            onIabSetupSucceeded(mHelper, result, inventory);

        }
    };

    /**
     * Does nothing here; subclasses in the same package override it, and the helper passed in may
     * be null.
     */
    void onIabSetupFailed(IabHelper helper) {
    }

    /**
     * When isSkuDetails is true, this relies on the listener having already checked that all three
     * SkuDetails exist.
     */
    void onIabSetupSucceeded(IabHelper helper, IabResult result, Inventory inventory) {

        if (isSkuDetails) {

            mPremiumPrice = inventory.getSkuDetails(premiumSku).getPrice();
            mPremiumTitle = inventory.getSkuDetails(premiumSku).getTitle();
            mPremiumDescription = inventory.getSkuDetails(premiumSku).getDescription();

            mMonthlyPrice = inventory.getSkuDetails(monthlySku).getPrice();
            mMonthlyTitle = inventory.getSkuDetails(monthlySku).getTitle();
            mMonthlyDescription = inventory.getSkuDetails(monthlySku).getDescription();

            mYearlyPrice = inventory.getSkuDetails(yearlySku).getPrice();
            mYearlyTitle = inventory.getSkuDetails(yearlySku).getTitle();
            mYearlyDescription = inventory.getSkuDetails(yearlySku).getDescription();

        }

        Purchase premiumPurchase = inventory.getPurchase(premiumSku);

        if (premiumPurchase != null) {
            mPremiumPurchased = true;
        }

        Purchase monthlyPurchase = inventory.getPurchase(monthlySku);
        Purchase yearlyPurchase = inventory.getPurchase(yearlySku);

        // Monthly takes precedence: if both subscriptions are owned, only mMonthlySubscribed is
        // set and auto-renew is read from the monthly purchase, though mSubscribed is true either
        // way.
        if (monthlyPurchase != null) {

            mMonthlySubscribed = true;

            if (monthlyPurchase.isAutoRenewing()) {
                mAutoRenewEnabled = true;
            }

        } else if (yearlyPurchase != null) {

            mYearlySubscribed = true;

            if (yearlyPurchase.isAutoRenewing()) {
                mAutoRenewEnabled = true;
            }

        } else {
            // Reached only when neither subscription is owned.
            mAutoRenewEnabled = false;
        }

        mSubscribed = mMonthlySubscribed || mYearlySubscribed;

        // For example, premium bought with no subscription still maps appCategory to its premium
        // counterpart.
        if (mPremiumPurchased || mSubscribed) {
            appCategory = MyApp.getPremiumCategoryType(appCategory);
        }

    }

    /**
     * Throws IabAsyncInProgressException while another flow is running, and does nothing once the
     * helper has been disposed.
     */
    protected void launchInAppPurchaseFlow(Activity activity, String sku) throws IabHelper.IabAsyncInProgressException {

        if (mHelper != null) {
            mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, mPurchaseFinishedListener);
        }

    }

    protected void launchInAppSubscriptionFlow(Activity activity, String sku) throws IabHelper.IabAsyncInProgressException {

        List<String> oldSkus;

        // Only an auto-renewing current subscription is passed as the old SKU; otherwise oldSkus
        // is null. For example, an auto-renewing monthly plan gives [monthlySku].
        if (mAutoRenewEnabled) {
            oldSkus = new ArrayList<>();

            if (mMonthlySubscribed) {
                oldSkus.add(monthlySku);
            } else if (mYearlySubscribed) {
                oldSkus.add(yearlySku);
            }

        } else {
            oldSkus = null;
        }

        if (mHelper != null) {
            // The type argument "subs" marks this as a subscription purchase, unlike
            // launchInAppPurchaseFlow.
            mHelper.launchPurchaseFlow(activity, sku, "subs", oldSkus, RC_REQUEST, mPurchaseFinishedListener, "");
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                // An empty message is passed because the helper is gone and there is no result to
                // report.
                onIabPurchaseFailed(mHelper, "");
                return;
            }

            if (result.isFailure()) {
                // The helper's message is prefixed with a line break so a subclass can append it
                // after its own text.
                onIabPurchaseFailed(mHelper, "\n" + result.getMessage());
                return;
            }

            // The Purchase is not passed on, and no ownership flag is updated here.
            onIabPurchaseSucceeded();

        }
    };

    void onIabPurchaseFailed(IabHelper helper, String error) {
    }

    void onIabPurchaseSucceeded() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for RC_REQUEST go only to the helper; if the helper is already disposed, such a
        // result is dropped without calling super.
        if (requestCode != RC_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {

            if (mHelper != null) {
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }

        }

    }

    protected IabHelper getIabHelper() {
        return mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting mHelper to null makes every pending callback above take its disposed branch.
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

}
