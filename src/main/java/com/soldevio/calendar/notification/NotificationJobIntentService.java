/*
 * Turns an alarm intent into a posted notification on the background thread of a JobIntentService.
 * enqueueWork queues the intent under a fixed job id, and onHandleWork passes each queued intent
 * to startNotification. That method reads the id, title and text extras and picks the channel and
 * tap target by action. Pill alarms also get Taken and Missed broadcast actions. It registers the
 * channel on Android 8.0 and later, adjusts sound, lights, vibration and looping on the built
 * notification, posts it and logs a Firebase Analytics event chosen by the action.
 */
package com.soldevio.calendar.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soldevio.calendar.MainActivity;
import com.soldevio.calendar.MyApp;
import com.soldevio.calendar.R;
import com.soldevio.calendar.TodoUpdateActivity;
import com.soldevio.calendar.settings.MainPreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Job service for notifications
 */
public class NotificationJobIntentService extends JobIntentService {
    /**
     * JobIntentService needs one job id for all work enqueued to a given service class, so every
     * call passes this same value and no other JobIntentService may use it.
     */
    private static final int JOB_ID = 1001;


    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(final Context context, final Intent intent) {
        // Each call adds one intent to the queue; queued intents are handled one after another.
        Log.d("CALENDAR_TAG", "enqueueWork()");
        // can be called multiple times
        enqueueWork(context, NotificationJobIntentService.class, JOB_ID, intent);
    }


