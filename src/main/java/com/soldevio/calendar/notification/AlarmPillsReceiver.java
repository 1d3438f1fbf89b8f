package com.soldevio.calendar.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.soldevio.calendar.R;
import com.soldevio.calendar.TodoUpdateActivity;
import com.soldevio.calendar.model.Schedule;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmPillsReceiver extends BroadcastReceiver {
    /**
     * Set on every onReceive call before notifyPills reads it; notifyPills has no other way to
     * reach the broadcast.
     */
    private Context context;
    private Intent intent;
    /**
     * The intake time string from the "time" extra, used for the date decision and in the message
     * and extras passed on.
     */
    private String notificationTime;
    /**
     * The current moment cut to whole minutes; notifyPills later moves it forward by the repeat
     * interval to get the next repeat time.
     */
    private Calendar currentDate;

    private void notifyPills() {

        // Clearing seconds and milliseconds gives a clean minute as the base when the repeat
        // interval is added.
        currentDate = Calendar.getInstance();
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);

        Date alarmTime, nextDate;
        int timeId;
        int scheduleId;
        Cursor cursor;
        Intent startIntent;

        Log.d("CALENDAR_TAG", "onIabSetupFinished() 0");
        if (intent.getAction().equals("ALARM_ACTION_PILLS")) {
            alarmTime = TrackerLab.getTodayCalendarFromTimeString(notificationTime).getTime();
            // Both values are built through the same helper as today at a given hour and minute,
            // so the comparison looks only at the time of day.
            Date now = TrackerLab.getTodayCalendarFromTimeString(currentDate.get(Calendar.HOUR_OF_DAY) + ":" + currentDate.get(Calendar.MINUTE)).getTime();
            // alarm time is still ahead today: the notification belongs to yesterday
            if (now.before(alarmTime)) {
                // Example: an intake at 23:50 whose alarm arrives at 00:10 gives now before
                // alarmTime, so the date is moved back 24 hours to the previous day.
                Calendar c = (Calendar) currentDate.clone();
                c.add(Calendar.HOUR_OF_DAY, -24);
                nextDate = new Date(c.getTime().getTime());
            } else {
                nextDate = new Date(currentDate.getTime().getTime());
            } //else
        } else {
            // Repeat alarms carry the original intake date, because scheduleAlarmPills only adds
            // the "date" extra when it gets a positive value.
            nextDate = new Date(intent.getExtras().getLong("date"));
        }
        timeId = intent.getExtras().getInt("time_id");
        scheduleId = intent.getExtras().getInt("schedule_id");

        // Only a schedule with this id that is both active and visible counts; otherwise the list
        // below stays empty.
        cursor = context.getContentResolver().query(ContractClass.PillsSchedule.CONTENT_URI,
                ContractClass.PillsSchedule.ALL_COLUMNS_PROJECTION,
                "_id == ? AND active >= ? AND visible >= ?",
                new String[]{Integer.toString(scheduleId), "1", "1"}, null);

        // These defaults remain when no schedule row is found, and they still feed the due-today
        // check below.
        boolean scheduleCount = false;
        String schedulePillsDate = "";
        String schedulePillsTitle = "";
        int schedulePillsDays = 0;
        int schedulePillsBreaks = 0;
        int schedulePillsCycles = 0;
        String schedulePillsComment = "";
        ArrayList<Schedule> schedules = new ArrayList<>();

        Log.d("CALENDAR_TAG", "onIabSetupFinished() 1");

        if (cursor != null) {

            Log.d("CALENDAR_TAG", "onIabSetupFinished() 2");

            if (cursor.moveToFirst()) {

                Log.d("CALENDAR_TAG", "onIabSetupFinished() 3");

                schedulePillsDate = cursor.getString(cursor.getColumnIndex("date"));
                schedulePillsTitle = cursor.getString(cursor.getColumnIndex("title"));
                schedulePillsDays = cursor.getInt(cursor.getColumnIndex("number_days"));
                schedulePillsCycles = cursor.getInt(cursor.getColumnIndex("number_cycles"));

                // A count_days value of 1 turns on day numbering in the reminder text; any other
                // value turns it off.
                int count = cursor.getInt(cursor.getColumnIndex("count_days"));
                if (count == 1) {
                    scheduleCount = true;
                } else {
                    scheduleCount = false;
                } //else

                schedulePillsBreaks = cursor.getInt(cursor.getColumnIndex("number_breaks"));
                schedulePillsComment = cursor.getString(cursor.getColumnIndex("schedule_comment"));
                Schedule schedule = new Schedule(scheduleId, TrackerLab.storeToDate(schedulePillsDate), schedulePillsTitle,
                        schedulePillsDays, schedulePillsBreaks, schedulePillsCycles, schedulePillsComment, null, scheduleCount);
                schedules.add(schedule);

            } //if

        } //if

        cursor.close();

        // The reminder goes on only when TrackerLab lists this schedule's id among those due on
        // nextDate.
        if (TrackerLab.getCurrentDaySchedule(schedules, nextDate, false).getScheduleTimesIds().contains(scheduleId)) {

            Log.d("CALENDAR_TAG", "onIabSetupFinished() 4");
            // ActionPillsReceiver writes these rows when the user answers. Any row for this date
            // and time id stops both the reminder and the scheduling of further repeats.
            cursor = context.getContentResolver().query(ContractClass.PillsTaken.CONTENT_URI,
                    ContractClass.PillsTaken.ALL_COLUMNS_PROJECTION,
                    "date=? AND time_id=?",
                    new String[]{TrackerLab.dateToStore(nextDate), Integer.toString(timeId)}, null);

            if (cursor != null) {

                Log.d("CALENDAR_TAG", "onIabSetupFinished() 5");
                // nothing recorded yet for this intake
                if (cursor.getCount() < 1) {

                    Log.d("CALENDAR_TAG", "onIabSetupFinished() 6");
                    // Collects every intake time of the schedule, as paired id and time lists, so
                    // the screen or notification can show the whole schedule.
                    Cursor cursorTimes = context.getContentResolver().query(ContractClass.PillsTimes.CONTENT_URI,
                            ContractClass.PillsTimes.ALL_COLUMNS_PROJECTION,
                            "schedule_id == ?",
                            new String[]{Integer.toString(scheduleId)}, null);

                    if (cursorTimes != null && cursorTimes.moveToFirst()) {

                        Log.d("CALENDAR_TAG", "onIabSetupFinished() 7");


                        ArrayList<Integer> timesTimeIds = new ArrayList<>();
                        ArrayList<String> timesTime = new ArrayList<>();

                        int timesTimeIndex, timesIdIndex;
                        String messageWhen = "";

                        timesIdIndex = cursorTimes.getColumnIndex("_id");
                        timesTimeIndex = cursorTimes.getColumnIndex("time");
                        // The two lists are filled in the same order, so index i in one matches
                        // index i in the other.
                        while (!cursorTimes.isAfterLast()) {
                            timesTimeIds.add(cursorTimes.getInt(timesIdIndex));
                            timesTime.add(cursorTimes.getString(timesTimeIndex));
                            cursorTimes.moveToNext();
                        } //while

                        // Day numbering uses the days since the schedule start. With a cycle of
                        // days plus breaks the day shown is 1 + days mod cycle: for 21 days, 7
                        // breaks and 30 days elapsed that gives 1 + 30 % 28 = 3. A zero cycle
                        // length would divide by zero, so the plain day count plus one is used
                        // instead.
                        if (scheduleCount) {
                            int days = TrackerLab.getDaysBetweenTwoDates(TrackerLab.storeToDate(schedulePillsDate), nextDate);
                            if (schedulePillsDays + schedulePillsBreaks > 0) {
                                messageWhen = context.getString(R.string.info_hello_space) + context.getString(R.string.info_day) + " " +
                                        (1 + (days % (schedulePillsDays + schedulePillsBreaks)));
                            } else {
                                messageWhen = context.getString(R.string.info_hello_space) + context.getString(R.string.info_day) + " " + (days + 1);
                            } //else
                        } //if

                        // The preference decides between a full-screen activity with a ringtone
                        // and an ordinary notification; both get the same schedule data.
                        if (MainPreferences.getInstance(context).getNotificationAsAlarm()) {
                            // show as alarm screen
                            startIntent = new Intent(context, TodoUpdateActivity.class);
                            startIntent.putExtra("time_id", timeId);
                            startIntent.putExtra("date", nextDate.getTime());
                            startIntent.putExtra("time", notificationTime);
                            startIntent.putExtra("schedule_id", scheduleId);
                            startIntent.putExtra("schedule_count", scheduleCount);
                            startIntent.putExtra("title", schedulePillsTitle);
                            startIntent.putExtra("title_count", schedulePillsTitle + messageWhen);
                            startIntent.putExtra("comment", schedulePillsComment);
                            startIntent.putExtra("flag_alarm", true);
                            startIntent.putExtra("schedule_ids", timesTimeIds);
                            startIntent.putExtra("schedule_times", timesTime);
                            startIntent.putExtra("schedule_date", schedulePillsDate);
                            startIntent.putExtra("schedule_days", schedulePillsDays);
                            startIntent.putExtra("schedule_cycles", schedulePillsCycles);
                            startIntent.putExtra("schedule_breaks", schedulePillsBreaks);
                            startIntent.putExtra("ringtone", true);
                            // A receiver context has no activity task, so starting an activity
                            // from it needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also clears any
                            // task that is already present.
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(startIntent);
                        } else {

                            // show as notification
                            startIntent = new Intent(context, NotificationJobIntentService.class);
                            // The time id is passed as the id, which keeps reminders for different
                            // intake times apart.
                            startIntent.putExtra("id", timeId);
                            // The title joins the intake time, the day and month of nextDate, the
                            // schedule title and the optional cycle-day text.
                            startIntent.putExtra("message_title", notificationTime + context.getString(R.string.info_hello_space) +
                                    TrackerLab.dateToString(nextDate, TrackerLab.D_FORMAT) + " " + TrackerLab.dateToString(nextDate, TrackerLab.OF_MONTH_FORMAT) + context.getString(R.string.info_dot) + schedulePillsTitle + messageWhen);
                            startIntent.putExtra("message_text", MainPreferences.getInstance(context).getPillsNotificationMessage(context.getString(R.string.info_dont_forget_take_pills)));
                            startIntent.setAction("ALARM_ACTION_PILLS");
                            startIntent.putExtra("date", nextDate.getTime());
                            startIntent.putExtra("time", notificationTime);
                            startIntent.putExtra("schedule_id", scheduleId);
                            startIntent.putExtra("schedule_count", scheduleCount);
                            startIntent.putExtra("title", schedulePillsTitle);
                            startIntent.putExtra("title_count", schedulePillsTitle + messageWhen);
                            startIntent.putExtra("comment", schedulePillsComment);
                            startIntent.putExtra("schedule_ids", timesTimeIds);
                            startIntent.putExtra("schedule_times", timesTime);
                            startIntent.putExtra("schedule_date", schedulePillsDate);
                            startIntent.putExtra("schedule_days", schedulePillsDays);
                            startIntent.putExtra("schedule_cycles", schedulePillsCycles);
                            startIntent.putExtra("schedule_breaks", schedulePillsBreaks);
                            NotificationJobIntentService.enqueueWork(context, startIntent);

                        } // else

                        // Example: an intake at 08:00 with a 10-minute interval queues a repeat at
                        // 08:10. The repeat keeps the original intake time and date, and uses its
                        // own action. A PendingIntent is matched by action and request code, so
                        // the repeat does not replace the daily alarm that shares its time id.
                        if (MainPreferences.getInstance(context).getPillsRepeatNotificationEnable()) {
                            Log.d("CALENDAR_TAG", "Repeat()");

                            currentDate.add(Calendar.MINUTE, MainPreferences.getInstance(context).getPillsRepeatInterval());

                            scheduleAlarmPills(context, "ALARM_ACTION_PILLS_REPEAT", timeId, scheduleId, notificationTime,
                                    TrackerLab.getStringTimeFromCalendar(currentDate), nextDate.getTime());

                        } // if

                    } //if

                    cursorTimes.close();

                } //if

            } //if

            cursor.close();

        } // if

    } //notifyPills

    /**
     * FLAG_NO_CREATE returns an existing PendingIntent with the same action and request code, or
     * null, without creating one. Extras play no part in the match, so a time id and action are
     * enough to find the alarm.
     */
    public static void stopAlarmPills(Context context, String action, int timeId) {
        Log.d("CALENDAR_TAG", "stopAlarmPills(): action: " + action + ", id: " + timeId);
        Intent intent = new Intent(context, AlarmPillsReceiver.class);
        intent.setAction(action);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, timeId, intent, PendingIntent.FLAG_NO_CREATE);
        if (pIntent != null) {
            Log.d("CALENDAR_TAG", "stopAlarmPills(): stop");
            // Cancelling the alarm removes the scheduled delivery; cancelling the PendingIntent as
            // well means a later FLAG_NO_CREATE lookup will no longer find it.
            alarmManager.cancel(pIntent); // cancel
            pIntent.cancel();
        } //if
    } //stopAlarmPills

    /**
     * timeNeed is the intake time carried to the receiver, while timeStart is when the alarm
     * fires; they differ only for repeats. Any alarm already armed for this action and id is
     * cancelled first, so the new one replaces it.
     */
    public static void scheduleAlarmPills(Context context, String action, int id, int scheduleId, String timeNeed, String timeStart, long nextDateMillis) {

        Log.d("CALENDAR_TAG", "scheduleAlarmPills(): action: " + action + ", id: " + id + ", schedule: " + scheduleId + ", time need: " + timeNeed + ", time start: " + timeStart);
        Intent intent = new Intent(context, AlarmPillsReceiver.class);
        intent.setAction(action);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
        if (pIntent != null) {
            // stop: cancel
            alarmManager.cancel(pIntent);
            pIntent.cancel();
        } //if

        // start
        intent.setAction(action);
        // This flag lets the broadcast reach the app even when it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("time_id", id);
        intent.putExtra("schedule_id", scheduleId);
        intent.putExtra("time", timeNeed);
        // The daily alarm passes 0 and so carries no date, which makes notifyPills work out the
        // date from the clock.
        if (nextDateMillis > 0) {
            intent.putExtra("date", nextDateMillis);
        } //if
        // The previous PendingIntent was cancelled above, so this call creates a new one that
        // carries the current extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        Calendar calendar = TrackerLab.getTodayCalendarFromTimeString(timeStart);

        // A time that has already passed today moves to tomorrow: timeStart 08:00 at 09:15 fires
        // tomorrow at 08:00.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.HOUR_OF_DAY, 24);
        } //if

        // On API 21 and up an alarm-clock alarm is used, on 19 and up an exact wake-up alarm, and
        // on older versions a plain wake-up set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } //else

    } //scheduleAlarmPills

    @Override
    public void onReceive(Context context, Intent intent) {
        // notifyPills reads these fields, so they have to be assigned before it runs.
        this.context = context;
        this.intent = intent;
        Log.d("CALENDAR_TAG", "onReceive(): " + intent.getAction());

        notificationTime = intent.getExtras().getString("time");
        // The daily alarm is one-shot, so it re-arms itself first, whatever the settings. Since it
        // fires at its own minute, the today time is already past and the new alarm lands on the
        // next day.
        if (intent.getAction().equals("ALARM_ACTION_PILLS")) {
            int timeId = intent.getExtras().getInt("time_id");
            int scheduleId = intent.getExtras().getInt("schedule_id");
            scheduleAlarmPills(context, "ALARM_ACTION_PILLS", timeId, scheduleId, notificationTime, notificationTime, 0);
        } //if

        // Check category (pill)
        int category = MainPreferences.getInstance(context).getAppCategory();
        // Reminders go on only for the listed category values, and only while both the pills
        // calendar and pill notifications are enabled.
        if ((category == 10001
                || category == 4
                || category == 3
                || category == 0
                || category == 2)
                && (MainPreferences.getInstance(context).getPillsCalendarEnabled()
                && MainPreferences.getInstance(context).getPillsNotificationEnable()
        )) {
            // A repeat is handled only while repeating is enabled; otherwise notifyPills does not
            // run, no further repeat is armed and the chain ends.
            if (intent.getAction().equals("ALARM_ACTION_PILLS")
                    || (MainPreferences.getInstance(context).getPillsRepeatNotificationEnable()
                    && intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT"))) {
                notifyPills();
            } //if
        } //if
    } //onReceive

} //AlarmPillsReceiver
