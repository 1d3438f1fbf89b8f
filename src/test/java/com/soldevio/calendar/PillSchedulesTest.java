/*
 * Robolectric tests that drive the pill-schedule screens (list, editor, selection, limit and info
 * screens, and the main calendar's day card) by clicks, then check the content provider's rows and
 * the alarms held by the AlarmManager shadow. Each test builds activities with Robolectric and
 * idles the main looper so that posted work runs before it reads results through ContentResolver
 * queries. setUp resets the MainPreferences singleton and fetches the context, resolver and alarm
 * shadow that all helpers share. The helpers wrap repeated steps: opening a screen and waiting for
 * its load, picking a time, accepting the latest dialog, and laying out a RecyclerView so that its
 * child rows exist. todayCard seeds one schedule with two times and today's records, then polls
 * the main screen until today's DayFragment has a view.
 */
package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.DailyTodoAdapter;
import com.soldevio.calendar.fragments.DayFragment;
import com.soldevio.calendar.model.TodoItem;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** Jobs 7, 8 (the day card) and 23: pill schedules through their screens, and the schedules limit. */
@RunWith(RobolectricTestRunner.class)
public class PillSchedulesTest {

    /**
     * The application Robolectric supplies, fetched again for each test so that no test reuses
     * another's instance.
     */
    private Context context;
    private ContentResolver resolver;
    /**
     * Tests count its scheduled alarms to check that saving a schedule sets one alarm per intake
     * time and that deleting the schedule leaves none.
     */
    private ShadowAlarmManager alarms;

