/*
 * Covers the day-details screen opened from the main screen's period button. It checks that flags
 * and a temperature are saved to the Periods provider and shown again on the day card, in the week
 * calendar and on the reopened details. It also covers switching the temperature unit through
 * UnitsActivity and deleting the day. Other tests check the conversion helpers, that an empty form
 * removes the day's row, that a non-positive temperature is stored as null, and that a future date
 * is refused. The static idle and dayCard helpers are also used by other tests in the package.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** Job 4 (a day's details) and job 13 (temperature unit), from the main screen's period button. */
@RunWith(RobolectricTestRunner.class)
public class PeriodUpdateActivityTest {

    /**
     * Set in setUp on the fresh singleton, so each test reads and writes its own preferences.
     */
    private MainPreferences prefs;

    @Before
    public void setUp() {
        // MainPreferences keeps the first test's SharedPreferences in a static field.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        prefs = MainPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setFirstRun(false);
    }

    /** Runs posted and delayed work, and lets the loaders' background queries deliver. */
    static void idle() {
        // Each of five rounds advances the main looper by 200 ms of simulated time, then sleeps 20
        // ms of real time. The sleep lets loader queries on background threads finish, and the
        // next round delivers their results.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than swallowed, so code further up can
                // still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The day card the day pager shows. */
    static View dayCard(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager_day);
        // Returns the view of the fragment at the pager's current position, which is the day card
        // shown.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static Cursor periods() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(ContractClass.Periods.CONTENT_URI, null, null, null, null);
    }

    private static PeriodUpdateActivity details(Intent intent) {
        return Robolectric.buildActivity(PeriodUpdateActivity.class, intent).setup().get();
    }

    @Test
    public void detailsOfTodayAreSavedShownConvertedAndDeleted() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = mainController.get();
        main.findViewById(R.id.fab_period).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Main is paused while the details are open and resumed after they finish, so it reloads
        // the saved day.
        mainController.pause();

        PeriodUpdateActivity details = details(intent);
        // Each click selects one option; the codes they store are checked below.
        details.findViewById(R.id.layoutPeriodStart).performClick();
        details.findViewById(R.id.layoutOvulationTrue).performClick();
        details.findViewById(R.id.layoutPregnantFalse).performClick();
        details.findViewById(R.id.layoutSexProtected).performClick();
        ((EditText) details.findViewById(R.id.editTemperature)).setText("98.6");
        details.findViewById(R.id.fabDone).performClick();
        assertTrue(details.isFinishing());

        // Expected codes: ovulation positive is stored as 2, pregnancy negative as 1 and protected
        // sex as 2. The temperature converts as (98.6 − 32) × 5 / 9 = 37.
        try (Cursor row = periods()) {
            assertTrue(row.moveToFirst());
            assertEquals(TrackerLab.dateToStore(new Date()), row.getString(row.getColumnIndex("date")));
            assertEquals(1, row.getInt(row.getColumnIndex("is_period")));
            assertEquals(2, row.getInt(row.getColumnIndex("ovulation_test")));
            assertEquals(1, row.getInt(row.getColumnIndex("pregnancy_test")));
            assertEquals(2, row.getInt(row.getColumnIndex("sex")));
            // Typed in Fahrenheit (the default unit), stored in Celsius.
            assertEquals(37f, row.getFloat(row.getColumnIndex("temperature")), 0.01f);
        }
        mainController.resume();
        idle();
        View card = dayCard(main);
        assertTrue(((CheckBox) card.findViewById(R.id.check_period)).isChecked());
        // The period text names the day as the "1st" of the period.
        assertTrue(((TextView) card.findViewById(R.id.period_info)).getText().toString().contains("1st"));
        // The week calendar marks today with the protected-sex sign.
        ViewPager week = main.findViewById(R.id.pager_week);
        RecyclerView grid = ((Fragment) week.getAdapter().instantiateItem(week, week.getCurrentItem()))
                .getView().findViewById(R.id.calendar_grid);
        Calendar today = Calendar.getInstance();
        // The cell index counts days from the locale's first weekday. For example, a Thursday (5)
        // with Monday (2) first gives (5 + 7 − 2) % 7 = 3, the fourth cell; a Sunday (1) with
        // Sunday first gives 0.
        View sign = grid.getChildAt((today.get(Calendar.DAY_OF_WEEK) + 7 - today.getFirstDayOfWeek()) % 7)
                .findViewById(R.id.layout_sex);
        assertEquals(View.VISIBLE, sign.getVisibility());
        // The background must have been created from the protected-sex drawable resource.
        assertEquals(R.drawable.sex_protected, shadowOf(sign.getBackground()).getCreatedFromResId());

