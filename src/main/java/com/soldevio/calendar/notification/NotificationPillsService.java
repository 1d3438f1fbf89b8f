package com.soldevio.calendar.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soldevio.calendar.MainActivity;
import com.soldevio.calendar.MyApp;
import com.soldevio.calendar.R;
import com.soldevio.calendar.TodoUpdateActivity;
import com.soldevio.calendar.settings.MainPreferences;

import java.util.ArrayList;

/**
 * Service for pills notifications
 */
public class NotificationPillsService extends Service {
    /**
     * Added to pill alarm ids to form their notification id, and also used by
     * NotificationJobIntentService, so both post a pill alarm under the same id: alarm id 3
     * becomes 103.
     */
    public final static int NOTIFICATION_PILL_ID_SHIFT = 100;

    @Override
    public void onCreate() {
        // onCreate runs once per service instance, before the first onStartCommand, so the
        // foreground call happens before any notification is built.
        super.onCreate();

        // foreground service for Android 8.0 (API level 26) and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = MyApp.CHANNEL_MAIN_ID;
            NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Important for heads-up notification
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.category_pills), NotificationManager.IMPORTANCE_HIGH);
            // IMPORTANCE_HIGH is what allows heads-up display; if the channel already exists, this
            // call leaves its importance and sound as they were first set.
            mNotifyMgr.createNotificationChannel(channel);

            // From Android 8.0 a service started in the foreground must call startForeground
            // promptly. The id is -1 minus the current milliseconds modulo 10000, in the range -1
            // to -10000, so it is never 0 nor the positive id of a posted notification; for
            // example, 1234567895678 gives -5679.
            startForeground(
                    -1 - (int) ((System.currentTimeMillis() % 10000)),
                    new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                            .build());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int id) {
        // Every start, including one that arrives while the service is still running, builds and
        // posts one notification.
        startNotification(intent);
        // A killed service is not restarted, so onStartCommand never receives the null intent of a
        // sticky restart.
        return START_NOT_STICKY;
    }

    /**
     * Start notification
     */
    private void startNotification(Intent intent) {
        // A missing id gives 0, which then serves as request code and base notification id.
        int id = intent.getIntExtra("id", 0);
        String messageTitle = intent.getStringExtra("message_title");
        String messageText = intent.getStringExtra("message_text");

        // Every notification from this service, pill or not, goes to the main channel.
        String CHANNEL_ID = MyApp.CHANNEL_MAIN_ID;
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }

        PendingIntent pendingIntent;

        Intent resultIntent;
        int notification_id_shift = 0;
        // Only the two pill actions get the dose screen and action buttons; the intent must carry
        // an action, since getAction() is dereferenced.
        if (intent.getAction().equals("ALARM_ACTION_PILLS")
                || intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")) {

            // shift notification id for pills
            notification_id_shift = NOTIFICATION_PILL_ID_SHIFT;

            // Carries the same dose extras as the job service copy, except that title_count is not
            // passed.
            resultIntent = new Intent(this, TodoUpdateActivity.class);

            resultIntent.putExtra("title", intent.getStringExtra("title"));
            resultIntent.putExtra("date", intent.getLongExtra("date", 0));
            resultIntent.putExtra("time", intent.getStringExtra("time"));
            resultIntent.putExtra("time_id", id);
            resultIntent.putExtra("schedule_id", intent.getIntExtra("schedule_id", 0));
            resultIntent.putExtra("schedule_count", intent.getBooleanExtra("schedule_count", false));
            resultIntent.putExtra("flag", false);
            resultIntent.putExtra("flag_missed", false);
            resultIntent.putExtra("flag_alarm", true);
            resultIntent.putExtra("comment", intent.getStringExtra("comment"));
            // schedule
            resultIntent.putExtra("schedule_ids", (ArrayList<String>)intent.getSerializableExtra("schedule_ids"));
            resultIntent.putExtra("schedule_times", (ArrayList<String>)intent.getSerializableExtra("schedule_times"));
            resultIntent.putExtra("schedule_date", intent.getStringExtra("schedule_date"));
            resultIntent.putExtra("schedule_days", intent.getIntExtra("schedule_days", 0));
            resultIntent.putExtra("schedule_cycles", intent.getIntExtra("schedule_cycles", 0));
            resultIntent.putExtra("schedule_breaks", intent.getIntExtra("schedule_breaks", 0));

            resultIntent.setAction(intent.getAction());
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The alarm id as request code keeps alarms apart; FLAG_UPDATE_CURRENT refreshes
            // extras, and FLAG_ONE_SHOT lets the intent fire once.
            pendingIntent = PendingIntent.getActivity(this, id, resultIntent,
                    PendingIntent.FLAG_ONE_SHOT
                            | PendingIntent.FLAG_UPDATE_CURRENT);

            // build action "I've take up the pill"
            Intent okIntent = new Intent(this, ActionPillsReceiver.class);
            // Taken and Missed differ only in action, which keeps their PendingIntents distinct
            // under the same request code.
            okIntent.setAction("ALARM_ACTION_TAKEN");
            okIntent.putExtra("date", intent.getLongExtra("date", 0));
            okIntent.putExtra("time_id", id);
            okIntent.putExtra("schedule_id", intent.getIntExtra("schedule_id", 0));
            final PendingIntent okPendingIntent = PendingIntent.getBroadcast(this, id, okIntent,
                    PendingIntent.FLAG_ONE_SHOT
                            | PendingIntent.FLAG_UPDATE_CURRENT);

            // build action "Missed"
            Intent missIntent = new Intent(this, ActionPillsReceiver.class);
            missIntent.setAction("ALARM_ACTION_MISSED");
            missIntent.putExtra("date", intent.getLongExtra("date", 0));
            missIntent.putExtra("time_id", id);
            missIntent.putExtra("schedule_id", intent.getIntExtra("schedule_id", 0));
            final PendingIntent missPendingIntent = PendingIntent.getBroadcast(this, id, missIntent,
                    PendingIntent.FLAG_ONE_SHOT
                            | PendingIntent.FLAG_UPDATE_CURRENT);

            // No sound is set on the builder; sound is applied to the built notification below.
            mBuilder
                    .setContentTitle(messageTitle)
                    .setContentText(messageText)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.ic_done_black_18dp, getString(R.string.info_taken_up), okPendingIntent)
                    .addAction(R.drawable.ic_clear_black_18dp, getString(R.string.pills_notification_cancel), missPendingIntent);

        } else {
            // Non-pill actions open MainActivity with the action only and no buttons.
            resultIntent = new Intent(this, MainActivity.class);

            resultIntent.setAction(intent.getAction());
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            pendingIntent = PendingIntent.getActivity(this, id, resultIntent,
                    PendingIntent.FLAG_ONE_SHOT
                            | PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder
                    .setContentTitle(messageTitle)
                    .setContentText(messageText)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
        }

        // set small icon
        if (intent.getAction().equals("ALARM_ACTION_PILLS")
                || intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")
                || intent.getAction().equals("ALARM_ACTION_PILLS_BUY")) {
            // Both pill alarms and the buy reminder share the pill icon.
            mBuilder.setSmallIcon(R.drawable.ic_pill_white_24dp);
        } else if (intent.getAction().equals("ALARM_ACTION_PERIOD")) {
            mBuilder.setSmallIcon(R.drawable.ic_water_white_24dp);
        } else if (intent.getAction().equals("ALARM_ACTION_OVULATION")) {
            mBuilder.setSmallIcon(R.drawable.ic_favorite_white_24dp);
        }

        final Notification buildNotification = mBuilder.build();

        // notification sound
        final int fixedSound = MainPreferences.getInstance(NotificationPillsService.this).getPillsNotificationSoundByOrderNumber(getApplicationContext(), 0);
        // A preference of 0 replaces the builder defaults with vibration plus default sound; any
        // other value keeps the builder defaults, adds vibration and plays that resource by id.
        // Unlike the job service, this applies to every action.
        if (fixedSound == 0) {
            buildNotification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        } else {
            buildNotification.defaults |= Notification.DEFAULT_VIBRATE;
            buildNotification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + fixedSound);
        }

        // Matches setAutoCancel(true), so a tap removes the notification.
        buildNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // loop sound on repeat day
        if (MainPreferences.getInstance(NotificationPillsService.this).getPillsNotificationLoop()) {
            // The loop preference applies to every action here, not only pill alarms.
            buildNotification.flags |= Notification.FLAG_INSISTENT;
        }



        // Pill alarm id 5 posts as 105; any other action with id 5 posts as 5.
        int NOTIFICATION_ID = id + notification_id_shift;

        // stopSelf ends the service and with it the foreground placeholder; the posted
        // notification remains because it was posted under its own id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification);
            // stop foreground service for Android 8.0 (API level 26) and later
            stopSelf();
        } else {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }
}
