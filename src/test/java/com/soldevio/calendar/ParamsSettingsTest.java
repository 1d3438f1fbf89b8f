/*
 * Checks the two settings modes of ParamsActivity opened from SettingsActivity. In
 * period-parameters mode a shorter cycle length must move the forecast on the main screen; in
 * personal-data mode the stored name is edited and the cycle length is left alone. Each mode hides
 * the other mode's layout. Main-screen text is gathered by walking the visible TextViews of the
 * day pager's current page, after settle has run the delayed work.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Settings, then personal data or period parameters: ParamsActivity in its settings modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsSettingsTest {

    @Before
    public void setUp() {
        // MainPreferences keeps its SharedPreferences in a static field, which outlives a test.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        // First run and tutorial are both switched off on the fresh instance, so the main screen
        // opens straight to its normal content.
        MainPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstRun(false);
        MainPreferences.getInstance(RuntimeEnvironment.getApplication()).setIsTutorial(false);
    }

    @Test
    public void shorterCycleMovesThePeriodForecastOnTheMainScreen() {
        // A 5-day period that began 26 days ago: with the default 28-day cycle the next one is
        // 2 days away.
        Calendar day = Calendar.getInstance();
        // The first period day is 26 days ago; the loop stores five consecutive days, from −26 to
        // −22.
        day.add(Calendar.DAY_OF_MONTH, -26);
        // The increment moves the day forward after each insert, so every row gets its own date.
        for (int i = 0; i < 5; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            ContentValues values = new ContentValues();
            values.put("is_period", 1);
            values.put("date", TrackerLab.dateToStore(day.getTime()));
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContractClass.Periods.CONTENT_URI, values);
        }
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        settle();
        // The gathered texts serve as the assertion message, so a failure shows what the page
        // said. Starting 26 days ago with a 28-day cycle puts the next period 2 days out.
        assertTrue(todayTexts(main), todayTexts(main).contains("Period expected in 2 days"));

        main.findViewById(R.id.drawer_item_settings).performClick();
        // Main is paused and stopped while settings are open, then restarted later so it
        // recomputes the forecast.
        mainController.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment))
                .findPreference("PREF_PERIOD_PARAMS").performClick();
        ParamsActivity params = Robolectric.buildActivity(ParamsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, params.findViewById(R.id.layoutName).getVisibility());
        // The field starts at the default of 28.
        assertEquals("28", ((EditText) params.findViewById(R.id.editLength)).getText().toString());
        ((EditText) params.findViewById(R.id.editLength)).setText("27");
        params.findViewById(R.id.fabDone).performClick();
        assertTrue(params.isFinishing());
        // The new length is saved through getPeriodLength's preference.
        assertEquals(27, MainPreferences.getInstance(params).getPeriodLength());

        mainController.restart().start().resume();
        settle();
        // Starting 26 days ago with a 27-day cycle leaves 1 day, written in the singular.
        assertTrue(todayTexts(main), todayTexts(main).contains("Period expected in 1 day"));
    }

    @Test
    public void personalDataStoresTheName() {
        MainPreferences.getInstance(RuntimeEnvironment.getApplication()).setName("Anna");
        // Settings is started directly with the extras the test supplies, rather than through the
        // main screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                        .putExtra("category", 100).putExtra("app_category", 1)).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment))
                .findPreference("PREF_PERSONAL_DATA").performClick();
        ParamsActivity params = Robolectric.buildActivity(ParamsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // In personal-data mode the period layout is hidden.
        assertEquals(View.GONE, params.findViewById(R.id.layoutPeriod).getVisibility());
        EditText name = params.findViewById(R.id.editName);
        assertEquals("Anna", name.getText().toString());
        name.setText("Maria");
        params.findViewById(R.id.fabDone).performClick();
        assertTrue(params.isFinishing());
        assertEquals("Maria", MainPreferences.getInstance(params).getName());
        // Saving the name leaves the cycle length at its default of 28.
        assertEquals(28, MainPreferences.getInstance(params).getPeriodLength());
    }

    /** Runs the loader's and the pagers' posted and delayed work. */
    private static void settle() {
        // Ten steps of 200 ms advance the main looper by two seconds of simulated time in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The texts of today's page of the day pager. */
    private static String todayTexts(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager_day);
        // For the current position, instantiateItem returns the fragment the adapter already
        // holds, so the page shown is the one read.
        Fragment today = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        // List.toString joins the texts as "[a, b, ...]", so the callers' contains checks match a
        // substring anywhere on the page.
        return texts(today.getView(), new ArrayList<String>()).toString();
    }

    private static List<String> texts(View view, List<String> out) {
        // isShown skips views that are hidden themselves or inside a hidden parent, so texts in
        // GONE layouts cannot match.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
