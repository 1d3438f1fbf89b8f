/*
 * Robolectric tests of the ad slots. Each test resets the MainPreferences singleton, then starts
 * MainActivity and PeriodUpdateActivity through start, optionally as a paid user. They check the
 * interstitial field and the children of the adPanel banner container.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Job 24: the ad slots of the main screen and of the day details, for free and paid users. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Context context;
    private MainPreferences prefs;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build fresh preferences on this test's
        // application.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        context = RuntimeEnvironment.getApplication();
        prefs = MainPreferences.getInstance(context);
        prefs.setFirstRun(false);
    }

    /**
     * Starts the screen; a paid category, when given, is set where a found purchase puts it
     * (IabActivity), before billing answers.
     */
    private static <T extends IabActivity> T start(Class<T> type, Intent intent, Integer paidCategory) {
        // The category is set after create and before start, so every later lifecycle step sees
        // the paid state.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (paidCategory != null) {
            controller.get().appCategory = paidCategory;
        }
        T activity = controller.start().postCreate(null).resume().visible().get();
        // Idling runs the tasks posted during start-up, such as ad callbacks, before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent dayDetails() {
        return new Intent(context, PeriodUpdateActivity.class).putExtra("date", System.currentTimeMillis());
    }

    @Test
    public void freeScreensAskForTheirAdsAndGoOnWhenNoneComes() {
        // With the rate question marked as not open, the main screen may add its banner.
        prefs.setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class), null);
        assertNotNull(main.mInterstitialAd);
        ViewGroup panel = main.findViewById(R.id.adPanel);
        // Exactly one child, the AdView, is expected when no ad arrives.
        assertEquals(1, panel.getChildCount());
        assertTrue(panel.getChildAt(0) instanceof AdView);
        // With no ad, the main screen still went on to set up its drawer.
        assertTrue(main.findViewById(R.id.drawer_item_email).hasOnClickListeners());

        PeriodUpdateActivity period = start(PeriodUpdateActivity.class, dayDetails(), null);
        assertNotNull(ReflectionHelpers.getField(period, "mInterstitialAd"));
        // Going back must still finish the screen even though no interstitial was loaded.
        period.onBackPressed();
        assertTrue(period.isFinishing());
    }

    @Test
    public void noBannerWhileTheRateQuestionIsOpenAndNoAdsOncePaid() {
        // PREF_IS_RATE_DIALOG is left at its default here, and the panel must stay empty.
        MainActivity main = start(MainActivity.class, new Intent(context, MainActivity.class), null);
        assertNotNull(main.mInterstitialAd);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adPanel)).getChildCount());

        // A purchase found by billing turns this app's free category into the premium one.
        int paid = MyApp.getPremiumCategoryType(MyApp.getCategoryType());
        prefs.setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
        main = start(MainActivity.class, new Intent(context, MainActivity.class), paid);
        // A paid user gets neither an interstitial nor a banner.
        assertNull(main.mInterstitialAd);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adPanel)).getChildCount());

        PeriodUpdateActivity period = start(PeriodUpdateActivity.class, dayDetails(), paid);
        assertNull(ReflectionHelpers.getField(period, "mInterstitialAd"));
        period.onBackPressed();
        assertTrue(period.isFinishing());
    }
}
