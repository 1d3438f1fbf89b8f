/*
 * Handles four daily broadcasts: a reminder to buy pills, a period forecast, an ovulation notice
 * and a system action. scheduleAlarm maps each action to a fixed request code and arms an inexact
 * daily repeating alarm. onReceive checks the settings and app category for the action, sets
 * currentDate to today's midnight and passes control on. notifyPillsBuy collects the visible pill
 * schedules and asks TrackerLab which ones are coming up. notifyPeriod builds sorted sets of
 * period days and ovulation test results and asks TrackerLab for the cycle state. The system
 * action calls RestartReceiver.startAlarm.
 */
package com.soldevio.calendar.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.soldevio.calendar.model.CurrentDayCycle;
import com.soldevio.calendar.model.Schedule;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Request codes that keep the four alarms apart in scheduleAlarm; the first three are also
     * sent as the notification id.
     */
    public final static int ALARM_ACTION_PILLS_BUY_ID = 1;
    public final static int ALARM_ACTION_PERIOD_ID = 2;
    public final static int ALARM_ACTION_OVULATION_ID = 3;
    public final static int ALARM_ACTION_SYSTEM_ID = 4;

    /**
     * Set in onReceive before either notify method runs, since those methods take no parameters.
     */
    private Context context;
    private Intent intent;
    /**
     * Today at midnight, set in onReceive before notifyPillsBuy or notifyPeriod is called.
     */
    private Calendar currentDate;

    private void notifyPillsBuy() {

        Cursor cursor;
        // Takes every visible schedule with a positive id; unlike the per-intake alarm, no filter
        // is put on the active flag.
        cursor = context.getContentResolver().query(ContractClass.PillsSchedule.CONTENT_URI,
                ContractClass.PillsSchedule.ALL_COLUMNS_PROJECTION,
                "_id > ? AND visible >= ?",
                new String[]{"0", "1"}, null);

        ArrayList<Schedule> pillSchedules = new ArrayList<>();
        int pillScheduleId, pillScheduleDays, pillScheduleBreaks, pillScheduleCycles;
        String pillScheduleTitle, pillScheduleDate, pillScheduleComment;
        boolean pillScheduleCount;

        int scheduleIdIndex, scheduleDaysIndex, scheduleBreaksIndex, scheduleCyclesIndex, scheduleDateIndex, scheduleTitleIndex, countDaysIndex, scheduleCommentIndex;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Pills schedule
                scheduleIdIndex = cursor.getColumnIndex("_id");
                scheduleDateIndex = cursor.getColumnIndex("date");
                scheduleTitleIndex = cursor.getColumnIndex("title");
                scheduleDaysIndex = cursor.getColumnIndex("number_days");
                scheduleBreaksIndex = cursor.getColumnIndex("number_breaks");
                countDaysIndex = cursor.getColumnIndex("count_days");
                scheduleCyclesIndex = cursor.getColumnIndex("number_cycles");
                scheduleCommentIndex = cursor.getColumnIndex("schedule_comment");
                while (!cursor.isAfterLast()) {
                    pillScheduleId = cursor.getInt(scheduleIdIndex);
                    pillScheduleDate = cursor.getString(scheduleDateIndex);
                    pillScheduleTitle = cursor.getString(scheduleTitleIndex);
                    pillScheduleDays = cursor.getInt(scheduleDaysIndex);
                    pillScheduleBreaks = cursor.getInt(scheduleBreaksIndex);
                    pillScheduleCount = (cursor.getInt(countDaysIndex) == 1);
                    pillScheduleCycles = cursor.getInt(scheduleCyclesIndex);
                    pillScheduleComment = cursor.getString(scheduleCommentIndex);

                    // Schedule
                    pillSchedules.add(new Schedule(pillScheduleId, TrackerLab.storeToDate(pillScheduleDate), pillScheduleTitle,
                            pillScheduleDays, pillScheduleBreaks, pillScheduleCycles, pillScheduleComment, null, pillScheduleCount));
                    cursor.moveToNext();
                } //while

                // TrackerLab gets every schedule, today's midnight and the days-ahead setting, and
                // returns the matches as a map; no notification is sent when the map is empty.
                Map<Integer, String> next = TrackerLab.getNextSchedules(pillSchedules, currentDate.getTime(),
                        MainPreferences.getInstance(context).getPillsBeforeDays());

                if (next.size() > 0) {

                    String text = TrackerLab.nextSchedulesFormat(context, next);

                    Intent startIntent = new Intent(context, NotificationJobIntentService.class);
                    startIntent.setAction("ALARM_ACTION_PILLS_BUY");
                    startIntent.putExtra("id", ALARM_ACTION_PILLS_BUY_ID);
                    startIntent.putExtra("message_title", TrackerLab.helloFormat(context));
                    startIntent.putExtra("message_text", text);
                    NotificationJobIntentService.enqueueWork(context, startIntent);

                } //if
            } //if
            cursor.close();
        } //if

    } //notifyPillsBuy

    private void notifyPeriod() {
        Cursor cursorPeriods;
        // Reads every Periods row with no filter, so the cycle state is built from the whole
        // history.
        cursorPeriods = context.getContentResolver().query(ContractClass.Periods.CONTENT_URI,
                ContractClass.Periods.ALL_COLUMNS_PROJECTION, null, null, null);

        int dateIndex, periodIndex, ovulation_test_index;
        Date dateItem;
        boolean isPeriodItem;
        int ovulationTest;
        // TreeSet keeps the dates sorted and drops duplicates, as navigable sets need.
        NavigableSet<Date> periodDays = new TreeSet<>();
        NavigableSet<Date> positiveTests = new TreeSet<>();
        NavigableSet<Date> negativeTests = new TreeSet<>();
        if (cursorPeriods != null && cursorPeriods.moveToFirst()) {
            dateIndex = cursorPeriods.getColumnIndex("date");
            periodIndex = cursorPeriods.getColumnIndex("is_period");
            ovulation_test_index = cursorPeriods.getColumnIndex("ovulation_test");
            while (!cursorPeriods.isAfterLast()) {
                dateItem = TrackerLab.storeToDate(cursorPeriods.getString(dateIndex));
                ovulationTest = cursorPeriods.getInt(ovulation_test_index);
                isPeriodItem = (cursorPeriods.getInt(periodIndex) == 1);
                if (isPeriodItem) periodDays.add(dateItem);
                // A test value of 2 counts as positive and 1 as negative; any other value is
                // ignored.
                if (ovulationTest == 2) positiveTests.add(dateItem);
                else if (ovulationTest == 1) negativeTests.add(dateItem);
                cursorPeriods.moveToNext();
            } //while

            CurrentDayCycle currentDayCycle = TrackerLab.getCurrentDayPeriod2(currentDate.getTime(), currentDate.getTime(), periodDays, positiveTests, negativeTests,
                    MainPreferences.getInstance(context).getPeriodLength(), MainPreferences.getInstance(context).getDaysInPeriod(),
                    MainPreferences.getInstance(context).getOvulationControlEnabled());

            String text;
            if (intent.getAction().equals("ALARM_ACTION_PERIOD")) {
                // The period notice is sent only when a forecast exists and it is no further away
                // than the before-days setting: a forecast of 3 with a setting of 5 notifies,
                // while 6 does not.
                if (currentDayCycle.getIsNextPeriodForecast() && currentDayCycle.getNextPeriodForecast() <= MainPreferences.getInstance(context).getPeriodBeforeDays()) {
                    text = TrackerLab.nextPeriodFormat(context, currentDayCycle);
                    Intent startIntent = new Intent(context, NotificationJobIntentService.class);
                    startIntent.setAction("ALARM_ACTION_PERIOD");
                    startIntent.putExtra("id", ALARM_ACTION_PERIOD_ID);
                    startIntent.putExtra("message_title", TrackerLab.helloFormat(context));
                    startIntent.putExtra("message_text", text);
                    NotificationJobIntentService.enqueueWork(context, startIntent);
                } //if
            } else if (intent.getAction().equals("ALARM_ACTION_OVULATION")) {
                // When an ovulation forecast exists, the notice is sent once it is within the
                // before-days setting. Without a forecast, the code checks for the ovulation day
                // itself.
                if (currentDayCycle.getIsNextOvulationForecast()) {
                    if (currentDayCycle.getNextOvulationForecast() <= MainPreferences.getInstance(context).getOvulationBeforeDays()) {
                        text = TrackerLab.nextOvulationFormat(context, currentDayCycle);
                        Intent startIntent = new Intent(context, NotificationJobIntentService.class);
                        startIntent.setAction("ALARM_ACTION_OVULATION");
                        startIntent.putExtra("id", ALARM_ACTION_OVULATION_ID);
                        startIntent.putExtra("message_title", TrackerLab.helloFormat(context));
                        startIntent.putExtra("message_text", text);
                        NotificationJobIntentService.enqueueWork(context, startIntent);
                    } //if
                } else {
                    // ovulation day
                    if (currentDayCycle.getIsOvulation() && currentDayCycle.getOvulation() != CurrentDayCycle.OVULATION_FALSE) {
                        text = TrackerLab.ovulationFormat(context, currentDayCycle, true);
                        Intent startIntent = new Intent(context, NotificationJobIntentService.class);
                        startIntent.setAction("ALARM_ACTION_OVULATION");
                        startIntent.putExtra("id", ALARM_ACTION_OVULATION_ID);
                        startIntent.putExtra("message_title", TrackerLab.helloFormat(context));
                        startIntent.putExtra("message_text", text);
                        NotificationJobIntentService.enqueueWork(context, startIntent);
                    } //if
                } //else
            } //if
        } //if
        // The cursor is closed even when it had no rows.
        if (cursorPeriods != null) {
            cursorPeriods.close();
        } //if
    } //notifyPeriod

    /**
     * An action outside the four known ones gets request code 0.
     */
    public static void scheduleAlarm(Context context, String action, String timeStart) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        int RCODE = 0;
        if (action.equals("ALARM_ACTION_PILLS_BUY")) {
            RCODE = ALARM_ACTION_PILLS_BUY_ID;
        } else if (action.equals("ALARM_ACTION_PERIOD")) {
            RCODE = ALARM_ACTION_PERIOD_ID;
        } else if (action.equals("ALARM_ACTION_OVULATION")) {
            RCODE = ALARM_ACTION_OVULATION_ID;
        } else if (action.equals("ALARM_ACTION_SYSTEM")) {
            RCODE = ALARM_ACTION_SYSTEM_ID;
        } //if

        // STOP ALARM
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Any alarm already armed with this action and request code is cancelled first, so
        // scheduling again replaces it and does not add a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, RCODE, intent, PendingIntent.FLAG_NO_CREATE);
        if (pIntent != null) {
            // stop: cancel
            alarmManager.cancel(pIntent);
            pIntent.cancel();
        } //if

        // START ALLARM
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, RCODE, intent, 0);
        Calendar calendar = TrackerLab.getTodayCalendarFromTimeString(timeStart);
        // A start time already past today moves to tomorrow, so the first delivery is never in the
        // past.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.HOUR_OF_DAY, 24);
        } //if
        // Inexact repeating lets the system shift each delivery, and the interval keeps it roughly
        // once a day.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    } //scheduleAlarm

    @Override
    public void onReceive(Context context, Intent intent) {
        // The notify methods read the context and intent from these fields.
        this.context = context;
        this.intent = intent;

        // check category
        int category = MainPreferences.getInstance(context).getAppCategory();
        // Each action is gated by its own settings and category values. Any other combination is
        // ignored, except the daily system action, which always re-arms the alarms.
        if (intent.getAction().equals("ALARM_ACTION_PILLS_BUY")
                && (MainPreferences.getInstance(context).getPillsCalendarEnabled()
                && MainPreferences.getInstance(context).getPillsBeforeNotificationEnable()
                && (category == 10001
                || category == 4
                || category == 3
                || category == 2
                || category == 0)
        )

                || (intent.getAction().equals("ALARM_ACTION_PERIOD")
                && MainPreferences.getInstance(context).getPeriodNotificationEnable()
                && (category == 10001
                || category == 1
                || category == 0)
        )

                || (intent.getAction().equals("ALARM_ACTION_OVULATION")
                && MainPreferences.getInstance(context).getOvulationControlEnabled()
                && MainPreferences.getInstance(context).getOvulationNotificationEnable()
                && (category == 10001
                || category == 1
                || category == 0)
        )

                || intent.getAction().equals("ALARM_ACTION_SYSTEM")
        ) {

            // Cutting the time to midnight makes the date work in TrackerLab deal in whole days,
            // whatever time the alarm arrived.
            currentDate = Calendar.getInstance();
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);

            if (intent.getAction().equals("ALARM_ACTION_PILLS_BUY")) {
                notifyPillsBuy();
            } else if (intent.getAction().equals("ALARM_ACTION_PERIOD")
                    || intent.getAction().equals("ALARM_ACTION_OVULATION")) {
                notifyPeriod();
            } else if (intent.getAction().equals("ALARM_ACTION_SYSTEM")) {
                RestartReceiver.startAlarm(context);
            } //else
        } //if

    } //onReceive

} //AlarmReceiver
