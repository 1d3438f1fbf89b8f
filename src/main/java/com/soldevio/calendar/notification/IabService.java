package com.soldevio.calendar.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.soldevio.calendar.MyApp;
import com.soldevio.calendar.R;
import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.soldevio.calendar.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Started-service form of the billing check. It sets appCategory and then calls the
 * onIabSetupFinished hook, which subclasses override.
 */
public class IabService extends Service {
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
        // A disposed helper is checked before the result is read. Every exit still ends in the
        // hook.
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
    public int onStartCommand(final Intent intent, int flags, int id) {
        // a sticky restart delivers a null intent
        Log.d("CALENDAR_TAG", "IAB onStartCommand(): " + (intent != null ? intent.getAction() : null));

        // Re-read on each start command, so a sticky restart repeats the whole check.
        appCategory = MyApp.getCategoryType();

        // categories 0 and 3 skip the billing check
        if (appCategory == 0 || appCategory == 3) {
            // Synchronous for categories 0 and 3. For every other category the hook runs later
            // from the billing callbacks.
            onIabSetupFinished();
        } else {
            setupIabHelper();
        }

        // The system recreates the service after it is killed and calls this method again with a
        // null intent. That reruns the billing check, and the intent is only used by the log line
        // above.
        return START_STICKY;
    }


    /**
     * Google in-app billing setup
     */
    private void setupIabHelper() {
        // public key of the current category
        String base64EncodedPublicKey = getResources().getStringArray(R.array.base_encoded_public_keys)[MyApp.getCategoryType()];


        // setup premium sku
        premiumSku = getPackageName() + "." + getResources().getString(R.string.inappbilling_premium);
        // setup monthly sku
        monthlySku = getPackageName() + "." + getResources().getString(R.string.subscription_monthly);
        // setup yearly sku
        yearlySku = getPackageName() + "." + getResources().getString(R.string.subscription_yearly);


        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);


        // Start setup. This is asynchronous
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Setup failed or the helper was disposed of in the meantime
                if (!result.isSuccess()) {
                    // The outer class must be named here, because the listener's own one-argument
                    // method with the same name hides the no-argument hook.
                    IabService.this.onIabSetupFinished();
                    return;
                }
                // On either early exit appCategory stays at its non-premium value.
                if (mHelper == null) {
                    IabService.this.onIabSetupFinished();
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own
                List<String> skuList = new ArrayList<String>();
                // The premium SKU is an in-app item and the monthly and yearly SKUs are
                // subscriptions. The inventory is later searched with these same strings.
                skuList.add(premiumSku);

                List<String> subsList = new ArrayList<String>();
                subsList.add(monthlySku);
                subsList.add(yearlySku);

                try {
                    mHelper.queryInventoryAsync(false, skuList, subsList, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // While another async operation is running, the exception is only printed and
                    // the hook is not called for this start.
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
            // Never reset here, so the flag stays true for later starts in the same instance.
            mPremium = true;
        }

        // Do we have the monthly subscription?
        Purchase subscriptionMonthlyPurchase = inventory.getPurchase(monthlySku);
        // Do we have the yearly subscription?
        Purchase subscriptionYearlyPurchase = inventory.getPurchase(yearlySku);

        // Either subscription is enough. The else only skips a second identical assignment.
        if (subscriptionMonthlyPurchase != null) {
            mSubscribed = true;
        } else if (subscriptionYearlyPurchase != null) {
            mSubscribed = true;
        }

        // activity premium mode
        if (mPremium || mSubscribed) {
            // Done before the hook so overrides see the premium category.
            appCategory = MyApp.getPremiumCategoryType(appCategory);
        }

        onIabSetupFinished();
    }



    /**
     * Setup finished
     */
    void onIabSetupFinished(){

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound. It is only started.
        return null;
    }
}
