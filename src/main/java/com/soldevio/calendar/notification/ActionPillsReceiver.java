/*
 * Records the user's answer to a pill reminder: builds a PillsTaken row from the broadcast's date,
 * schedule id and time id, inserts it through the content resolver, cancels the matching reminder
 * notification and marks the database as changed. The action picks whether the row counts as taken
 * or missed.
 */
package com.soldevio.calendar.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.Date;

public class ActionPillsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The time id goes into the stored row and also yields the notification id to cancel; a
        // missing extra gives 0 for both.
        int timeId = intent.getIntExtra("time_id", 0);

        ContentValues value = new ContentValues();
        value.put("date", TrackerLab.dateToStore(new Date(intent.getLongExtra("date", 0))));
        value.put("schedule_id", intent.getIntExtra("schedule_id", 0));
        value.put("time_id", timeId);

        // If the action is neither of the two, the row is still inserted, only without a type
        // column.
        if (intent.getAction().equals("ALARM_ACTION_TAKEN")) {
            value.put("type", ContractClass.PillsTaken.TYPE_TAKEN);
        } else if (intent.getAction().equals("ALARM_ACTION_MISSED")) {
            value.put("type", ContractClass.PillsTaken.TYPE_MISSED);
        }

        context.getContentResolver().insert(ContractClass.PillsTaken.CONTENT_URI, value);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the notification shift plus the time id, so it only matches a notification
        // posted under that same combination.
        manager.cancel(NotificationPillsService.NOTIFICATION_PILL_ID_SHIFT + timeId); // cancel notification

        // sinhronization (write)
        MainPreferences.getInstance(context).setDataBaseChanged(true);
    } //onReceive

} //ActionPillsReceiver