    /**
     * Runs on the service's worker thread, and the job counts as finished when this returns, so
     * startNotification must do all its work synchronously.
     */
    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        Log.d("CALENDAR_TAG", "startNotification()");
        startNotification(intent);
    }

    /**
     * Start notification
     */
    private void startNotification(Intent intent) {
        // The alarm id serves as the request code of every PendingIntent built below and, plus a
        // shift, as the notification id; a missing extra gives 0, and missing strings give null.
        int id = intent.getIntExtra("id", 0);
        String messageTitle = intent.getStringExtra("message_title");
        String messageText = intent.getStringExtra("message_text");

        // Only ALARM_ACTION_PILLS and its repeat go to the main channel; every other action,
        // ALARM_ACTION_PILLS_BUY included, uses the additional channel. getAction() is
        // dereferenced here and below, so the intent must carry an action.
        String CHANNEL_ID;
        if (intent.getAction().equals("ALARM_ACTION_PILLS")
                || intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")) {
            CHANNEL_ID = MyApp.CHANNEL_MAIN_ID;
        } else {
            CHANNEL_ID = MyApp.CHANNEL_ADDITIONAL_ID;
        }

        // The channel id given to the builder matters only on Android 8.0 and later, where
        // setChannelId sets it again after the channel is registered.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);

		// sound uri
        int fixedSound = MainPreferences.getInstance(this).getPillsNotificationSoundByOrderNumber(getApplicationContext(), 0);

		// A non-zero preference value is used as a resource id inside an android.resource URI, and
		// 0 falls back to the system default notification sound; only pill notifications and their
		// channel use this URI.
		Uri soundUri;
		if (fixedSound != 0) {
            soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + fixedSound);
        } else {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        PendingIntent pendingIntent;

        Intent resultIntent;
        // Stays 0 for every non-pill action, so their notification id is the raw alarm id.
        int notification_id_shift = 0;
        if (intent.getAction().equals("ALARM_ACTION_PILLS")
                || intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")) {

            // shift notification id for pills
            notification_id_shift = NotificationPillsService.NOTIFICATION_PILL_ID_SHIFT;

            resultIntent = new Intent(this, TodoUpdateActivity.class);

            resultIntent.putExtra("title", intent.getStringExtra("title"));
            resultIntent.putExtra("title_count", intent.getStringExtra("title_count"));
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
            // The schedule extras are passed on as they arrive, and absent int extras become 0.
            resultIntent.putExtra("schedule_times", (ArrayList<String>)intent.getSerializableExtra("schedule_times"));
            resultIntent.putExtra("schedule_date", intent.getStringExtra("schedule_date"));
            resultIntent.putExtra("schedule_days", intent.getIntExtra("schedule_days", 0));
            resultIntent.putExtra("schedule_cycles", intent.getIntExtra("schedule_cycles", 0));
            resultIntent.putExtra("schedule_breaks", intent.getIntExtra("schedule_breaks", 0));

            // Copying the action lets the opened activity tell a first pill alarm from a repeat.
            resultIntent.setAction(intent.getAction());
            // NEW_TASK is required to start an activity from a service context; together with
            // CLEAR_TASK it replaces any existing task of the app.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Using the alarm id as request code keeps the PendingIntents of different alarms
            // apart; FLAG_UPDATE_CURRENT refreshes the extras of a matching one, and FLAG_ONE_SHOT
            // lets it fire once.
            pendingIntent = PendingIntent.getActivity(this, id, resultIntent,
                    PendingIntent.FLAG_ONE_SHOT
                     | PendingIntent.FLAG_UPDATE_CURRENT);

            // build action "I've take up the pill"
            Intent okIntent = new Intent(this, ActionPillsReceiver.class);
            // The Taken and Missed intents differ only in action, and the action is part of a
            // PendingIntent's identity, so both can share request code id without replacing each
            // other or the activity intent.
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

            // These builder settings give the pill notification its sound and two action buttons;
            // on Android 8.0 and later the channel's sound takes precedence.
            mBuilder
                    .setContentTitle(messageTitle)
                    .setContentText(messageText)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.ic_done_black_18dp, getString(R.string.info_taken_up), okPendingIntent)
                    .addAction(R.drawable.ic_clear_black_18dp, getString(R.string.pills_notification_cancel), missPendingIntent);

        } else {
            // Non-pill actions open MainActivity with only the action copied and show no action
            // buttons.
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
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);
        }

        // set small icon
        if (intent.getAction().equals("ALARM_ACTION_PILLS")
                || intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")
                || intent.getAction().equals("ALARM_ACTION_PILLS_BUY")) {
            // The icon follows the action: both pill alarms and the buy reminder share the pill
            // icon.
            mBuilder.setSmallIcon(R.drawable.ic_pill_white_24dp);
        } else if (intent.getAction().equals("ALARM_ACTION_PERIOD")) {
            mBuilder.setSmallIcon(R.drawable.ic_water_white_24dp);
        } else if (intent.getAction().equals("ALARM_ACTION_OVULATION")) {
            mBuilder.setSmallIcon(R.drawable.ic_favorite_white_24dp);
        }


        // create notification manager
        final NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Register the channel with the system
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String name = getString(R.string.category_pills);
            // A channel is built on every run, but once a channel id exists Android keeps its
            // importance and sound from the first creation, so a later change of the pill sound
            // preference does not change the main channel. Both channels receive the pill category
            // name.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // for pills
            if (intent.getAction().equals("ALARM_ACTION_PILLS")
                    || intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")) {
                // USAGE_ALARM plays the channel sound on the alarm stream, at alarm volume.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // The additional channel gets no explicit sound here and keeps the platform
                // default.
                channel.setSound(soundUri, audioAttributes);
            }

            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(CHANNEL_ID);
        }


        // From here the built notification is changed through its public fields, which govern
        // sound, lights and vibration before Android 8.0.
        final Notification buildNotification = mBuilder.build();

        // default lights and vibration
        buildNotification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;


        // for pills
        if (intent.getAction().equals("ALARM_ACTION_PILLS")
                || intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")) {

            // Before Android 8.0 a preference of 0 adds DEFAULT_SOUND, which wins over the sound
            // field; otherwise the custom URI is set directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (fixedSound == 0) {
                    buildNotification.defaults |= Notification.DEFAULT_SOUND;
                } else {
                    buildNotification.sound = soundUri;
                }
            }

            // loop sound on repeat day
            if (MainPreferences.getInstance(NotificationJobIntentService.this).getPillsNotificationLoop()) {
                // FLAG_INSISTENT repeats the sound until the notification is opened or cancelled.
                buildNotification.flags |= Notification.FLAG_INSISTENT;
            }
        } else {
            // Non-pill notifications always use the default sound, whatever the preference.
            buildNotification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Matches setAutoCancel(true) on the builder, so a tap removes the notification.
        buildNotification.flags |= Notification.FLAG_AUTO_CANCEL;


        // With alarm id 7, a pill alarm posts as 107 while a period alarm posts as 7, so the two
        // don't replace each other.
        int NOTIFICATION_ID = id + notification_id_shift;
        Log.d("CALENDAR_TAG", "NOTIFY NOTIFICATION_ID: " + NOTIFICATION_ID + " ...");

        // Both branches post under the same id; only the manager class differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.notify(NOTIFICATION_ID, buildNotification);
        } else {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification);
        }

        Log.d("CALENDAR_TAG", "... FINISHED");


        // Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Posts one "notification" event per handled alarm, its type chosen by action; the buy,
        // period and ovulation actions share one type value, and any other action logs nothing.
        Bundle b = new Bundle();

        if (intent.getAction().equals("ALARM_ACTION_PILLS")) {
            b.putString("type", "pills_time");
            mFirebaseAnalytics.logEvent("notification", b);

        } else if (intent.getAction().equals("ALARM_ACTION_PILLS_REPEAT")) {
            b.putString("type", "pills_repeat");
            mFirebaseAnalytics.logEvent("notification", b);

        } else if (intent.getAction().equals("ALARM_ACTION_PILLS_BUY")) {
            b.putString("type", "schedule_delete");
            mFirebaseAnalytics.logEvent("notification", b);

        } else if (intent.getAction().equals("ALARM_ACTION_PERIOD")) {
            b.putString("type", "schedule_delete");
            mFirebaseAnalytics.logEvent("notification", b);

        } else if (intent.getAction().equals("ALARM_ACTION_OVULATION")) {
            b.putString("type", "schedule_delete");
            mFirebaseAnalytics.logEvent("notification", b);
        }

    }
}
