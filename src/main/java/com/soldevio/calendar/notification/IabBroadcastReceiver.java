package com.soldevio.calendar.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldevio.calendar.MyApp;
import com.soldevio.calendar.R;
import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.soldevio.calendar.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base receiver: sets appCategory, raised to the premium category when billing finds a purchase or
 * subscription, then calls onIabSetupFinished. Subclasses override that hook.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    protected Context context;
    protected Intent intent;
    protected int appCategory;

    // Does the user have the premium upgrade?
    private boolean mPremium;

    // Does the user have an active subscription to the premium service?
    private boolean mSubscribed;

    // The helper object
    private IabHelper mHelper;

    // SKU for premium purchase (non subscription)
    private String premiumSku;

    // SKU for premium purchase (monthly subscription)
    private String monthlySku;

    // SKU for premium purchase (yearly subscription)
    private String yearlySku;

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // The helper check comes first, so a disposed helper ends the flow before the result is
        // read. Every exit here still calls the hook.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                onIabSetupFinished();
                return;

                // Is it a failure?
            } else if (result.isFailure()) {
                onIabSetupFinished();
                return;
            }

            onIabSetupSucceeded(mHelper, result, inventory);
        }
    };


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Kept in fields so the billing callbacks and the overridden hook can read them after
        // onReceive has returned.
        this.context = context;
        this.intent = intent;

        // Read fresh on every broadcast. A premium mapping is applied later to this value only,
        // never stored back.
        appCategory = MyApp.getCategoryType();

        // categories 0 and 3 skip the billing check
        if (appCategory == 0 || appCategory == 3) {
            // In these categories the hook runs right away, inside onReceive. In all others it
            // runs later from a billing callback.
            onIabSetupFinished();
        } else {
            setupIabHelper();
        }
    }


    /**
     * Google in-app billing setup
     */
    private void setupIabHelper() {
        // public key of the current category
        String base64EncodedPublicKey = context.getResources().getStringArray(R.array.base_encoded_public_keys)[MyApp.getCategoryType()];


        // setup premium sku
        premiumSku = context.getPackageName() + "." + context.getResources().getString(R.string.inappbilling_premium);
        // setup monthly sku
        monthlySku = context.getPackageName() + "." + context.getResources().getString(R.string.subscription_monthly);
        // setup yearly sku
        yearlySku = context.getPackageName() + "." + context.getResources().getString(R.string.subscription_yearly);


        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context, base64EncodedPublicKey);


        // Start setup. This is asynchronous
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Setup failed or the helper was disposed of in the meantime
                if (!result.isSuccess()) {
                    // The outer class must be named here. An unqualified call would resolve to
                    // this listener's own one-argument method and fail to compile.
                    IabBroadcastReceiver.this.onIabSetupFinished();
                    return;
                }
                // After a failed setup appCategory is left unchanged, so the hook sees the
                // non-premium category.
                if (mHelper == null) {
                    IabBroadcastReceiver.this.onIabSetupFinished();
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own
                List<String> skuList = new ArrayList<String>();
                // The one-time SKU is queried as an in-app item and the two others as
                // subscriptions. The same strings are looked up in the inventory afterwards.
                skuList.add(premiumSku);

                List<String> subsList = new ArrayList<String>();
                subsList.add(monthlySku);
                subsList.add(yearlySku);

                try {
                    mHelper.queryInventoryAsync(false, skuList, subsList, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // If another async operation is running on this helper, the exception is only
                    // printed and the hook is not called for this broadcast.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Setup success
     */
    void onIabSetupSucceeded(IabHelper helper, IabResult result, Inventory inventory) {
        // Do we have the premium upgrade?
        Purchase premiumPurchase = inventory.getPurchase(premiumSku);
        if (premiumPurchase != null) {
            // These flags are only ever set to true, never cleared, for the life of the instance.
            mPremium = true;
        }

        // Do we have the monthly subscription?
        Purchase subscriptionMonthlyPurchase = inventory.getPurchase(monthlySku);
        // Do we have the yearly subscription?
        Purchase subscriptionYearlyPurchase = inventory.getPurchase(yearlySku);

        // Either subscription counts. The else branch only avoids setting the flag twice.
        if (subscriptionMonthlyPurchase != null) {
            mSubscribed = true;
        } else if (subscriptionYearlyPurchase != null) {
            mSubscribed = true;
        }

        // activity premium mode
        if (mPremium || mSubscribed) {
            appCategory = MyApp.getPremiumCategoryType(appCategory);
        }

        // Called after appCategory is updated, so overrides see the premium category.
        onIabSetupFinished();
    }



    /**
     * Setup finished
     */
    void onIabSetupFinished(){

    }
}
