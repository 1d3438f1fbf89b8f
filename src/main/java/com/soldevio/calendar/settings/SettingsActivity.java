/*
 * Hosts several settings screens in one activity, picking which by the "category" intent extra.
 * onCreate applies the saved theme, resolves the primary colour and builds the toolbar. It then
 * inflates the matching content layout into data_container and attaches one shared click listener
 * to that screen's preferences. Clicks open other activities, or start this activity again with
 * another category to reach a sub-screen. Time preferences open a time picker: the listener
 * records in flag which preference opened it, and onTimeSet uses flag to write the chosen time
 * back. On the security screen, onResume re-syncs the lock switch and password row with the stored
 * lock state.
 */
package com.soldevio.calendar.settings;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import com.soldevio.calendar.ColorListActivity;
import com.soldevio.calendar.CycleListActivity;
import com.soldevio.calendar.ExportActivity;
import com.soldevio.calendar.ImportActivity;
import com.soldevio.calendar.LockActivity;
import com.soldevio.calendar.MainActivity;
import com.soldevio.calendar.MessageActivity;
import com.soldevio.calendar.MyApp;
import com.soldevio.calendar.ParamsActivity;
import com.soldevio.calendar.R;
import com.soldevio.calendar.ScheduleListActivity;
import com.soldevio.calendar.SoundListActivity;
import com.soldevio.calendar.TextActivity;
import com.soldevio.calendar.UnitsActivity;
import com.soldevio.calendar.VisibleActivity;
import com.soldevio.calendar.helper.Message;
import com.soldevio.calendar.model.TrackerLab;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class SettingsActivity extends VisibleActivity implements TimePickerDialog.OnTimeSetListener {
    /**
     * Values for flag, telling onTimeSet which time preference opened the picker.
     */
    public static final int FLAG_PERIOD_NOTIFICATION = 0;
    public static final int FLAG_OVULATION_NOTIFICATION = 1;
    public static final int FLAG_PILLS_BEFORE_NOTIFICATION = 2;

    /**
     * Tag the time picker dialog is shown under in the fragment manager.
     */
    private static final String TIME_PICKER_DIALOG_TAG = "TIME_PICKER_DIALOG_TAG";
    /**
     * Screen selector read from the "category" extra. A missing extra gives 0, and a value
     * matching no case in onCreate leaves the content area empty.
     */
    private int settingsCategory;
    /**
     * Value of the "app_category" extra; it decides which preference groups the main screen shows.
     * Sub-screens started from this activity's own listener get no such extra, so for them it is
     * 0.
     */
    private int appCategory;
    private TextView toolbarTitle;
    private SettingsFragment settingsFragment;
    /**
     * Set by the click listener just before the picker is shown, so by the time onTimeSet runs it
     * names the preference being edited.
     */
    private int flag = FLAG_PERIOD_NOTIFICATION;
    private int colorPrimary;
    /**
     * Lock state as read from MainPreferences in onResume, on the security screen only. The lock
     * switch click uses it as the state from before the click.
     */
    private boolean lock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set theme
        TypedArray themeStyles = getResources().obtainTypedArray(R.array.theme_style_array);
        // The saved theme id is used as an index into theme_style_array. This runs before
        // super.onCreate and setContentView so the views inflated later take the theme. An index
        // with no resource yields 0.
        setTheme(themeStyles.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        themeStyles.recycle();
        // The order below matters: initAttributes reads colorPrimary from the theme set above, and
        // initToolBar must create toolbarTitle before any init...Layout method sets its text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        //get attributes
        initAttributes();
        //toolbar
        initToolBar();
        // Both extras default to 0 when absent.
        settingsCategory = getIntent().getIntExtra("category", 0);
        appCategory = getIntent().getIntExtra("app_category", 0);
        switch (settingsCategory) {
            case MyApp.CATEGORY_SETTINGS:
                initMainLayout();
                break;
            case MyApp.CATEGORY_SETTINGS_PERIOD_LIST:
                initPeriodListLayout();
                break;
            case MyApp.CATEGORY_SETTINGS_NOTIFICATION_PERIOD:
                initNotificationPeriodLayout();
                break;
            case MyApp.CATEGORY_SETTINGS_NOTIFICATION_OVULATION:
                initNotificationOvulationLayout();
                break;
            case MyApp.CATEGORY_SETTINGS_NOTIFICATION_PILLS:
                initNotificationPillsLayout();
                break;
            case MyApp.CATEGORY_SETTINGS_NOTIFICATION_PILLS_BEFORE:
                initNotificationPillsBeforeLayout();
                break;
            case MyApp.CATEGORY_SETTINGS_SECURITY:
                initSecurityLayout();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after LockActivity closes, so the switch
        // and password row reflect the stored value rather than the switch's own toggled state.
        if (settingsCategory == MyApp.CATEGORY_SETTINGS_SECURITY) {
            lock = MainPreferences.getInstance(this).getLock();
            SettingsSecurityFragment settingsFragment = (SettingsSecurityFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
            // The lock switch is set from the stored value. The password-change row is visible
            // only while lock is on.
            SwitchPreferenceCompat lockSwitchPreference = (SwitchPreferenceCompat) settingsFragment.findPreference("PREF_PERSONAL_SECURITY_LOCK");
            lockSwitchPreference.setChecked(lock);
            if (!lock) {
                Preference lockPasswordPreference = settingsFragment.findPreference("PREF_PERSONAL_SECURITY_PASSWORD");
                lockPasswordPreference.setVisible(false);
            } else {
                Preference lockPasswordPreference = settingsFragment.findPreference("PREF_PERSONAL_SECURITY_PASSWORD");
                lockPasswordPreference.setVisible(true);
            }
        }
    }

    private void initAttributes() {
        TypedValue typedValue = new TypedValue();
        // Resolves colorPrimary from the theme applied in onCreate. typedValue.data holds the
        // colour value, later used as the time picker's accent colour.
        this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;
    }

    private void initToolBar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        // Picks a forward arrow for right-to-left layouts and a back arrow otherwise, so the arrow
        // points toward the start edge. It is tinted with the title text colour using SRC_IN,
        // which keeps the icon's shape and replaces its colour.
        Drawable drawable = AppCompatResources.getDrawable(this, TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is blanked because the title is shown in the custom
        // toolbarTitle view, with the font set below.
        getSupportActionBar().setTitle("");
        // The navigation arrow behaves like the back button, closing this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Set Custom Font in title
        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        toolbarTitle.setTypeface(tf);
    }

    private void initMainLayout() {
        inflateLayout(R.layout.content_settings_main);
        toolbarTitle.setText(getString(R.string.drawer_settings));
        // This lookup comes right after inflateLayout and expects the fragment with id
        // settings_fragment to exist by then. The same field is later read by onTimeSet.
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        settingsFragment.findPreference("PREF_THEME_LIST").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PILLS_SCHEDULE").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_CYCLE_LIST").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PERIOD_LIST").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PERSONAL_DATA").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PERSONAL_SECURITY").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_NOTIFICATION_PERIOD").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_NOTIFICATION_OVULATION").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_WHITE_LIST").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_WHITE_LIST_PERIOD").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_NOTIFICATION_PILLS").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_BEFORE").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PERIOD_PARAMS").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_UNITS_LIST").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_BACKUP_EXPORT").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_BACKUP_IMPORT").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_IS_TUTORIAL").setOnPreferenceClickListener(mOnPreferenceClickListener);
        //switch for calendar
        if (appCategory == 2 || appCategory == 1 || appCategory == 4 || appCategory == 3) {
            MainPreferences.getInstance(this).setPillsCalendarEnabled(true);
            settingsFragment.findPreference("PREF_PILLS_CALENDAR_ENABLED").setVisible(false);
        }
        //period
        if (appCategory != 0 && appCategory != 1) {
            PreferenceCategory periodCategory = (PreferenceCategory) settingsFragment.findPreference("PREF_PERIOD_CATEGORY");
            periodCategory.setVisible(false);
            settingsFragment.findPreference("PREF_CYCLE_LIST").setVisible(false);
            settingsFragment.findPreference("PREF_PERIOD_PARAMS").setVisible(false);
            settingsFragment.findPreference("PREF_PERIOD_LIST").setVisible(false);
            settingsFragment.findPreference("PREF_UNITS_LIST").setVisible(false);
            settingsFragment.findPreference("PREF_NOTIFICATION_PERIOD").setVisible(false);
            settingsFragment.findPreference("PREF_OVULATION_CONTROL_ENABLED").setVisible(false);
            settingsFragment.findPreference("PREF_NOTIFICATION_OVULATION").setVisible(false);
            settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_WHITE_LIST_PERIOD").setVisible(false);
        }
        //pills
        if (appCategory != 3 && appCategory != 4 && appCategory != 0 && appCategory != 2) {
            PreferenceCategory pillsCategory = (PreferenceCategory) settingsFragment.findPreference("PREF_PILLS_CATEGORY");
            pillsCategory.setVisible(false);
            settingsFragment.findPreference("PREF_PILLS_SCHEDULE").setVisible(false);
            settingsFragment.findPreference("PREF_PILLS_CALENDAR_ENABLED").setVisible(false);
            settingsFragment.findPreference("PREF_NOTIFICATION_PILLS").setVisible(false);
            settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_BEFORE").setVisible(false);
            settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_WHITE_LIST").setVisible(false);
        }
        // For appCategory 1, both sleep-mode rows are hidden as well. The pills one is already
        // hidden by the block above.
        if (appCategory == 1) {
            settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_WHITE_LIST").setVisible(false);
            settingsFragment.findPreference("PREF_NOTIFICATION_PILLS_WHITE_LIST_PERIOD").setVisible(false);
        }
    }

    private void initPeriodListLayout() {
        inflateLayout(R.layout.content_settings_period_list);
        toolbarTitle.setText(getString(R.string.pref_cycle_notes));
    }

    private void initNotificationPeriodLayout() {
        inflateLayout(R.layout.content_settings_notification_period);
        toolbarTitle.setText(getString(R.string.pref_notifications_period));
        // Stored in the field so that onTimeSet can find PREF_PERIOD_NOTIFICATION_TIME when the
        // picker returns.
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        settingsFragment.findPreference("PREF_PERIOD_NOTIFICATION_TIME").setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void initNotificationOvulationLayout() {
        inflateLayout(R.layout.content_settings_notification_ovulation);
        toolbarTitle.setText(getString(R.string.pref_notifications_ovulation));
        // Stored in the field so that onTimeSet can find PREF_OVULATION_NOTIFICATION_TIME.
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        settingsFragment.findPreference("PREF_OVULATION_NOTIFICATION_TIME").setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void initNotificationPillsLayout() {
        inflateLayout(R.layout.content_settings_notification_pills);
        toolbarTitle.setText(getString(R.string.pref_notifications_pills));
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        // The alarm option is hidden on this screen. Only the message and sound rows get the click
        // listener.
        settingsFragment.findPreference("PREF_PILLS_NOTIFICATION_AS_ALARM").setVisible(false);
        settingsFragment.findPreference("PREF_PILLS_NOTIFICATION_MESSAGE").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PILLS_NOTIFICATION_SOUND").setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void initNotificationPillsBeforeLayout() {
        inflateLayout(R.layout.content_settings_notification_pills_before);
        toolbarTitle.setText(getString(R.string.pref_notifications_pills_before));
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        // The sound row is hidden here, so the listener attached to it below is not reached
        // through the UI while it stays hidden.
        settingsFragment.findPreference("PREF_PILLS_BEFORE_NOTIFICATION_SOUND").setVisible(false);
        settingsFragment.findPreference("PREF_PILLS_BEFORE_NOTIFICATION_TIME").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PILLS_BEFORE_NOTIFICATION_SOUND").setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void initSecurityLayout() {
        inflateLayout(R.layout.content_settings_security);
        toolbarTitle.setText(getString(R.string.pref_security_settings));
        // This local variable shadows the settingsFragment field, so the field stays null on this
        // screen. onResume looks the fragment up again in the same way.
        SettingsSecurityFragment settingsFragment = (SettingsSecurityFragment) getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        settingsFragment.findPreference("PREF_PERSONAL_SECURITY_LOCK").setOnPreferenceClickListener(mOnPreferenceClickListener);
        settingsFragment.findPreference("PREF_PERSONAL_SECURITY_PASSWORD").setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    private void inflateLayout(int resId) {
        RelativeLayout pane = findViewById(R.id.data_container);
        // attachToRoot is true, so the content is added as a child of data_container, and views
        // and fragments declared in it exist once this returns.
        getLayoutInflater().inflate(resId, pane, true);
    }

    //call when show timePicker and select time
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // hourOfDay and minute come from the picker. second is ignored because seconds are
        // disabled when the picker is built. Each branch writes to the preference matching the
        // flag set by the click that opened the picker.
        if (flag == FLAG_PERIOD_NOTIFICATION) {
            TimePreference prefButton = (TimePreference) settingsFragment.findPreference("PREF_PERIOD_NOTIFICATION_TIME");
            prefButton.setValue(hourOfDay, minute);
        } else if (flag == FLAG_OVULATION_NOTIFICATION) {
            TimePreference prefButton = (TimePreference) settingsFragment.findPreference("PREF_OVULATION_NOTIFICATION_TIME");
            prefButton.setValue(hourOfDay, minute);
        } else if (flag == FLAG_PILLS_BEFORE_NOTIFICATION) {
            TimePreference prefButton = (TimePreference) settingsFragment.findPreference("PREF_PILLS_BEFORE_NOTIFICATION_TIME");
            prefButton.setValue(hourOfDay, minute);
        }
    }

    //widget value listener ordinary button
    private final Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent;
            if ("PREF_THEME_LIST".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, ColorListActivity.class);
                startActivity(intent);
            } else if ("PREF_CYCLE_LIST".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, CycleListActivity.class);
                intent.putExtra("app_category", appCategory);
                startActivity(intent);
            } else if ("PREF_PERIOD_LIST".equals(preference.getKey())) {
                // Opens this same activity in a new instance with another category, which builds
                // the period list screen. The extra sets no app_category, so that instance has
                // appCategory 0.
                intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra("category", MyApp.CATEGORY_SETTINGS_PERIOD_LIST);
                startActivity(intent);
            } else if ("PREF_NOTIFICATION_PERIOD".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra("category", MyApp.CATEGORY_SETTINGS_NOTIFICATION_PERIOD);
                startActivity(intent);
            } else if ("PREF_NOTIFICATION_OVULATION".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra("category", MyApp.CATEGORY_SETTINGS_NOTIFICATION_OVULATION);
                startActivity(intent);
            } else if ("PREF_NOTIFICATION_PILLS_WHITE_LIST".equals(preference.getKey())
                    || "PREF_NOTIFICATION_PILLS_WHITE_LIST_PERIOD".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, MessageActivity.class);
                intent.putExtra("app_category", appCategory);
                // Both sleep-mode rows open the same MessageActivity screen with
                // Message.ID_SLEEP_MODE. Only the caller's appCategory differs between them.
                intent.putExtra("id", Message.ID_SLEEP_MODE);
                startActivity(intent);
            } else if ("PREF_PILLS_NOTIFICATION_MESSAGE".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, TextActivity.class);
                startActivity(intent);
            } else if ("PREF_PILLS_NOTIFICATION_SOUND".equals(preference.getKey())) {
                // On API 26 and later, notification sound belongs to the notification channel, so
                // this opens the system settings for channel MyApp.CHANNEL_MAIN_ID of this
                // package. Older versions use the in-app sound list instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, MyApp.CHANNEL_MAIN_ID);
                    startActivity(intent);
                } else {
                    intent = new Intent(SettingsActivity.this, SoundListActivity.class);
                    startActivity(intent);
                }
            } else if ("PREF_NOTIFICATION_PILLS".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra("category", MyApp.CATEGORY_SETTINGS_NOTIFICATION_PILLS);
                startActivity(intent);
            } else if ("PREF_NOTIFICATION_PILLS_BEFORE".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra("category", MyApp.CATEGORY_SETTINGS_NOTIFICATION_PILLS_BEFORE);
                startActivity(intent);
            } else if ("PREF_PERSONAL_DATA".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, ParamsActivity.class);
                // The personal data and period parameter rows both open ParamsActivity with "flag"
                // true. They differ only in the params category.
                intent.putExtra("flag", true);
                intent.putExtra("category", MyApp.CATEGORY_PARAMS_PERSONAL);
                intent.putExtra("app_category", appCategory);
                startActivity(intent);
            } else if ("PREF_PERSONAL_SECURITY".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra("category", MyApp.CATEGORY_SETTINGS_SECURITY);
                startActivity(intent);
            } else if ("PREF_PERIOD_PARAMS".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, ParamsActivity.class);
                intent.putExtra("flag", true);
                intent.putExtra("app_category", appCategory);
                intent.putExtra("category", MyApp.CATEGORY_PARAMS_PERIOD);
                startActivity(intent);
            } else if ("PREF_UNITS_LIST".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, UnitsActivity.class);
                startActivity(intent);
            } else if ("PREF_PILLS_SCHEDULE".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, ScheduleListActivity.class);
                intent.putExtra("app_category", appCategory);
                startActivity(intent);
            } else if ("PREF_BACKUP_EXPORT".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, ExportActivity.class);
                startActivity(intent);
            } else if ("PREF_BACKUP_IMPORT".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, ImportActivity.class);
                startActivity(intent);
            } else if ("PREF_IS_TUTORIAL".equals(preference.getKey())) {
                // Sets the tutorial flag in MainPreferences before starting MainActivity.
                MainPreferences.getInstance(SettingsActivity.this).setIsTutorial(true);
                intent = new Intent(SettingsActivity.this, MainActivity.class);
                startActivity(intent);
            } else if ("PREF_PERSONAL_SECURITY_LOCK".equals(preference.getKey())) {
                // By the time this listener runs the switch has already toggled itself, but lock
                // still holds the state read in onResume. So the stored flag keeps its value from
                // before the click, and what happens next is up to LockActivity.
                MainPreferences.getInstance(SettingsActivity.this).setLock(lock);
                intent = new Intent(SettingsActivity.this, LockActivity.class);
                intent.putExtra("app_category", appCategory);
                // FLAG_ACTIVITY_NO_HISTORY keeps LockActivity out of the back stack once the user
                // leaves it. Returning here triggers onResume, which resets the switch from
                // storage.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // When lock was on, this sends CATEGORY_LOCK_OFF with CATEGORY_PIN_CURRENT; when
                // it was off, CATEGORY_LOCK_ON with CATEGORY_PIN_NEW.
                if (lock) {
                    intent.putExtra("category", LockActivity.CATEGORY_LOCK_OFF);
                    intent.putExtra("flag", LockActivity.CATEGORY_PIN_CURRENT);
                } else {
                    intent.putExtra("category", LockActivity.CATEGORY_LOCK_ON);
                    intent.putExtra("flag", LockActivity.CATEGORY_PIN_NEW);
                }
                startActivity(intent);
            } else if ("PREF_PERSONAL_SECURITY_PASSWORD".equals(preference.getKey())) {
                intent = new Intent(SettingsActivity.this, LockActivity.class);
                intent.putExtra("app_category", appCategory);
                // The password row, visible only while lock is on, starts LockActivity with
                // CATEGORY_LOCK_CHANGE and CATEGORY_PIN_CURRENT.
                intent.putExtra("category", LockActivity.CATEGORY_LOCK_CHANGE);
                intent.putExtra("flag", LockActivity.CATEGORY_PIN_CURRENT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } else if ("PREF_PERIOD_NOTIFICATION_TIME".equals(preference.getKey())
                    || "PREF_OVULATION_NOTIFICATION_TIME".equals(preference.getKey())
                    || "PREF_PILLS_BEFORE_NOTIFICATION_TIME".equals(preference.getKey())) {
                // flag must be set before the picker is shown, because onTimeSet has only flag to
                // tell which of the three time preferences to update.
                if ("PREF_PERIOD_NOTIFICATION_TIME".equals(preference.getKey())) {
                    flag = FLAG_PERIOD_NOTIFICATION;
                } else if ("PREF_OVULATION_NOTIFICATION_TIME".equals(preference.getKey())) {
                    flag = FLAG_OVULATION_NOTIFICATION;
                } else if ("PREF_PILLS_BEFORE_NOTIFICATION_TIME".equals(preference.getKey())) {
                    flag = FLAG_PILLS_BEFORE_NOTIFICATION;
                }
                TimePreference timePreference = (TimePreference) preference;
                //time picker
                int hour = timePreference.getHour();
                int minute = timePreference.getMinute();
                final TimePickerDialog picker = TimePickerDialog.newInstance(SettingsActivity.this, hour, minute, true);
                picker.vibrate(false);
                // With dismissOnPause false, the dialog is kept when the activity pauses rather
                // than being closed.
                picker.dismissOnPause(false);
                picker.enableSeconds(false);
                // The accent colour is the colorPrimary resolved from the theme in initAttributes.
                picker.setAccentColor(colorPrimary);
                picker.show(getFragmentManager(), TIME_PICKER_DIALOG_TAG);
            }
            // Returns true for every key, marking the click as handled.
            return true;
        }
    };

}
