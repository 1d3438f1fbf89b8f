/*
 * Drives the settings screens under Robolectric, either from the main screen's drawer or by
 * starting SettingsActivity directly with a "category" extra and sometimes an "app_category"
 * extra. Each test clicks preferences and then checks what MainPreferences stores, which activity
 * is started next, or which repeating alarm is scheduled. Robolectric only records started
 * intents, so open() turns each recorded intent into a real activity. Other helpers fetch the
 * preference fragment, the number picker dialog, a lock intent's extras and the one alarm for an
 * action. setUp clears the MainPreferences singleton so stored values do not carry over from one
 * test to the next.
 */
package com.soldevio.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.soldevio.calendar.LockActivity;
import com.soldevio.calendar.MainActivity;
import com.soldevio.calendar.R;
import com.soldevio.calendar.TextActivity;
import com.soldevio.calendar.notification.AlarmReceiver;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The settings screens, reached from the main screen's drawer, and the preferences they store.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // MainPreferences keeps its SharedPreferences in a static field, which outlives a test.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        // Both flags are stored as false before any activity starts. The tutorial check later
        // relies on the flag turning true.
        MainPreferences.getInstance(context).setFirstRun(false);
        MainPreferences.getInstance(context).setIsTutorial(false);
    }

    @Test
    public void mainSettingsStoreTheSwitchesAndOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup before the drawer item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.drawer_item_settings).performClick();
        SettingsActivity settings = open(shadowOf(main).getNextStartedActivity());
        PreferenceFragmentCompat fragment = fragment(settings);

        // Each click flips a switch that starts on, so both stored values read false afterwards.
        fragment.findPreference("PREF_CALENDAR_VIEW").performClick();
        fragment.findPreference("PREF_OVULATION_CONTROL_ENABLED").performClick();
        assertFalse(MainPreferences.getInstance(context).getCalendarView());
        assertFalse(MainPreferences.getInstance(context).getOvulationControlEnabled());
        // The free category always shows pills on the calendar, so the switch is hidden.
        assertFalse(fragment.findPreference("PREF_PILLS_CALENDAR_ENABLED").isVisible());
        assertTrue(MainPreferences.getInstance(context).getPillsCalendarEnabled());

        // The tutorial item restarts MainActivity and stores the tutorial flag.
        fragment.findPreference("PREF_IS_TUTORIAL").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainPreferences.getInstance(context).getIsTutorial());

        fragment.findPreference("PREF_PERIOD_LIST").performClick();
        SettingsActivity periodList = open(shadowOf(settings).getNextStartedActivity());
        // Only the sex switch is clicked, so it turns off while temperature stays at its stored
        // true.
        fragment(periodList).findPreference("PREF_PERIOD_LIST_SEX").performClick();
        assertFalse(MainPreferences.getInstance(context).getPeriodSexEnabled());
        assertTrue(MainPreferences.getInstance(context).getPeriodTemperatureEnabled());
    }

    @Test
    public void periodReminderStoresDaysBeforeAndSwitch() {
        // Category 102 opens the period reminder screen directly, without going through the
        // drawer.
        SettingsActivity notification = open(new Intent(context, SettingsActivity.class).putExtra("category", 102));
        PreferenceFragmentCompat fragment = fragment(notification);
        NumberPickerPreference daysBefore = fragment.findPreference("PREF_PERIOD_BEFORE_DAYS");
        assertEquals("2 days", daysBefore.getSummary().toString());

        daysBefore.performClick();
        NumberPicker picker = numberPickerDialog(notification).findViewById(R.id.numberPicker);
        // The picker is limited to 1 through 99 and opens on the stored 2 days.
        assertEquals(1, picker.getMinValue());
        assertEquals(99, picker.getMaxValue());
        assertEquals(2, picker.getValue());
        picker.setValue(5);
        numberPickerDialog(notification).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's close and the preference's save finish before the stored value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, MainPreferences.getInstance(context).getPeriodBeforeDays());
        assertEquals("5 days", daysBefore.getSummary().toString());
        // The main screen shows the forecasts within these days, so it is told to redraw.
        assertTrue(MainPreferences.getInstance(context).getDataValueChanged());

        fragment.findPreference("PREF_PERIOD_NOTIFICATION_ENABLE").performClick();
        assertFalse(MainPreferences.getInstance(context).getPeriodNotificationEnable());
    }

    @Test
    public void pillRemindersStoreTheirSettings() {
        // A paid category (as the purchase path would pass it) shows the pills section.
        SettingsActivity settings = open(new Intent(context, SettingsActivity.class)
                .putExtra("category", 100).putExtra("app_category", 0));
        fragment(settings).findPreference("PREF_NOTIFICATION_PILLS").performClick();
        SettingsActivity pills = open(shadowOf(settings).getNextStartedActivity());
        PreferenceFragmentCompat fragment = fragment(pills);
        assertFalse(fragment.findPreference("PREF_PILLS_NOTIFICATION_AS_ALARM").isVisible());

        // The repeat switch starts on and is turned off, and the loop switch starts off and is
        // turned on.
        fragment.findPreference("PREF_PILLS_REPEAT_NOTIFICATION_ENABLE").performClick();
        fragment.findPreference("PREF_PILLS_NOTIFICATION_LOOP").performClick();
        fragment.findPreference("PREF_PILLS_REPEAT_INTERVAL").performClick();
        NumberPicker picker = numberPickerDialog(pills).findViewById(R.id.numberPicker);
        // The interval picker opens on the stored 30 minutes.
        assertEquals(30, picker.getValue());
        picker.setValue(15);
        numberPickerDialog(pills).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MainPreferences.getInstance(context).getPillsRepeatNotificationEnable());
        assertTrue(MainPreferences.getInstance(context).getPillsNotificationLoop());
        assertEquals(15, MainPreferences.getInstance(context).getPillsRepeatInterval());
        assertEquals("15 minutes", fragment.findPreference("PREF_PILLS_REPEAT_INTERVAL").getSummary().toString());
        // Pill settings are not date values, so the main screen is not told to redraw.
        assertFalse(MainPreferences.getInstance(context).getDataValueChanged());

        fragment.findPreference("PREF_PILLS_NOTIFICATION_MESSAGE").performClick();
        assertEquals(TextActivity.class.getName(), shadowOf(pills).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void securityScreenHandsTheLockAndPinToLockActivity() {
        SettingsActivity settings = open(new Intent(context, SettingsActivity.class)
                .putExtra("category", 100).putExtra("app_category", 1));
        fragment(settings).findPreference("PREF_PERSONAL_SECURITY").performClick();
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        SettingsActivity security = controller.get();
        PreferenceFragmentCompat fragment = fragment(security);
        assertFalse(fragment.findPreference("PREF_PERSONAL_SECURITY_PASSWORD").isVisible());

        // Switching the lock on is left to LockActivity, which asks for a new PIN.
        fragment.findPreference("PREF_PERSONAL_SECURITY_LOCK").performClick();
        // LockActivity receives category 1 and flag 1, and the stored lock stays off until that
        // activity changes it.
        assertLock(shadowOf(security).getNextStartedActivity(), 1, 1);
        assertFalse(MainPreferences.getInstance(context).getLock());

        // Back with the lock on: the switch follows, and the PIN can be changed or the lock
        // switched off.
        MainPreferences.getInstance(context).setLock(true);
        // Pausing and resuming makes the screen read the stored lock again, so the switch shows as
        // checked and the PIN item appears.
        controller.pause().resume();
        assertTrue(((TwoStatePreference) fragment.findPreference("PREF_PERSONAL_SECURITY_LOCK")).isChecked());
        Preference password = fragment.findPreference("PREF_PERSONAL_SECURITY_PASSWORD");
        assertTrue(password.isVisible());
        password.performClick();
        // Changing the PIN sends category 3 and flag 3. Turning the lock off sends category 2 with
        // flag 3, and the stored lock stays on.
        assertLock(shadowOf(security).getNextStartedActivity(), 3, 3);
        fragment.findPreference("PREF_PERSONAL_SECURITY_LOCK").performClick();
        assertLock(shadowOf(security).getNextStartedActivity(), 2, 3);
        assertTrue(MainPreferences.getInstance(context).getLock());
    }

    @Test
    public void reminderTimeIsStoredUnderItsKeyAndReschedulesItsAlarm() {
        // Parallel arrays: category i opens a screen whose time key is keys[i] and whose alarm
        // action is actions[i]. For example, i = 1 is category 103, stored as "07:06" under
        // ALARM_ACTION_OVULATION.
        int[] categories = {102, 103, 111};
        String[] keys = {"PREF_PERIOD_NOTIFICATION_TIME", "PREF_OVULATION_NOTIFICATION_TIME", "PREF_PILLS_BEFORE_NOTIFICATION_TIME"};
        String[] actions = {"ALARM_ACTION_PERIOD", "ALARM_ACTION_OVULATION", "ALARM_ACTION_PILLS_BUY"};
        for (int i = 0; i < 3; i++) {
            SettingsActivity screen = open(new Intent(context, SettingsActivity.class).putExtra("category", categories[i]));
            TimePreference time = fragment(screen).findPreference(keys[i]);
            // Each reminder time starts at hour 10.
            assertEquals(10, time.getHour());
            time.performClick();
            // The time picker goes through the platform fragment manager, not the support one.
            // Pending transactions must run before findFragmentByTag can see it.
            screen.getFragmentManager().executePendingTransactions();
            TimePickerDialog picker = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("TIME_PICKER_DIALOG_TAG");
            assertNotNull(picker);
            // What the picker reports when the user confirms the time.
            screen.onTimeSet(picker, 7, 5 + i, 0);

            // Minutes 5 to 7 are single digits, so "07:0" plus the minute gives the stored text,
            // such as "07:05".
            assertEquals("07:0" + (5 + i), time.getSharedPreferences().getString(keys[i], null));
            ShadowAlarmManager.ScheduledAlarm alarm = alarm(actions[i]);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(5 + i, at.get(Calendar.MINUTE));
            // The first trigger falls within the next day, today if 07:05 is still ahead and
            // tomorrow otherwise, and then repeats daily.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
        assertEquals("07:05", MainPreferences.getInstance(context).getPeriodNotificationTime());
        assertEquals("07:06", MainPreferences.getInstance(context).getOvulationNotificationTime());
        assertEquals("07:07", MainPreferences.getInstance(context).getPillsBeforeNotificationTime());
    }

    @Test
    public void numberPickerSummaryTakesTheUnitFormOfItsNumber() {
        // Each attribute gives one unit word, so the summary shows which form the preference
        // picked.
        NumberPickerPreference preference = new NumberPickerPreference(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemStringOne, "one")
                .addAttribute(R.attr.itemStringMulti, "multi")
                .addAttribute(R.attr.itemStringEx1, "ex1")
                .addAttribute(R.attr.itemStringEx2, "ex2")
                .build());
        int[] numbers = {0, 1, 2, 4, 5, 11, 12, 14, 21, 22, 25, 101, 111, 112};
        // From the table: 0 and 1 take "one"; 21 and 101 end in 1 but not 11 and take "ex1"; 2, 4
        // and 22 end in 2 to 4 but not 12 to 14 and take "ex2"; the rest, such as 5, 11, 14 and
        // 111, take "multi".
        String[] units = {"one", "one", "ex2", "ex2", "multi", "multi", "multi", "multi", "ex1", "ex2", "multi", "ex1", "multi", "multi"};
        for (int i = 0; i < numbers.length; i++) {
            preference.setValue(numbers[i]);
            assertEquals(numbers[i] + " " + units[i], preference.getSummary().toString());
        }
        // Not a date value: the main screen is not told to redraw.
        assertFalse(MainPreferences.getInstance(context).getDataValueChanged());
    }

    private static SettingsActivity open(Intent intent) {
        // setup() creates, starts and resumes the activity. Idling the main looper then lets
        // posted fragment work finish.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
    }

    private static AlertDialog numberPickerDialog(SettingsActivity activity) {
        // Idles first so the dialog fragment shown by the preference click is attached. It is then
        // found under the preference library's dialog tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        return (AlertDialog) dialog.getDialog();
    }

    private static void assertLock(Intent intent, int category, int flag) {
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(category, intent.getIntExtra("category", 0));
        assertEquals(flag, intent.getIntExtra("flag", 0));
        // Besides the class and the two extras, each read with a default of 0, the intent must
        // carry FLAG_ACTIVITY_NO_HISTORY.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        // Scans every scheduled alarm and matches on the action of the intent saved in its
        // PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
                // Each matching alarm must target AlarmReceiver, and a second match fails, so
                // exactly one alarm per action is allowed.
                assertTrue("one alarm per action", found == null);
                found = alarm;
            }
        }
        // If no alarm matched, the test fails with the action as its message.
        assertNotNull(action, found);
        return found;
    }
}
