/*
 * Exercises pill and cycle reminders from stored data to posted notifications. Schedules, intake
 * times and periods are written through the content provider, and alarms are set by
 * AlarmPillsReceiver or RestartReceiver and fired through the shadow alarm manager. Notification
 * work that receivers enqueue is caught by the custom job-scheduler shadow; runWork then hands it
 * to a NotificationJobIntentService. Helpers find an alarm by action and time id, and tap
 * notification actions through their pending intents. setUp resets the preferences singleton and
 * the recorded work, because both are static and would otherwise carry over between tests.
 */
package com.soldevio.calendar.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.SoundListActivity;
import com.soldevio.calendar.TextActivity;
import com.soldevio.calendar.TodoUpdateActivity;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs 8, 9 and 10: intake reminders, daily reminders and re-arming after boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PillRemindersTest.WorkRecordingJobScheduler.class)
public class PillRemindersTest {

    /** Robolectric's job scheduler drops the work of enqueue; this one keeps it to be run by hand. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the shadow instance Robolectric creates and the test read one list; setUp and
         * runWork clear it.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            // The work is recorded and then passed on unchanged, so the job is still scheduled as
            // in the stock shadow.
            return super.enqueue(job, item);
        }
    }

    private Context context;
    private ContentResolver resolver;
    private ShadowAlarmManager alarms;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // MainPreferences keeps the SharedPreferences of the first test's application.
        ReflectionHelpers.setStaticField(MainPreferences.class, "INSTANCE", null);
        WorkRecordingJobScheduler.work.clear();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // The shadows expose the scheduled alarms and the posted notifications for the checks
        // below.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    private static String now() {
        // The current time as HH:mm, used as an intake time so that its reminder belongs to this
        // minute.
        return TrackerLab.calendarToString(Calendar.getInstance(), "HH:mm");
    }

    private static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** A schedule started {@code startedDaysAgo} days ago, every day, with its intake times; returns the time ids. */
    private List<Integer> schedule(String title, int startedDaysAgo, int active, String... times) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        // A negative startedDaysAgo dates the start in the future: -2 makes a schedule that begins
        // in two days.
        v.put("date", TrackerLab.dateToStore(daysFromToday(-startedDaysAgo)));
        v.put("number_cycles", 1);
        v.put("active", active);
        // ContentUris.parseId reads the id of the new row from the last segment of the returned
        // URI.
        int id = (int) ContentUris.parseId(resolver.insert(ContractClass.PillsSchedule.CONTENT_URI, v));
        List<Integer> ids = new ArrayList<>();
        for (String time : times) {
            v = new ContentValues();
            v.put("schedule_id", id);
            v.put("time", time);
            ids.add((int) ContentUris.parseId(resolver.insert(ContractClass.PillsTimes.CONTENT_URI, v)));
        }
        return ids;
    }

    private int scheduleIdOf(int timeId) {
        // Precondition: the time row exists; moveToFirst is not checked, so getInt would fail on
        // an unknown id.
        try (Cursor c = resolver.query(ContractClass.PillsTimes.CONTENT_URI, null, "_id=?", new String[]{"" + timeId}, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex("schedule_id"));
        }
    }

    /** The pending alarm of this action (and, for pill alarms, this time id), or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action, int timeId) {
        // Returns the first match; a timeId below 0 matches any alarm of the action, and the daily
        // alarms are looked up this way with -1.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The saved intent is the one wrapped in the alarm's PendingIntent, which carries the
            // action and the time_id extra.
            Intent saved = shadowOf(a.operation).getSavedIntent();
            if (action.equals(saved.getAction()) && (timeId < 0 || saved.getIntExtra("time_id", -1) == timeId)) {
                return a;
            }
        }
        return null;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Delivers the alarm's broadcast; idling lets the receiver and anything it posts run
        // before the checks.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a notification action as a tap would; a cancelled PendingIntent fails the test instead
     * of being ignored.
     */
    private static void tap(PendingIntent action) {
        try {
            action.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the enqueued notification work as the job service would. */
    private void runWork() {
        // One service handles every recorded intent in the order it was enqueued; the list is then
        // emptied so later isEmpty checks see only new work.
        NotificationJobIntentService service = Robolectric.buildService(NotificationJobIntentService.class).create().get();
        for (Intent intent : WorkRecordingJobScheduler.work) {
            service.onHandleWork(intent);
        }
        WorkRecordingJobScheduler.work.clear();
    }

    private int takenType(int timeId) {
        try (Cursor c = resolver.query(ContractClass.PillsTaken.CONTENT_URI, null, "time_id=?", new String[]{"" + timeId}, null)) {
            // -1 when nothing is recorded for the time; the tests read 0 after the taken action
            // and 1 after missed.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("type")) : -1;
        }
    }

    /** Fires the intake alarm of a new every-day schedule with this intake time; returns its time id. */
    private int fireIntake(String time, int startedDaysAgo) {
        int timeId = schedule("Iron", startedDaysAgo, 1, time).get(0);
        // Arms the intake alarm, then fires it at once through the shadow, whatever its trigger
        // time.
        AlarmPillsReceiver.scheduleAlarmPills(context, "ALARM_ACTION_PILLS", timeId, scheduleIdOf(timeId), time, time, 0);
        fire(alarm("ALARM_ACTION_PILLS", timeId));
        return timeId;
    }

    @Test
    public void intakeAlarmPostsReminderWhoseTakenActionRecordsTheIntakeAndEndsTheRepeats() {
        // Category 0 gets pill reminders; category 1 does not, as a later test shows.
        MainPreferences.getInstance(context).setAppCategory(0);
        String time = now();
        int timeId = fireIntake(time, 3);
        runWork();

        // The reminder's notification id is 100 plus the time id, so each intake time has its own
        // notification.
        Notification n = notifications.getNotification(100 + timeId);
        assertNotNull(n);
        assertEquals("10001", n.getChannelId());
        String title = n.extras.getString(Notification.EXTRA_TITLE);
        // The title starts with the intake time and ends with the schedule title.
        assertTrue(title, title.startsWith(time) && title.endsWith("Iron"));
        assertEquals(context.getString(R.string.info_dont_forget_take_pills), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(TodoUpdateActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Re-armed for tomorrow, and a repeat is chained.
        assertNotNull(alarm("ALARM_ACTION_PILLS", timeId));
        // Firing the intake chains a repeat alarm for the same time id.
        ShadowAlarmManager.ScheduledAlarm repeat = alarm("ALARM_ACTION_PILLS_REPEAT", timeId);
        assertNotNull(repeat);

        // The first action records the intake; the taken row's type is 0 here, while the alarm
        // screen's missed path stores 1.
        tap(n.actions[0].actionIntent);
        assertEquals(0, takenType(timeId));
        assertNull(notifications.getNotification(100 + timeId));

        // The intake is recorded, so the repeat shows nothing and chains no further repeat.
        fire(repeat);
        // No work was enqueued, so no notification was posted.
        assertTrue(WorkRecordingJobScheduler.work.isEmpty());
        assertNull(alarm("ALARM_ACTION_PILLS_REPEAT", timeId));
    }

    @Test
    public void intakeAlarmOpensTheAlarmScreenWhereMissedIsRecorded() {
        MainPreferences.getInstance(context).setAppCategory(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_PILLS_NOTIFICATION_AS_ALARM", true).commit();
        int timeId = fireIntake(now(), 3);
        assertTrue(WorkRecordingJobScheduler.work.isEmpty());
        // The alarm screen is started from the application context, so the intent is read from the
        // application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TodoUpdateActivity.class.getName(), started.getComponent().getClassName());

        TodoUpdateActivity screen = Robolectric.buildActivity(TodoUpdateActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Iron", ((android.widget.TextView) screen.findViewById(R.id.sectionNameTodo)).getText().toString());
        // Choosing cancel and then done records the intake as missed, type 1.
        screen.findViewById(R.id.layoutTodoCancel).performClick();
        screen.findViewById(R.id.fabDone).performClick();
        assertEquals(1, takenType(timeId));
        // The main screen takes its place, so back can't bring it up to record the intake again.
        assertTrue(screen.isFinishing());
    }

    private void periodStartedDaysAgo(int daysAgo) {
        // All periods are deleted first, so each call leaves exactly one five-day period.
        resolver.delete(ContractClass.Periods.CONTENT_URI, null, null);
        for (int i = 0; i < 5; i++) {
            ContentValues v = new ContentValues();
            // Day i of the period is i - daysAgo days from today, so with daysAgo 26 the period
            // runs from 26 to 22 days ago.
            v.put("date", TrackerLab.dateToStore(daysFromToday(i - daysAgo)));
            v.put("is_period", 1);
            resolver.insert(ContractClass.Periods.CONTENT_URI, v);
        }
    }

    /** Fires the daily alarm of this action and returns the text of the notification it posts, or null. */
    private String daily(String action, int notificationId) {
        // Cancelling first keeps a notification from an earlier call from being read as this
        // alarm's.
        manager.cancelAll();
        fire(alarm(action, -1));
        runWork();
        Notification n = notifications.getNotification(notificationId);
        // Null when the alarm posted nothing under this id.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void dailyRemindersTellOfPillsToBuyThePeriodAndOvulation() {
        MainPreferences.getInstance(context).setAppCategory(0);
        // This schedule starts in two days, which gives the buy reminder something to name.
        schedule("Folic", -2, 1, "09:00");
        periodStartedDaysAgo(26);
        // Arms the daily alarms that daily() looks up and fires.
        RestartReceiver.startAlarm(context);

        String buy = daily("ALARM_ACTION_PILLS_BUY", AlarmReceiver.ALARM_ACTION_PILLS_BUY_ID);
        assertTrue(buy, buy.contains("Folic"));
        assertEquals("10002", notifications.getNotification(AlarmReceiver.ALARM_ACTION_PILLS_BUY_ID).getChannelId());
        assertNotNull(daily("ALARM_ACTION_PERIOD", AlarmReceiver.ALARM_ACTION_PERIOD_ID));
        // A period 26 days ago puts ovulation far off, so that reminder stays silent; after a
        // period 10 days ago the results swap.
        assertNull(daily("ALARM_ACTION_OVULATION", AlarmReceiver.ALARM_ACTION_OVULATION_ID));

        periodStartedDaysAgo(10);
        assertNotNull(daily("ALARM_ACTION_OVULATION", AlarmReceiver.ALARM_ACTION_OVULATION_ID));
        assertNull(daily("ALARM_ACTION_PERIOD", AlarmReceiver.ALARM_ACTION_PERIOD_ID));
    }

    @Test
    public void dailyRemindersFollowTheirSettingsDaysBeforeAndCategory() {
        schedule("Folic", -2, 1, "09:00");
        periodStartedDaysAgo(26);
        RestartReceiver.startAlarm(context);
        // The free build's category gets the period reminder but not the pill one.
        MainPreferences.getInstance(context).setAppCategory(1);
        assertNull(daily("ALARM_ACTION_PILLS_BUY", AlarmReceiver.ALARM_ACTION_PILLS_BUY_ID));
        assertNotNull(daily("ALARM_ACTION_PERIOD", AlarmReceiver.ALARM_ACTION_PERIOD_ID));
        // A pills category gets the pill reminder but not the period one.
        MainPreferences.getInstance(context).setAppCategory(2);
        assertNotNull(daily("ALARM_ACTION_PILLS_BUY", AlarmReceiver.ALARM_ACTION_PILLS_BUY_ID));
        assertNull(daily("ALARM_ACTION_PERIOD", AlarmReceiver.ALARM_ACTION_PERIOD_ID));
        // Fewer days before than the period and the new schedule are away, or reminders off.
        MainPreferences.getInstance(context).setAppCategory(0);
        // Preferences are written with commit so the next receiver reads them synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("PREF_PILLS_BEFORE_DAYS", 1).putInt("PREF_PERIOD_BEFORE_DAYS", 1).commit();
        assertNull(daily("ALARM_ACTION_PILLS_BUY", AlarmReceiver.ALARM_ACTION_PILLS_BUY_ID));
        assertNull(daily("ALARM_ACTION_PERIOD", AlarmReceiver.ALARM_ACTION_PERIOD_ID));
        // Two days before now reaches the schedule that starts in two days, so only the disabled
        // switch leaves this reminder out.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_PILLS_BEFORE_DAYS", 2)
                .putBoolean("PREF_PILLS_BEFORE_NOTIFICATION_ENABLE", false).commit();
        assertNull(daily("ALARM_ACTION_PILLS_BUY", AlarmReceiver.ALARM_ACTION_PILLS_BUY_ID));
    }

    @Test
    public void bootReArmsTheDailyAlarmsAndTheIntakeAlarmsOfActiveSchedules() {
        // Two intake times on an active schedule and one on an inactive schedule.
        List<Integer> active = schedule("Iron", 3, 1, "08:00", "20:00");
        int inactive = schedule("Old", 3, 0, "12:00").get(0);
        // The boot broadcast reaches the receiver declared for it, and idling runs that receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        for (String action : new String[]{"ALARM_ACTION_SYSTEM", "ALARM_ACTION_PILLS_BUY", "ALARM_ACTION_PERIOD", "ALARM_ACTION_OVULATION"}) {
            ShadowAlarmManager.ScheduledAlarm daily = alarm(action, -1);
            assertNotNull(action, daily);
            assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        }
        assertNotNull(alarm("ALARM_ACTION_PILLS", active.get(0)));
        assertNotNull(alarm("ALARM_ACTION_PILLS", active.get(1)));
        assertNull(alarm("ALARM_ACTION_PILLS", inactive));
        // Six in all: the four daily alarms and the two intake alarms of the active schedule; the
        // inactive schedule adds none.
        assertEquals(6, alarms.getScheduledAlarms().size());

        // The daily system alarm re-arms them too: a schedule added since gets its intake alarm.
        int added = schedule("Zinc", 3, 1, "10:00").get(0);
        // Firing the system alarm re-arms the intake alarms, so the new time id gets one.
        fire(alarm("ALARM_ACTION_SYSTEM", -1));
        assertNotNull(alarm("ALARM_ACTION_PILLS", added));
    }

    @Test
    public void chosenSoundAndMessageAreUsedByTheNextPillReminder() {
        MainPreferences.getInstance(context).setAppCategory(0);
        SoundListActivity sounds = Robolectric.buildActivity(SoundListActivity.class).setup().get();
        RecyclerView list = sounds.findViewById(R.id.recyclerView);
        // Measured and laid out by hand so the list creates rows to click; row 2 is the third
        // sound in the list.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(2).performClick();
        sounds.findViewById(R.id.fabDone).performClick();
        // Tapping done stores the chosen sound's raw resource id.
        assertEquals(R.raw.tone_mid, MainPreferences.getInstance(context).getPillsNotificationSound());

        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.editMessage)).setText("Take it with water");
        // The message is saved when done is tapped and is used next in place of the default
        // reminder text.
        text.findViewById(R.id.fabDone).performClick();

        int timeId = fireIntake(now(), 3);
        runWork();

        Notification n = notifications.getNotification(100 + timeId);
        assertEquals("Take it with water", n.extras.getString(Notification.EXTRA_TEXT));
        // From Android 8.0 the pills channel carries the sound.
        assertEquals("android.resource://" + context.getPackageName() + "/" + R.raw.tone_mid,
                String.valueOf(manager.getNotificationChannel(n.getChannelId()).getSound()));
    }

    private static long minuteOf(Calendar c) {
        // Seconds and milliseconds are dropped, as intake alarms fall on the minute of their HH:mm
        // time.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void intakeAlarmIsSetForTheNextOccurrenceOfItsTime() {
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.HOUR_OF_DAY, 1);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        // Time id 7 and schedule 1 have no provider rows; only the alarm that is set is checked.
        AlarmPillsReceiver.scheduleAlarmPills(context, "ALARM_ACTION_PILLS", 7, 1, "x", TrackerLab.calendarToString(ahead, "HH:mm"), 0);
        // An hour ahead, the alarm is due at that minute with no day added.
        assertEquals(minuteOf(ahead), alarm("ALARM_ACTION_PILLS", 7).triggerAtTime);
        // Rescheduling the same intake replaces its alarm; a time gone by today is set for tomorrow.
        AlarmPillsReceiver.scheduleAlarmPills(context, "ALARM_ACTION_PILLS", 7, 1, "x", TrackerLab.calendarToString(past, "HH:mm"), 0);
        // The hour that has gone by is moved to tomorrow, and the alarm must fall there.
        past.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(minuteOf(past), alarm("ALARM_ACTION_PILLS", 7).triggerAtTime);
        // Still one alarm: the second call replaced the first for the same action and time id.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void intakeReminderIsLeftOutOffItsDaysOutsideThePillsCategoriesAndWhenSwitchedOff() {
        MainPreferences.getInstance(context).setAppCategory(0);
        // A schedule of 1 day on and 1 off that started yesterday has today off.
        String time = now();
        ContentValues v = new ContentValues();
        v.put("title", "Iron");
        v.put("date", TrackerLab.dateToStore(daysFromToday(-1)));
        // One day on and one off: day 0 was yesterday, so today, day 1, is a break.
        v.put("number_days", 1);
        v.put("number_breaks", 1);
        int scheduleId = (int) ContentUris.parseId(resolver.insert(ContractClass.PillsSchedule.CONTENT_URI, v));
        v = new ContentValues();
        v.put("schedule_id", scheduleId);
        v.put("time", time);
        int timeId = (int) ContentUris.parseId(resolver.insert(ContractClass.PillsTimes.CONTENT_URI, v));
        AlarmPillsReceiver.scheduleAlarmPills(context, "ALARM_ACTION_PILLS", timeId, scheduleId, time, time, 0);
        fire(alarm("ALARM_ACTION_PILLS", timeId));
        // No work was enqueued, because the schedule is not due today.
        assertTrue(WorkRecordingJobScheduler.work.isEmpty());

        // The free build's category, and pill reminders switched off: nothing, but the alarm is re-armed.
        MainPreferences.getInstance(context).setAppCategory(1);
        fireIntake(now(), 3);
        MainPreferences.getInstance(context).setAppCategory(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_PILLS_NOTIFICATION_ENABLE", false).commit();
        int lastId = fireIntake(now(), 3);
        assertTrue(WorkRecordingJobScheduler.work.isEmpty());
        // The intake alarm is re-armed for the next day, but no repeat is chained.
        assertNotNull(alarm("ALARM_ACTION_PILLS", lastId));
        assertNull(alarm("ALARM_ACTION_PILLS_REPEAT", lastId));
    }

    @Test
    public void repeatsFollowTheirIntervalKeepTheIntakeDayAndStopWhenSwitchedOff() {
        MainPreferences.getInstance(context).setAppCategory(0);
        // A 15-minute interval between repeats.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREF_PILLS_REPEAT_INTERVAL", 15).commit();
        Calendar before = Calendar.getInstance();
        int timeId = fireIntake(now(), 3);
        ShadowAlarmManager.ScheduledAlarm repeat = alarm("ALARM_ACTION_PILLS_REPEAT", timeId);
        before.add(Calendar.MINUTE, 15);
        long expected = minuteOf(before);
        // The repeat is due 15 minutes after the intake minute; one extra minute is allowed in
        // case the clock passes a minute boundary between before and the scheduling.
        assertTrue(repeat.triggerAtTime >= expected && repeat.triggerAtTime <= expected + 60000);
        // The intake's own work is dropped so that only the repeat's notification is posted below.
        WorkRecordingJobScheduler.work.clear();

        // A repeat of yesterday's intake that fires today reminds of, and records, yesterday's intake.
        String yesterday = TrackerLab.dateToStore(daysFromToday(-1));
        // The last argument gives yesterday's time in milliseconds as the intake day, and 08:00 is
        // the intake time shown in the title.
        AlarmPillsReceiver.scheduleAlarmPills(context, "ALARM_ACTION_PILLS_REPEAT", timeId, scheduleIdOf(timeId), "08:00", now(),
                daysFromToday(-1).getTime());
        fire(alarm("ALARM_ACTION_PILLS_REPEAT", timeId));
        runWork();
        Notification n = notifications.getNotification(100 + timeId);
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("08:00"));
        tap(n.actions[0].actionIntent);
        // The intake is recorded against yesterday's date, not the day the repeat fired.
        assertEquals(yesterday, takenDate(timeId));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREF_PILLS_REPEAT_NOTIFICATION_ENABLE", false).commit();
        // The taken row is removed, so the disabled switch alone explains why no work is enqueued.
        resolver.delete(ContractClass.PillsTaken.CONTENT_URI, null, null);
        fire(alarm("ALARM_ACTION_PILLS_REPEAT", timeId));
        assertTrue(WorkRecordingJobScheduler.work.isEmpty());
        assertNull(alarm("ALARM_ACTION_PILLS_REPEAT", timeId));
    }

    private String takenDate(int timeId) {
        try (Cursor c = resolver.query(ContractClass.PillsTaken.CONTENT_URI, null, "time_id=?", new String[]{"" + timeId}, null)) {
            // Null when no intake is recorded for the time.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("date")) : null;
        }
    }

    @Test
    public void anIntakeTimeStillAheadTodayIsCreditedToThePreviousDay() {
        MainPreferences.getInstance(context).setAppCategory(0);
        // An alarm delivered before its time of day (23:50 delivered at 00:05) belongs to yesterday;
        // only in the minute of 23:59 itself is it today's.
        String before = now();
        // At almost any time of day 23:59 is still ahead, so the intake is credited to yesterday.
        int timeId = fireIntake("23:59", 3);
        runWork();
        tap(notifications.getNotification(100 + timeId).actions[0].actionIntent);
        String yesterday = TrackerLab.dateToStore(daysFromToday(-1));
        String credited = takenDate(timeId);
        // Today's date is also accepted when the clock read 23:59 just before or just after the
        // intake.
        assertTrue(credited, yesterday.equals(credited) || "23:59".equals(before) || "23:59".equals(now()));
    }
}