        // The day card opens the details with what was stored.
        card.findViewById(R.id.item_period).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        // The intent carries the stored Celsius value, 37, while the screen shows it in the
        // current unit, 98.6.
        assertEquals(37f, intent.getFloatExtra("temperature", 0), 0.01f);
        ActivityController<PeriodUpdateActivity> controller = Robolectric.buildActivity(PeriodUpdateActivity.class, intent).setup();
        details = controller.get();
        EditText temperature = details.findViewById(R.id.editTemperature);
        assertEquals("98.6", temperature.getText().toString());
        assertTrue(((CheckBox) details.findViewById(R.id.checkOvulationTrue)).isChecked());
        assertTrue(((CheckBox) details.findViewById(R.id.checkPregnantFalse)).isChecked());
        assertTrue(((CheckBox) details.findViewById(R.id.checkSexProtected)).isChecked());

        // The menu's units screen switches to Celsius; back on the details the value follows.
        shadowOf(details).clickMenuItem(R.id.action_units_list);
        // Details are paused while the units screen is open; on resume they show the value in the
        // new unit.
        controller.pause();
        UnitsActivity units = Robolectric.buildActivity(UnitsActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBox) units.findViewById(R.id.checkTemperatureFahrenheit)).isChecked());
        units.findViewById(R.id.layoutTemperatureCelsius).performClick();
        units.findViewById(R.id.fabDone).performClick();
        assertTrue(units.isFinishing());
        // After the Celsius option is chosen, the stored temperature type reads 1.
        assertEquals(1, prefs.getTemperatureType());
        controller.resume();
        // The same EditText, captured before the switch, now shows 37 in Celsius.
        assertEquals("37", temperature.getText().toString());
        assertEquals(details.getString(R.string.pref_temperature_celsius),
                ((TextInputHint) details.findViewById(R.id.hintTemperature)).getHint().toString());

        // Delete, confirmed, clears the day.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed delete finish before storage is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
        try (Cursor rows = periods()) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void temperatureIsConvertedBothWays() {
        // 37 × 9 / 5 + 32 = 98.6; −40 is the point where both scales agree, so the round trip must
        // return it unchanged.
        assertEquals(98.6f, TrackerLab.celsiusToFahrenheit(37f), 0.001f);
        assertEquals(37f, TrackerLab.fahrenheitToCelsius(98.6f), 0.001f);
        assertEquals(-40f, TrackerLab.fahrenheitToCelsius(TrackerLab.celsiusToFahrenheit(-40f)), 0.001f);
    }

    @Test
    public void emptyFormDeletesTheDayAndANonPositiveTemperatureIsLeftOut() {
        // With Celsius selected, the 36.6 passed in is shown without conversion.
        prefs.setTemperatureType(1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // A day three days back, flagged as a period day, with a stored temperature.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeriodUpdateActivity.class)
                .putExtra("date", day.getTimeInMillis()).putExtra("period_day", true)
                .putExtra("temperature", 36.6f);

        PeriodUpdateActivity details = details(intent);
        assertEquals("36.6", ((EditText) details.findViewById(R.id.editTemperature)).getText().toString());
        ((EditText) details.findViewById(R.id.editTemperature)).setText("-1");
        details.findViewById(R.id.fabDone).performClick();
        try (Cursor row = periods()) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(row.getColumnIndex("is_period")));
            assertTrue(row.isNull(row.getColumnIndex("temperature")));
        }

        // The same intent opens the day again; with the period option clicked and the temperature
        // cleared, no rows are expected to remain.
        details = details(intent);
        details.findViewById(R.id.layoutPeriodStart).performClick();
        ((EditText) details.findViewById(R.id.editTemperature)).setText("");
        details.findViewById(R.id.fabDone).performClick();
        try (Cursor rows = periods()) {
            assertEquals(0, rows.getCount());
        }

        // A future day is refused: nothing is saved and the screen stays.
        day.add(Calendar.DATE, 5);
        // A copy of the intent in which only the date is replaced.
        details = details(new Intent(intent).putExtra("date", day.getTimeInMillis()));
        details.findViewById(R.id.fabDone).performClick();
        // A refused date keeps the screen open instead of finishing it.
        assertFalse(details.isFinishing());
        try (Cursor rows = periods()) {
            assertEquals(0, rows.getCount());
        }
    }
}