    /**
     * Runs before each test and fills the three fields that every helper below relies on.
     */
    @Before
    public void setUp() {
        // MainPreferences keeps the SharedPreferences of the first test's application.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs posted work until the screen's data loader has come back from its background query. */
    private static void loaded(Activity activity) {
        // Loading counts as finished once wait_container is no longer VISIBLE, so both INVISIBLE
        // and GONE pass.
        MainActivityTest.await(() -> activity.findViewById(R.id.wait_container).getVisibility() != View.VISIBLE);
    }

    /**
     * The tests pass 0 for a paid category and 1 for the free one. Each call builds a new
     * activity, which is how a test sees provider rows written since the previous list was opened.
     */
    private ScheduleListActivity list(int appCategory) {
        Intent intent = new Intent(context, ScheduleListActivity.class).putExtra("app_category", appCategory);
        ScheduleListActivity activity = Robolectric.buildActivity(ScheduleListActivity.class, intent).setup().get();
        loaded(activity);
        return activity;
    }

    /**
     * The intent is either one a list started (add or edit) or one the test built. Idling lets
     * posted work fill the form's fields before the test reads them.
     */
    private ScheduleUpdateActivity editor(Intent intent) {
        ScheduleUpdateActivity activity = Robolectric.buildActivity(ScheduleUpdateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getLatestDialog returns the most recent dialog, so this must follow directly after the click
     * that opens the confirmation. Idling lets the work the button posts finish before the test
     * checks the provider.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The projection is null and there is no sort order; each arg fills the next "?" in the
     * selection, in order.
     */
    private Cursor query(Uri uri, String selection, String... args) {
        return resolver.query(uri, null, selection, args, null);
    }

    /** Taps a time row and picks the hour in the time picker it opens. */
    private static void setTime(ScheduleUpdateActivity form, View row, int hour) {
        // Idling after the click commits the dialog fragment, so findFragmentByTag can find the
        // picker.
        row.findViewById(R.id.editTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker sits in the platform fragment manager, not the support one.
        TimePickerDialog picker = (TimePickerDialog) form.getFragmentManager().findFragmentByTag("TIME_PICKER_DIALOG_TAG");
        // The form's callback is called directly with minutes and seconds at 0, so an hour of 8
        // gives the row 08:00 and 20 gives 20:00.
        form.onTimeSet(picker, hour, 0, 0);
        // The dismissal is committed by the idle that follows, before a later call looks up the
        // tag again.
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes one schedule through create, edit and delete in category 0, where no limit screen can
     * step in, and checks the schedule rows, time rows, taken records and alarms after each stage.
     */
    @Test
    public void scheduleIsAddedEditedAndDeletedWithItsAlarms() {
        ScheduleListActivity listScreen = list(0);
        listScreen.findViewById(R.id.fabAdd).performClick();
        // getNextStartedActivity pops the intent from the shadow's queue, so each started intent
        // can be read only once.
        Intent add = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(ScheduleUpdateActivity.class.getName(), add.getComponent().getClassName());

        // New schedule: a name, start today, 21 days on and 7 off, intake at 08:00 and 20:00.
        ScheduleUpdateActivity form = editor(add);
        ((EditText) form.findViewById(R.id.editSchedule)).setText("Pill A");
        // Each option row is clicked before its field is filled. The stored number_days of 21 and
        // number_breaks of 7 checked below confirm that both fields were saved.
        form.findViewById(R.id.layoutCourseLimit).performClick();
        ((EditText) form.findViewById(R.id.editDays)).setText("21");
        form.findViewById(R.id.layoutIsRepeatDo).performClick();
        form.findViewById(R.id.layoutBreakLimit).performClick();
        ((EditText) form.findViewById(R.id.editBreak)).setText("7");
        // A new form starts with one time row (child 0), and btn_add_time appends the second
        // (child 1).
        LinearLayout newTimes = form.findViewById(R.id.new_time_container);
        setTime(form, newTimes.getChildAt(0), 8);
        form.findViewById(R.id.btn_add_time).performClick();
        setTime(form, newTimes.getChildAt(1), 20);
        form.findViewById(R.id.fabDone).performClick();
        assertTrue(form.isFinishing());

        int scheduleId;
        // The schedule is looked up by title, and its _id is kept to match its times, its alarms
        // and the "id" extra of the edit intent.
        try (Cursor c = query(ContractClass.PillsSchedule.CONTENT_URI, "title=?", "Pill A")) {
            assertTrue(c.moveToFirst());
            scheduleId = c.getInt(c.getColumnIndex("_id"));
            assertEquals(21, c.getInt(c.getColumnIndex("number_days")));
            assertEquals(7, c.getInt(c.getColumnIndex("number_breaks")));
        }
        try (Cursor c = query(ContractClass.PillsTimes.CONTENT_URI, "schedule_id=?", "" + scheduleId)) {
            assertEquals(2, c.getCount());
        }
        // There are two intake times, so there must be two alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The list shows it; tapping it opens the editor with its values.
        listScreen = list(0);
        RecyclerView recycler = listScreen.findViewById(R.id.recyclerView);
        assertEquals(1, recycler.getAdapter().getItemCount());
        row(recycler, 0).performClick();
        Intent edit = shadowOf(listScreen).getNextStartedActivity();
        // The editor is told which schedule to load through the "id" extra; 0 is only the default
        // when the extra is absent.
        assertEquals(scheduleId, edit.getIntExtra("id", 0));

        // Edit: rename, drop the 20:00 intake and add one at 12:00.
        form = editor(edit);
        assertEquals("Pill A", ((EditText) form.findViewById(R.id.editSchedule)).getText().toString());
        ((EditText) form.findViewById(R.id.editSchedule)).setText("Pill B");
        int dropped;
        // The id of the 20:00 row is read before deletion, so the test can later check that
        // neither the stored times nor any alarm still uses it.
        try (Cursor c = query(ContractClass.PillsTimes.CONTENT_URI, "time=?", "20:00")) {
            c.moveToFirst();
            dropped = c.getInt(c.getColumnIndex("_id"));
        }
        ((LinearLayout) form.findViewById(R.id.old_time_container)).getChildAt(1).findViewById(R.id.btn_del_time).performClick();
        confirm();
        form.findViewById(R.id.btn_add_time).performClick();
        // In an edit form, new_time_container holds only the row btn_add_time just added, so child
        // 0 is that row.
        setTime(form, ((LinearLayout) form.findViewById(R.id.new_time_container)).getChildAt(0), 12);
        form.findViewById(R.id.fabDone).performClick();
        try (Cursor c = query(ContractClass.PillsSchedule.CONTENT_URI, "_id=?", "" + scheduleId)) {
            assertTrue(c.moveToFirst());
            assertEquals("Pill B", c.getString(c.getColumnIndex("title")));
        }
        List<String> times = new ArrayList<>();
        List<Integer> timeIds = new ArrayList<>();
        // Sorting by the zero-padded "time" text puts "08:00" before "12:00", so the list can be
        // compared in order.
        try (Cursor c = resolver.query(ContractClass.PillsTimes.CONTENT_URI, null, "schedule_id=?", new String[]{"" + scheduleId}, "time")) {
            while (c.moveToNext()) {
                times.add(c.getString(c.getColumnIndex("time")));
                timeIds.add(c.getInt(c.getColumnIndex("_id")));
            }
        }
        assertEquals(Arrays.asList("08:00", "12:00"), times);
        // Still two alarms: the one for 20:00 has gone and one for 12:00 has been set.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's saved intent carries a "time_id" extra, which must be one of the
            // schedule's remaining time ids.
            assertTrue(timeIds.contains(shadowOf(alarm.operation).getSavedIntent().getIntExtra("time_id", 0)));
        }
        assertFalse(timeIds.contains(dropped));

        // Delete: the schedule, its times and its taken records go, and so do its alarms.
        ContentValues taken = new ContentValues();
        // A taken record is inserted directly; its time_id of 1 is arbitrary, because the checks
        // below match on schedule_id only.
        taken.put("date", "2026-01-01");
        taken.put("schedule_id", scheduleId);
        taken.put("time_id", 1);
        resolver.insert(ContractClass.PillsTaken.CONTENT_URI, taken);
        listScreen = list(0);
        row(listScreen.findViewById(R.id.recyclerView), 0).performClick();
        form = editor(shadowOf(listScreen).getNextStartedActivity());
        // Deletion runs from the editor's options menu and must be confirmed in a dialog.
        shadowOf(form).clickMenuItem(R.id.action_schedule_delete);
        confirm();
        try (Cursor c = query(ContractClass.PillsSchedule.CONTENT_URI, "_id=?", "" + scheduleId)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = query(ContractClass.PillsTaken.CONTENT_URI, "schedule_id=?", "" + scheduleId)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = query(ContractClass.PillsTimes.CONTENT_URI, "schedule_id=?", "" + scheduleId)) {
            assertEquals(0, c.getCount());
        }
        // Removing the schedule must also cancel the alarms for all of its times.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void savedFromTheAlarmScreenTheFormMakesWayForTheMainScreen() {
        // The alarm screen opens the editor with back false, so saving goes on to the main screen;
        // a form left behind it would come back on back and save its times a second time.
        ScheduleUpdateActivity form = editor(new Intent(context, ScheduleUpdateActivity.class).putExtra("back", false));
        ((EditText) form.findViewById(R.id.editSchedule)).setText("Pill A");
        // The new form's single time row is set to 08:00, so the save has a time to store.
        setTime(form, ((LinearLayout) form.findViewById(R.id.new_time_container)).getChildAt(0), 8);
        form.findViewById(R.id.fabDone).performClick();
        // The main screen must be the next activity started, and the form must finish so it is not
        // left behind it.
        assertEquals(MainActivity.class.getName(), nextStarted(form));
        assertTrue(form.isFinishing());
    }

    /**
     * Inserts count schedules with only a title and a date. The day cycles from 1 to 9 through 1 +
     * i % 9, so i = 9 gives "2026-01-01" and i = 10 gives "2026-01-02". Days stay single-digit,
     * which keeps the "0" prefix valid.
     */
    private void schedules(int count) {
        for (int i = 0; i < count; i++) {
            ContentValues v = new ContentValues();
            v.put("title", "Pill " + i);
            v.put("date", "2026-01-0" + (1 + i % 9));
            resolver.insert(ContractClass.PillsSchedule.CONTENT_URI, v);
        }
    }

    private static View row(RecyclerView recycler, int position) {
        // Measuring with spec 0 and laying out into 1000 by 5000 makes the layout manager create
        // child views. The position is a child index, which equals the adapter position only while
        // the list is scrolled to the top.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
        return recycler.getChildAt(position);
    }

    private String nextStarted(Activity activity) {
        // Pops the next started intent from the shadow, so two calls in a row return two different
        // starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The free category (1) still gets the editor with 9 schedules. At 10 it gets the info screen,
     * whose text names the limit and whose button leads to premium. Category 0 gets the editor
     * either way.
     */
    @Test
    public void atTenSchedulesTheFreeCategoryGetsTheLimitScreenInsteadOfTheEditor() {
        schedules(9);
        ScheduleListActivity listScreen = list(1);
        listScreen.findViewById(R.id.fabAdd).performClick();
        assertEquals(ScheduleUpdateActivity.class.getName(), nextStarted(listScreen));

        // One more insert makes 10, and a new list instance is needed to count them again.
        schedules(1);
        listScreen = list(1);
        listScreen.findViewById(R.id.fabAdd).performClick();
        Intent info = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(300, info.getIntExtra("category", 0));
        InfoActivity infoScreen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        // The check only asks that the number 10 appear somewhere in the info text.
        assertTrue(((TextView) infoScreen.findViewById(R.id.infoText)).getText().toString().contains("10"));
        infoScreen.findViewById(R.id.btnGo).performClick();
        assertEquals(PremiumActivity.class.getName(), nextStarted(infoScreen));

        // A paid category has no limit.
        listScreen = list(0);
        listScreen.findViewById(R.id.fabAdd).performClick();
        assertEquals(ScheduleUpdateActivity.class.getName(), nextStarted(listScreen));
    }

    @Test
    public void overTheLimitTheChosenSchedulesStayVisibleAndTheRestAreHidden() {
        // Twelve schedules put the pills category over the limit of ten.
        schedules(12);
        // The extras MainActivity.freeAppInit gives for a pills category over the limit.
        Intent over = new Intent(context, InfoSubscriptionOverActivity.class).putExtra("app_category", 2);
        InfoSubscriptionOverActivity overScreen = Robolectric.buildActivity(InfoSubscriptionOverActivity.class, over).setup().get();
        overScreen.findViewById(R.id.btnLimit).performClick();
        // The selection screen is started for a result, so the request is kept and the result can
        // later be delivered back through receiveResult.
        Intent select = shadowOf(overScreen).getNextStartedActivityForResult().intent;
        assertEquals(SelectSchedulesActivity.class.getName(), select.getComponent().getClassName());

        SelectSchedulesActivity selectScreen = Robolectric.buildActivity(SelectSchedulesActivity.class, select).setup().get();
        loaded(selectScreen);
        RecyclerView recycler = selectScreen.findViewById(R.id.recyclerView);
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // row lays the list out again on each call, so the name is read from the row as drawn
            // after its click.
            row(recycler, i).performClick();
            chosen.add(((TextView) row(recycler, i).findViewById(R.id.itemName)).getText().toString());
        }
        selectScreen.findViewById(R.id.fabDone).performClick();
        // Finishing the selection asks for confirmation before the screen sets its result and
        // finishes.
        confirm();
        assertTrue(selectScreen.isFinishing());

        // Hands the selection screen's result code and data to the over-limit screen as if that
        // result had just come back. That screen must then start MainActivity.
        shadowOf(overScreen).receiveResult(select, shadowOf(selectScreen).getResultCode(), shadowOf(selectScreen).getResultIntent());
        assertEquals(MainActivity.class.getName(), nextStarted(overScreen));
        List<String> visible = new ArrayList<>();
        // Sorting by date and then title gives "Pill 0" and then "Pill 9", both dated 2026-01-01.
        // The two names chosen from the top of the selection list must match this order exactly.
        try (Cursor c = resolver.query(ContractClass.PillsSchedule.CONTENT_URI, null, "visible=?", new String[]{"1"}, "date, title")) {
            while (c.moveToNext()) visible.add(c.getString(c.getColumnIndex("title")));
        }
        assertEquals(chosen, visible);
        try (Cursor c = resolver.query(ContractClass.FieldsNumber.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            // The first column of the first FieldsNumber row must equal the two schedules kept.
            assertEquals(2, c.getInt(0));
        }
    }

    /**
     * Counts records for a time across every date and schedule, which is enough because each test
     * starts from an empty provider.
     */
    private int takenCount(int timeId) {
        try (Cursor c = query(ContractClass.PillsTaken.CONTENT_URI, "time_id=?", "" + timeId)) {
            return c.getCount();
        }
    }

    /**
     * Filled by todayCard: index i holds the id of the "00:0i" time, so tests can count that
     * time's records.
     */
    private final int[] timeIds = new int[2];

    /**
     * Starts the calendar of a paid category with the schedule "Iron" at 00:00 and 00:01, after
     * storing for today a record of type types[i] (0 taken, 1 missed) for time i, and returns
     * today's day card.
     */
    private View todayCard(int... types) {
        // Cleared before MainActivity is created, so it starts as it would on a later launch.
        MainPreferences.getInstance(context).setFirstRun(false);
        ContentValues v = new ContentValues();
        v.put("title", "Iron");
        // The start date is in the past, so today falls on or after the schedule's first day.
        v.put("date", "2020-01-01");
        int scheduleId = (int) ContentUris.parseId(resolver.insert(ContractClass.PillsSchedule.CONTENT_URI, v));
        for (int i = 0; i < 2; i++) {
            v = new ContentValues();
            v.put("schedule_id", scheduleId);
            // "00:0" + i gives "00:00" for i = 0 and "00:01" for i = 1.
            v.put("time", "00:0" + i);
            timeIds[i] = (int) ContentUris.parseId(resolver.insert(ContractClass.PillsTimes.CONTENT_URI, v));
        }
        for (int i = 0; i < types.length; i++) {
            v = new ContentValues();
            // Records are dated today in TrackerLab's stored format, the same form the card's date
            // is compared in below.
            v.put("date", TrackerLab.dateToStore(new Date()));
            v.put("schedule_id", scheduleId);
            v.put("time_id", timeIds[i]);
            v.put("type", types[i]);
            resolver.insert(ContractClass.PillsTaken.CONTENT_URI, v);
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // What the purchase path sets once billing finds a subscription (IabActivity).
        controller.get().appCategory = 0;
        // The category is set between create and start, so every later lifecycle step sees
        // category 0.
        controller.start().postCreate(null).resume().visible();
        MainActivity main = controller.get();
        String today = TrackerLab.dateToStore(new Date());
        View card = null;
        // Polls for up to 100 rounds. Each round sleeps 10 ms of real time so that loaders on
        // other threads can progress, then moves the main looper on by 200 ms. If no card turns
        // up, the method returns null.
        for (int i = 0; i < 100 && card == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Several DayFragments can exist at once, so the card is the one whose
                // ARG_CURRENT_DATE formats to today.
                if (f instanceof DayFragment && f.getView() != null && today.equals(
                        TrackerLab.dateToStore((Date) f.getArguments().getSerializable("ARG_CURRENT_DATE")))) {
                    card = f.getView();
                }
            }
        }
        return card;
    }

    /**
     * With time 0 taken and time 1 pending, each list holds one row; a tick must add a record and
     * an untick must remove one.
     */
    @Test
    public void dayCardPillRowsShowAndChangeTheTakenRecords() {
        // 00:00 was taken today from its notification.
        View card = todayCard(0);
        RecyclerView need = card.findViewById(R.id.recyclerViewNeed);
        RecyclerView done = card.findViewById(R.id.recyclerViewDone);
        assertEquals(1, need.getAdapter().getItemCount());
        assertEquals(1, done.getAdapter().getItemCount());
        assertTrue(((TextView) row(need, 0).findViewById(R.id.itemTitle)).getText().toString().contains("Iron"));

        // Ticking the pending row records it; unticking the taken one removes its record.
        row(need, 0).findViewById(R.id.checkTodoDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, takenCount(timeIds[1]));
        row(done, 0).findViewById(R.id.checkTodoDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, takenCount(timeIds[0]));
    }

    @Test
    public void scheduleEndDateAcrossTheAutumnClockChangeIsTheCoursesLastDay() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for the whole JVM, so it is restored in the finally block
        // for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // 30 days from October 1st end on the 30th; clocks go back on the 25th.
            ContentValues v = new ContentValues();
            v.put("title", "Pill");
            v.put("date", "2026-10-01");
            v.put("number_days", 30);
            // One cycle of 30 days, with no break, so the course's end is its only end date.
            v.put("number_cycles", 1);
            resolver.insert(ContractClass.PillsSchedule.CONTENT_URI, v);
            String info = ((TextView) row(list(0).findViewById(R.id.recyclerView), 0).findViewById(R.id.item_info)).getText().toString();
            // Built after the zone change, so this is midnight in Berlin, formatted the same way
            // as the list's date.
            Date end = new GregorianCalendar(2026, Calendar.OCTOBER, 30).getTime();
            // The row text is passed as the failure message, so a mismatch shows what the list
            // actually displayed.
            assertTrue(info, info.contains(android.text.format.DateFormat.getDateFormat(context).format(end)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The selection list must tie each row's checkbox to its position and not to the recycled
     * holder.
     */
    @Test
    public void scrolledScheduleRowsShowTheirOwnSelection() {
        schedules(12);
        SelectSchedulesActivity screen = Robolectric.buildActivity(SelectSchedulesActivity.class).setup().get();
        loaded(screen);
        RecyclerView recycler = screen.findViewById(R.id.recyclerView);
        // With no cache of off-screen rows, scrolling down and back binds each holder to another row.
        recycler.setItemViewCacheSize(0);
        recycler.measure(0, 0);
        // A height of 300 lays out only some of the 12 rows, so scrolling has to rebind holders.
        recycler.layout(0, 0, 1000, 300);
        recycler.getChildAt(0).performClick();
        // Scrolls to the end and back to the top, re-measuring after each scroll so that the
        // layout applies it.
        for (int position : new int[]{11, 0}) {
            recycler.scrollToPosition(position);
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1000, 300);
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View row = recycler.getChildAt(i);
                // Only the row at adapter position 0, the one clicked, may show a tick.
                assertEquals(recycler.getChildAdapterPosition(row) == 0, ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
            }
        }
    }

    /**
     * Drives DailyTodoAdapter directly in a plain activity, without the calendar around it.
     */
    @Test
    public void twoPillRowsTickedWithinTheDelayAreTheOnesMarkedDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<TodoItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three items titled "Pill 0" to "Pill 2", timed 08:00, 08:01 and 08:02.
            items.add(new TodoItem("Pill " + i, i, "08:0" + i, 1, "", "", 0, 0, 0, false, false, false, "2026-01-01", false));
        }
        Date today = new Date();
        DailyTodoAdapter adapter = new DailyTodoAdapter(activity, today, today, items, 0);
        List<String> done = new ArrayList<>();
        // The listener collects, in order, the titles of the items the adapter reports as changed.
        adapter.setOnItemChangeListener((date, item) -> done.add(item.getTitle()));
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        // Both rows are clicked before any idle, so both ticks fall inside the same delay.
        row(recycler, 0).findViewById(R.id.checkTodoDone).performClick();
        row(recycler, 1).findViewById(R.id.checkTodoDone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Both ticked items are reported, in the order they were clicked.
        assertEquals(Arrays.asList("Pill 0", "Pill 1"), done);
        // The adapter works on the list it was given, so once the two ticked items are taken out,
        // "Pill 2" is at index 0.
        assertEquals("Pill 2", items.get(0).getTitle());
    }

    // With nothing left to take, a day on which two pills were missed is all done only once both
    // are taken.
    @Test
    public void dayCardIsAllDoneOnlyWhenNoMissedPillIsLeft() {
        // Both times are stored as missed for today, so both rows start in the done list and
        // nothing is left pending.
        View card = todayCard(1, 1);
        RecyclerView done = card.findViewById(R.id.recyclerViewDone);
        View status = card.findViewById(R.id.todo_color);
        for (int i = 0; i < 2; i++) {
            // Before each tick the status view still uses checkbox_empty; the shadow reports which
            // drawable resource the background was created from.
            assertEquals(R.drawable.checkbox_empty, shadowOf(status.getBackground()).getCreatedFromResId());
            row(done, i).findViewById(R.id.checkTodoDone).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // Only after both missed pills have been ticked may the status change away from
        // checkbox_empty.
        assertNotEquals(R.drawable.checkbox_empty, shadowOf(status.getBackground()).getCreatedFromResId());
    }
}
