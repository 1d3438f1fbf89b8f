/*
 * Robolectric tests of the premium screen, in a test environment where billing answers that
 * nothing is paid. One shared helper clicks an entry point, pops the started intent, and checks
 * that it targets the premium screen with the expected "source" extra; the main screen's drawer
 * items and buttons, the limit info screen and the subscription-over screen are checked this way.
 * Two more helpers assert which of the wait, data and error panels is showing. The tests then open
 * the premium screen and check its offers, a purchase that ends cancelled, and the offline error
 * with its retry.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 22: the premium screen from every place that offers it, with billing answering unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private Context context;

    @Before
    public void setUp() {
        // Resets the preferences singleton, as the schedule tests do, so that no state carries
        // over from an earlier test.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        context = RuntimeEnvironment.getApplication();
    }

    /** Clicks the view and checks that it opens the premium screen tagged with the source. */
    private static Intent opensPremium(Activity from, int viewId, String source) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(source, PremiumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(source, next.getStringExtra("source"));
        return next;
    }

    /**
     * In the error state only the error panel is visible; its text is returned for the caller to
     * compare.
     */
    private static String shownText(PremiumActivity premium) {
        assertEquals(View.INVISIBLE, premium.findViewById(R.id.wait_container).getVisibility());
        assertEquals(View.INVISIBLE, premium.findViewById(R.id.data_container).getVisibility());
        assertEquals(View.VISIBLE, premium.findViewById(R.id.errorContainer).getVisibility());
        return ((TextView) premium.findViewById(R.id.errorText)).getText().toString();
    }

    /** Checks that the offers panel shows the store's monthly price and the yearly free trial. */
    private static void showsOffers(PremiumActivity premium) {
        assertEquals(View.VISIBLE, premium.findViewById(R.id.data_container).getVisibility());
        assertEquals(View.INVISIBLE, premium.findViewById(R.id.errorContainer).getVisibility());
        // The expected texts are built from the prices the activity holds, so they follow whatever
        // prices billing returned.
        assertEquals(premium.mMonthlyPrice + "/month", ((TextView) premium.findViewById(R.id.btnMonthly)).getText().toString());
        assertEquals("Start free trial", ((TextView) premium.findViewById(R.id.btnYearly)).getText().toString());
        assertEquals("Free trial for 7 days, then " + premium.mYearlyPrice + " / year. Cancel at any time.",
                ((TextView) premium.findViewById(R.id.moreInfoText)).getText().toString());
    }

    @Test
    public void eachOfferOpensPremiumWhosePlansEndCancelledAndRecordNoPurchase() {
        // First run is cleared so that MainActivity starts as on a later launch and its drawer
        // items and buttons can be clicked.
        MainPreferences.getInstance(context).setFirstRun(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        opensPremium(main, R.id.drawer_item_noads, "ads_menu");
        opensPremium(main, R.id.drawer_item_pro, "unlimited_menu");
        opensPremium(main, R.id.drawer_item_pills, "schedules_menu");
        opensPremium(main, R.id.drawer_item_notes, "notes_menu");
        opensPremium(main, R.id.fab_pills, "schedules_main");
        // The last intent is kept for opening the premium screen below.
        Intent intent = opensPremium(main, R.id.fab_notes, "notes_main");

        Activity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(context, InfoActivity.class).putExtra("category", MyApp.CATEGORY_INFO_PILLS_LIMIT)).setup().get();
        opensPremium(info, R.id.btnGo, "schedules_limit");
        Activity over = Robolectric.buildActivity(InfoSubscriptionOverActivity.class,
                new Intent(context, InfoSubscriptionOverActivity.class).putExtra("app_category", 2)).setup().get();
        opensPremium(over, R.id.btnRenew, "subscription_over");

        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        showsOffers(premium);
        assertEquals(context.getString(R.string.premium_advantages),
                ((TextView) premium.findViewById(R.id.itemAdvantages)).getText().toString());

        View monthly = premium.findViewById(R.id.btnMonthly);
        monthly.performClick();
        // The monthly button is disabled as soon as it is clicked. The idle lets the purchase
        // flow's answer come back.
        assertFalse(monthly.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        // The store's purchase flow ends cancelled: the offers stay, with both plans enabled again.
        showsOffers(premium);
        assertTrue(monthly.isEnabled() && premium.findViewById(R.id.btnYearly).isEnabled());
        assertFalse(premium.mPremiumPurchased || premium.mSubscribed);
        // The category stays CATEGORY_VESTA_PERIOD both on the screen and in the stored
        // preferences.
        assertEquals(MyApp.CATEGORY_VESTA_PERIOD, premium.appCategory);
        assertEquals(MyApp.CATEGORY_VESTA_PERIOD, MainPreferences.getInstance(context).getAppCategory());
        // A purchase would restart the main screen.
        assertNull(shadowOf(premium).getNextStartedActivity());
    }

    @Test
    public void offlineSaysSoAndTryAgainAsksBillingAgain() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back; a null active network makes the
        // screen see the device as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.no_internet_connection), shownText(premium));

        shadowOf(cm).setActiveNetworkInfo(online);
        premium.findViewById(R.id.btnTryAgain).performClick();
        // Try again shows the wait panel at once, before billing has answered; after the idle the
        // offers appear.
        assertEquals(View.VISIBLE, premium.findViewById(R.id.wait_container).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        showsOffers(premium);
    }
}
