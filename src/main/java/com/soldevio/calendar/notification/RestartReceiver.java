/*
 * Re-arms the app's reminder alarms from one entry point: a system alarm at the fixed time 10:00,
 * the pill-purchase, period and ovulation alarms at times read from MainPreferences, and one pill
 * alarm per row that the provider returns for the pill-times URI. onReceive hands straight to
 * startAlarm, which is static so that other code can re-arm without a broadcast.
 */
package com.soldevio.calendar.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

public class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startAlarm(context);
    }
    
    
    public static void startAlarm(Context context) {
        
        AlarmReceiver.scheduleAlarm(context, "ALARM_ACTION_SYSTEM", "10:00");
        AlarmReceiver.scheduleAlarm(context, "ALARM_ACTION_PILLS_BUY", MainPreferences.getInstance(context).getPillsBeforeNotificationTime());   
        AlarmReceiver.scheduleAlarm(context, "ALARM_ACTION_PERIOD", MainPreferences.getInstance(context).getPeriodNotificationTime());
        AlarmReceiver.scheduleAlarm(context, "ALARM_ACTION_OVULATION", MainPreferences.getInstance(context).getOvulationNotificationTime());
        
        // Selection is null; the single argument "1" pairs with the one ? placeholder of the
        // active >= ? filter in ContractClass.PillsTimes.RAW_QUERY, if that is the query the
        // provider runs for this URI.
        Cursor cursorTime = context.getContentResolver().query(
                ContractClass.PillsTimes.CONTENT_URI,
                null,
                null,
                new String[] {
                    "1"
                },
                null);
        // A null cursor only skips the pill alarms; the four fixed alarms above have already been
        // scheduled by then.
        if (cursorTime != null) {
            if (cursorTime.moveToFirst()) {
                // Column indexes are looked up once, before the loop, because they are the same
                // for every row.
                int time_id_column_index = cursorTime.getColumnIndex(ContractClass.PillsTimes._ID);
                int schedule_id_column_index = cursorTime.getColumnIndex(ContractClass.PillsTimes.COLUMN_SCHEDULE_ID);
                int time_column_index = cursorTime.getColumnIndex(ContractClass.PillsTimes.COLUMN_TIME_NAME);
                while (!cursorTime.isAfterLast()) {
                    int time_id = cursorTime.getInt(time_id_column_index);
                    int schedule_id = cursorTime.getInt(schedule_id_column_index);
                    String time = cursorTime.getString(time_column_index);
                    AlarmPillsReceiver.scheduleAlarmPills(context, "ALARM_ACTION_PILLS", time_id, schedule_id, time, time, 0L);
                    cursorTime.moveToNext();
                }
            }
            cursorTime.close();
        }
    }
}
