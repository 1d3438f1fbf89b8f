/*
 * Lets the user pick the pill-reminder sound from a list that starts with the system default
 * notification sound, followed by the sounds bundled as resources. Tapping a row marks it in the
 * adapter and previews it, stopping any earlier preview first. The done button saves the chosen
 * resource id, rebuilds the notification channel with that sound on Android O and later, and
 * leaves. The preview players live in two fields shared by playSound and stopSound, and both exits
 * go through onBackPressed, which stops playback.
 */
package com.soldevio.calendar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.adapters.NotificationSoundAdapter;
import com.soldevio.calendar.helper.SimpleDividerItemDecoration;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;

public class SoundListActivity extends VisibleActivity {

    /**
     * Raw resource ids shown in the list, with a 0 at index 0 standing for the system default
     * sound. List positions therefore run one ahead of the indexes in sound_res_array.
     */
    private ArrayList<Integer> soundIdsList;

    /**
     * The sound id currently stored in preferences, read once when the list is built.
     */
    private int soundId;
    /**
     * Position of the selected row in soundIdsList; 0 means the default sound.
     */
    private int checkId;

    /**
     * At most one preview is held at a time: mediaPlayer for bundled sounds and ringtone for the
     * default. stopSound releases and clears both.
     */
    private MediaPlayer mediaPlayer;
    private Ringtone ringtone;


    // ---------  ---------  ---------  ---------  --------- OVERRIDE --------- --------- --------- --------- ---------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TypedArray a = getResources().obtainTypedArray(R.array.theme_style_array);
        int theme = a.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0);
        setTheme(theme);
        a.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_list);

        initToolBar();
        initSoundAdapter();
    }


    // ---------  ---------  ---------  ---------  --------- INIT --------- --------- --------- --------- ---------

    private void initToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbarTitle);
        int iconId = TrackerLab.isRTL() ?
                R.drawable.ic_arrow_forward_white_24dp :
                R.drawable.ic_arrow_back_white_24dp;
        Drawable mDrawable = AppCompatResources.getDrawable(this, iconId);
        int color = ContextCompat.getColor(this, R.color.color_text_title);
        mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        mToolbarText.setTypeface(typeFace);
    }

    private void initSoundAdapter() {
        // checkId stays 0 if the stored id matches no bundled sound, so the default row is
        // checked. For example, a stored id equal to the resource at index 2 gives checkId 3.
        checkId = 0;
        soundId = MainPreferences.getInstance(this).getPillsNotificationSoundByOrderNumber(this, 0);
        TypedArray soundIdsArray = getResources().obtainTypedArray(R.array.sound_res_array);
        soundIdsList = new ArrayList<>();
        soundIdsList.add(0);
        for (int i = 0; i < soundIdsArray.length(); i++) {
            // This local variable shadows the field, which is why the comparison below uses
            // this.soundId.
            int soundId = soundIdsArray.getResourceId(i, 0);
            if (soundId == this.soundId) checkId = i + 1;
            soundIdsList.add(soundId);
        }
        soundIdsArray.recycle();
        String[] soundNames = getResources().getStringArray(R.array.sound_name_array);
        ArrayList<String> soundNamesList = new ArrayList<>(Arrays.asList(soundNames));
        final NotificationSoundAdapter mNotificationSoundAdapter = new NotificationSoundAdapter(this, soundIdsList, soundNamesList, checkId);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_divider_padding, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)));
        mRecyclerView.setAdapter(mNotificationSoundAdapter);
        mNotificationSoundAdapter.setOnItemClickListener(new NotificationSoundAdapter.ClickListener() {
            @Override
            public void onItemClick(int itemId, View v, int position) {
                // The adapter is told about the new selection before playback starts, so the check
                // mark moves even if the preview fails, since playSound catches its own errors.
                mNotificationSoundAdapter.updateCurrentId(position);
                selectSound(position);
            }
        });

        FloatingActionButton fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSound();
            }
        });
    }


    // ---------  ---------  ---------  ---------  --------- ACTION --------- --------- --------- --------- ---------

    private void selectSound(int checkId) {
        this.checkId = checkId;
        playSound();
    }

    private void updateSound() {
        // Saves soundIdsList.get(checkId), which is 0 when the default row is chosen, and stops
        // the preview before the channel is touched.
        MainPreferences.getInstance(this).setPillsNotificationSound(soundIdsList.get(checkId));
        stopSound();

        // Recreate the pills channel so the new sound takes effect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Android does not let an app change a channel's sound after the channel is created,
            // so it is deleted and created again under the same id.
            notificationManager.deleteNotificationChannel(MyApp.CHANNEL_MAIN_ID);
            // The sound is read back from preferences instead of taken from checkId. A stored 0
            // falls through to the system default notification sound below.
            int selectedSoundId = MainPreferences.getInstance(this).getPillsNotificationSoundByOrderNumber(this, 0);
            String name = getString(R.string.category_pills);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(MyApp.CHANNEL_MAIN_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            Uri soundUri;
            if (selectedSoundId != 0) {
                // An android.resource URI built from the package name and the raw resource id lets
                // the system play the bundled file.
                soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + selectedSoundId);
            } else {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            mChannel.setSound(soundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            notificationManager.createNotificationChannel(mChannel);
        }

        onBackPressed();
    }



    private void playSound() {
        stopSound();

        // Position 0 has no resource id, so it previews the default notification sound through a
        // Ringtone instead of MediaPlayer.
        if (checkId == 0) {
            try {
                ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // MediaPlayer.create returns null when the resource can't be prepared. The start
                // call then throws, and the catch only logs the error.
                mediaPlayer = MediaPlayer.create(this, soundIdsList.get(checkId));
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling each field after stopping makes repeated calls harmless. This matters because
     * updateSound calls this method and onBackPressed then calls it again.
     */
    private void stopSound() {
        try {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ---------  ---------  ---------  ---------  --------- EVENT --------- --------- --------- --------- ---------

    @Override
    public void onBackPressed() {
        // Stopping here covers both the toolbar arrow and the system back button, so no preview
        // keeps playing after the screen closes.
        stopSound();
        super.onBackPressed();
    }


}
