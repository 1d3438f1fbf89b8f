package com.soldevio.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.fragments.CalendarFragment;
import com.soldevio.calendar.fragments.DayFragment;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.settings.SettingsActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainPreferences prefs;

    @Before
    public void setUp() {
        // MainPreferences keeps the SharedPreferences of the first test's application.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        prefs = MainPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the work posted for the next millis, giving a loader's background query time to come back. */
    static void settle(long millis) {
        for (long t = 0; t <= millis; t += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits (up to 20 s) until a loader's result has made the screen ready. */
    static void await(BooleanSupplier ready) {
        for (int i = 0; i < 800 && !ready.getAsBoolean(); i++) {
            settle(0);
        }
        assertTrue(ready.getAsBoolean());
    }

    /** Waits until the calendar has loaded its data and shows it. */
    private static void awaitCalendar(MainActivity main) {
        await(() -> main.mDayAdapter != null);
        settle(1000);
    }

    /** Waits until the schedule list has loaded its data and shows it. */
    private static void awaitList(ScheduleListActivity list) {
        await(() -> list.findViewById(R.id.data_container).getVisibility() == View.VISIBLE);
        settle(1000);
    }

    /** Draws the window frame by frame, as the screen does, so that the sliding panel's animation runs. */
    private static void frames(MainActivity main, long millis) {
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t <= millis; t += 16) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    /** The state a finished first run leaves; the tutorial is already seen. */
    private MainActivity startMain() {
        prefs.setFirstRun(false);
        prefs.setIsTutorial(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCalendar(main);
        return main;
    }

    private static DayFragment dayPage(MainActivity main) {
        return (DayFragment) main.mDayAdapter.instantiateItem(main.mDayViewPager, main.mDayViewPager.getCurrentItem());
    }

    /**
     * Swipes the day pager to today + offset, waits for the week pager to follow and returns the
     * drawable of that day's week cell (plain, period, forecast or ovulation).
     */
    private static int look(MainActivity main, int offset) {
        main.mDayViewPager.setCurrentItem(50000 + offset, false);
        settle(700);
        Calendar c = day(offset);
        CalendarFragment week = (CalendarFragment) main.mWeekAdapter.instantiateItem(main.mWeekViewPager,
                main.mWeekViewPager.getCurrentItem());
        RecyclerView grid = week.getView().findViewById(R.id.calendar_grid);
        View cell = grid.getChildAt((c.get(Calendar.DAY_OF_WEEK) + 7 - c.getFirstDayOfWeek()) % 7);
        return shadowOf(cell.findViewById(R.id.radio_day_item).getBackground()).getCreatedFromResId();
    }

    private static List<String> periodDays() {
        List<String> days = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContractClass.Periods.CONTENT_URI,
                null, "is_period = ?", new String[]{"1"}, "date")) {
            while (c.moveToNext()) {
                days.add(c.getString(c.getColumnIndex("date")));
            }
        }
        return days;
    }

    private static String store(int offset) {
        return TrackerLab.dateToStore(day(offset).getTime());
    }

    // Job 1: a fresh install goes to ParamsActivity; done stores the cycle and its period days and
    // opens the calendar, which shows them and the forecast.
    @Test
    public void launcherSendsAFreshInstallToParams() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ParamsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("flag", true));
        assertTrue(main.isFinishing());

        ParamsActivity params = Robolectric.buildActivity(ParamsActivity.class, next).setup().get();
        ((EditText) params.findViewById(R.id.editLength)).setText("30");
        ((EditText) params.findViewById(R.id.editMenstruation)).setText("4");
        params.findViewById(R.id.editDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) params.getFragmentManager()
                        .findFragmentByTag("DATE_PICKER_DIALOG_TAG_START");
        Calendar last = day(-28);
        params.onDateSet(picker, last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH));
        params.findViewById(R.id.fabDone).performClick();

        assertEquals(30, prefs.getPeriodLength());
        assertEquals(4, prefs.getDaysInPeriod());
        assertFalse(prefs.getFirstRun());
        assertEquals(List.of(store(-28), store(-27), store(-26), store(-25)), periodDays());
        next = shadowOf(params).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(params.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        awaitCalendar(main);
        String info = ((TextView) dayPage(main).getView().findViewById(R.id.period_info)).getText().toString();
        assertTrue(info, info.startsWith("Today is the 29th day of the current cycle"));
        assertTrue(info, info.endsWith("Period expected in 2 days"));
        assertEquals(R.drawable.period_rose, look(main, -26));
        assertEquals(R.drawable.radio_background_date, look(main, -24));
        assertEquals(R.drawable.period_forecast_rose, look(main, 2));
    }

    private static int weekOf(int offset) {
        Calendar today = day(0);
        return (int) Math.floor((offset + (today.get(Calendar.DAY_OF_WEEK) + 7 - today.getFirstDayOfWeek()) % 7) / 7.0);
    }

    private static int monthOf(int offset) {
        Calendar c = day(offset);
        Calendar today = day(0);
        return (c.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + c.get(Calendar.MONTH) - today.get(Calendar.MONTH);
    }

    // Job 2: the first start's tutorial runs to its end; the day, week and month pagers follow each
    // other; the restore action returns to today.
    @Test
    public void pagersMoveTogetherAndRestoreReturnsToToday() {
        prefs.setFirstRun(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCalendar(main);
        int steps = 0;
        for (View dismiss; (dismiss = main.getWindow().getDecorView().findViewById(R.id.tv_dismiss)) != null; steps++) {
            dismiss.performClick();
            settle(100);
        }
        assertEquals(6, steps);
        assertFalse(prefs.getIsTutorial());

        main.mDayViewPager.setCurrentItem(50000 + 10, false);
        settle(700);
        assertEquals(50000 + weekOf(10), main.mWeekViewPager.getCurrentItem());

        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        frames(main, 1000);
        assertEquals(View.VISIBLE, main.mMonthViewPager.getVisibility());
        assertEquals(50000 + monthOf(10), main.mMonthViewPager.getCurrentItem());

        shadowOf(main).clickMenuItem(R.id.action_restore);
        frames(main, 1000);
        assertEquals(50000, main.mDayViewPager.getCurrentItem());
        assertEquals(50000, main.mWeekViewPager.getCurrentItem());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        // A tap on a week cell opens that day.
        CalendarFragment week = (CalendarFragment) main.mWeekAdapter.instantiateItem(main.mWeekViewPager, 50000);
        RecyclerView grid = week.getView().findViewById(R.id.calendar_grid);
        int todayCell = (day(0).get(Calendar.DAY_OF_WEEK) + 7 - day(0).getFirstDayOfWeek()) % 7;
        int other = todayCell == 0 ? 1 : 0;
        grid.getChildAt(other).findViewById(R.id.radio_day_item).performClick();
        settle(1000);
        assertEquals(50000 + other - todayCell, main.mDayViewPager.getCurrentItem());
        // A tap on the day already shown changes no page; the next swipe still moves the week.
        grid.getChildAt(other).findViewById(R.id.radio_day_item).performClick();
        settle(1000);
        main.mDayViewPager.setCurrentItem(50000 + 10, false);
        settle(700);
        assertEquals(50000 + weekOf(10), main.mWeekViewPager.getCurrentItem());
    }

    /** Opens the day today + offset and taps its period box. */
    private static void tick(MainActivity main, int offset) {
        main.mDayViewPager.setCurrentItem(50000 + offset, false);
        settle(700);
        dayPage(main).getView().findViewById(R.id.check_period).performClick();
        settle(500);
    }

    // Job 3: ticking a day's period box marks the day (and the days of a new period run);
    // unticking removes it; the week calendar and the forecast follow.
    @Test
    public void tickingThePeriodBoxMarksTheDay() {
        MainActivity main = startMain();
        tick(main, 0);
        assertEquals(List.of(store(0), store(1), store(2), store(3), store(4)), periodDays());
        assertEquals(R.drawable.period_rose, look(main, 0));
        assertEquals(R.drawable.period_forecast_rose, look(main, 28));

        tick(main, 0);
        assertEquals(List.of(store(1), store(2), store(3), store(4)), periodDays());
        assertEquals(R.drawable.radio_background_date, look(main, 0));
        assertEquals(R.drawable.radio_background_date, look(main, 28));
        assertEquals(R.drawable.period_forecast_rose, look(main, 29));
    }

    // A new period run over a day that already holds a temperature keeps that day's row and date.
    @Test
    public void aPeriodRunKeepsTheDayThatHoldsData() {
        ContentValues row = new ContentValues();
        row.put("date", store(2));
        row.put("temperature", 36.6F);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContractClass.Periods.CONTENT_URI, row);
        tick(startMain(), 0);
        assertEquals(List.of(store(0), store(1), store(2), store(3), store(4)), periodDays());
    }

    // A day page told to show its period while its box is already ticked still reports the next
    // untick.
    @Test
    public void aRefreshOfATickedPeriodBoxKeepsTheNextUntick() {
        MainActivity main = startMain();
        tick(main, 0);
        dayPage(main).updatePeriodDays();
        tick(main, 0);
        assertEquals(List.of(store(1), store(2), store(3), store(4)), periodDays());
    }

    // Once the expected period has begun, the day text counts its days up from the first.
    @Test
    public void periodTextCountsTheDaysOfAnExpectedPeriodThatHasBegun() {
        DayFragment page = dayPage(startMain());
        page.updatePeriodInfo2(true, 2, 30, 28, true, -2, false, 0, false, 0, 0, 0, "", false);
        String info = ((TextView) page.getView().findViewById(R.id.period_info)).getText().toString();
        assertTrue(info, info.endsWith("The 3rd day of the expected period"));
    }

    private static Intent clickDrawer(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    // Job 21: each drawer item starts its screen; share and rate send their intents.
    @Test
    public void drawerItemsStartTheirScreens() {
        MainActivity main = startMain();
        assertEquals(CycleListActivity.class.getName(), clickDrawer(main, R.id.drawer_item_cycles).getComponent().getClassName());
        Intent settings = clickDrawer(main, R.id.drawer_item_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(100, settings.getIntExtra("category", 0));
        assertEquals(MessagesActivity.class.getName(), clickDrawer(main, R.id.drawer_item_email).getComponent().getClassName());
        assertEquals(SendActivity.class.getName(), clickDrawer(main, R.id.drawer_item_report).getComponent().getClassName());
        // The free version offers pills, notes, no-ads and premium through PremiumActivity.
        int[] premiumItems = {R.id.drawer_item_pills, R.id.drawer_item_notes, R.id.drawer_item_noads, R.id.drawer_item_pro};
        String[] sources = {"schedules_menu", "notes_menu", "ads_menu", "unlimited_menu"};
        for (int i = 0; i < premiumItems.length; i++) {
            Intent premium = clickDrawer(main, premiumItems[i]);
            assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
            assertEquals(sources[i], premium.getStringExtra("source"));
        }

        Intent share = clickDrawer(main, R.id.drawer_item_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Period Calendar\nhttps://play.google.com/store/apps/details?id=com.soldevio.calendar",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        Intent rate = clickDrawer(main, R.id.drawer_item_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.soldevio.calendar", rate.getDataString());
    }

    private static void addSchedule() {
        ContentValues schedule = new ContentValues();
        schedule.put("title", "Pill");
        schedule.put("date", store(0));
        schedule.put("number_days", 21);
        long id = android.content.ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContractClass.PillsSchedule.CONTENT_URI, schedule));
        ContentValues time = new ContentValues();
        time.put("schedule_id", id);
        time.put("time", "09:00");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContractClass.PillsTimes.CONTENT_URI, time);
    }

    // Job 25: with a schedule, a paid category is told once why reminders may not come; "know more"
    // leads to the battery-optimisation request.
    @Test
    public void importantInformationLeadsToTheBatteryRequest() {
        addSchedule();
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ScheduleListActivity.class).putExtra("app_category", 0);
        ScheduleListActivity schedules = Robolectric.buildActivity(ScheduleListActivity.class, list).setup().get();
        awaitList(schedules);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertFalse(prefs.getIsDialog("PREF_IS_IMPORTANT_INFORMATION_DIALOG"));

        Intent info = shadowOf(schedules).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(3, info.getIntExtra("id", 0));
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, info).setup().get();
        message.findViewById(R.id.btnFirst).performClick();
        Intent request = shadowOf(message).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.soldevio.calendar", request.getDataString());
    }

    // The first-run branch: wrong or missing entries store nothing; closing Params or pressing back
    // twice goes on with the defaults; once done, the launcher opens the calendar itself.
    @Test
    public void firstRunBranch() {
        Intent first = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
        ParamsActivity params = Robolectric.buildActivity(ParamsActivity.class, first).setup().get();
        ((EditText) params.findViewById(R.id.editLength)).setText("0");
        params.findViewById(R.id.fabDone).performClick();
        assertEquals("Please correct the fields", ShadowToast.getTextOfLatestToast());
        ((EditText) params.findViewById(R.id.editMenstruation)).setText("");
        params.findViewById(R.id.fabDone).performClick();
        assertEquals("Please fill in the required fields", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getFirstRun());
        assertNull(shadowOf(params).getNextStartedActivity());

        shadowOf(params).clickMenuItem(R.id.action_close);
        assertFalse(prefs.getFirstRun());
        assertEquals(28, prefs.getPeriodLength());
        assertEquals(5, prefs.getDaysInPeriod());
        assertTrue(periodDays().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(params).getNextStartedActivity().getComponent().getClassName());
        assertTrue(params.isFinishing());

        prefs.setFirstRun(true);
        params = Robolectric.buildActivity(ParamsActivity.class, first).setup().get();
        params.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(params).getNextStartedActivity());
        params.onBackPressed();
        assertFalse(prefs.getFirstRun());
        assertEquals(MainActivity.class.getName(), shadowOf(params).getNextStartedActivity().getComponent().getClassName());
        assertTrue(params.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // The period box rules: a day near a marked day is added alone, a future day is refused, and a
    // day that holds other data keeps its row when unticked.
    @Test
    public void periodBoxRules() {
        ContentValues row = new ContentValues();
        row.put("date", store(-4));
        row.put("is_period", 1);
        row.put("sex", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContractClass.Periods.CONTENT_URI, row);
        MainActivity main = startMain();

        tick(main, 0);
        assertEquals(List.of(store(-4), store(0)), periodDays());

        tick(main, 1);
        assertFalse(((android.widget.CheckBox) dayPage(main).getView().findViewById(R.id.check_period)).isChecked());
        assertEquals("You cannot mark a day in the future", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(store(-4), store(0)), periodDays());

        tick(main, -4);
        assertEquals(List.of(store(0)), periodDays());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContractClass.Periods.CONTENT_URI,
                null, "date = ?", new String[]{store(-4)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("sex")));
            assertTrue(c.isNull(c.getColumnIndex("is_period")));
        }
    }

    // Share and rate need a connection; without one they only say so.
    @Test
    public void shareAndRateNeedAConnection() {
        MainActivity main = startMain();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(clickDrawer(main, R.id.drawer_item_share));
        assertNull(clickDrawer(main, R.id.drawer_item_rate));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    // The important-information dialog shows only for a paid category with a schedule, and only
    // until its button has been used.
    @Test
    public void importantInformationOnlyWhenTheCodeDecides() {
        addSchedule();
        startMain();
        awaitList(Robolectric.buildActivity(ScheduleListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScheduleListActivity.class).putExtra("app_category", 1)).setup().get());
        prefs.setIsDialog("PREF_IS_IMPORTANT_INFORMATION_DIALOG", false);
        awaitList(Robolectric.buildActivity(ScheduleListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScheduleListActivity.class).putExtra("app_category", 0)).setup().get());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
