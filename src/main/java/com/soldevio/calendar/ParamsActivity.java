/*
 * Collects the first-run setup data or, when opened from settings, edits part of the stored user
 * data. onCreate applies the stored theme, then runs the init steps in a fixed order. The intent
 * extras must be read before the toolbar and layout are built, because both decide which sections
 * to show from them. The date and time pickers write back into shared Calendar fields and the
 * read-only edit texts. The done button validates every field, then either writes period rows, a
 * pill schedule, alarms and preferences and opens MainActivity, or saves the edited preferences
 * and goes back. In first-run mode, a double back press or the close item skips setup after
 * scheduling the default alarms.
 */
package com.soldevio.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.notification.AlarmPillsReceiver;
import com.soldevio.calendar.notification.AlarmReceiver;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.github.clans.fab.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

/**
 * Receives the picker results through onDateSet and onTimeSet, because this activity is passed as
 * the callback to every dialog it opens.
 */
public class ParamsActivity extends VisibleActivity implements DatePickerDialog.OnDateSetListener,
    com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {

    /**
     * Used as the fragment tag when showing the time picker.
     */
    private static final String TIME_PICKER_DIALOG_TAG = "TIME_PICKER_DIALOG_TAG";
    /**
     * Fragment tags for the date pickers. onDateSet compares the dialog's tag with the birthday
     * tag, and any other tag updates the shared start date.
     */
    private static final String DATE_PICKER_DIALOG_TAG_START = "DATE_PICKER_DIALOG_TAG_START";
    private static final String DATE_PICKER_DIALOG_TAG_BIRTHDAY = "DATE_PICKER_DIALOG_TAG_BIRTHDAY";

    private FloatingActionButton fab;
    private CoordinatorLayout coordinatorLayout;
    private EditText editName;
    private EditText editBirth;
    private EditText editDate;
    private EditText editLength;
    private EditText editMenstruation;
    private EditText editPillsDays;
    private EditText editPillsBreak;
    private EditText editPillsStart;
    private EditText editPillsTime;

    private CheckBox checkSexMale;
    private CheckBox checkSexFemale;
    private CheckBox checkPlacebo;
    private CheckBox checkTemperatureFahrenheit;
    private CheckBox checkTemperatureCelsius;

    /**
     * Comes from the "app_category" extra and defaults to 0. Categories 0 and 1 show the calendar
     * sections, 0 and 2 show the pill sections, so 0 shows both. For example, 3 leaves only the
     * name section visible.
     */
    private int appCategory;
    /**
     * Comes from the "category" extra and is only read in settings mode. 200 edits the name and
     * 201 edits the cycle lengths.
     */
    private int settingsCategory;
    /**
     * The theme's primary colour, resolved after setTheme. It is used as the accent colour of both
     * picker dialogs.
     */
    private int colorPrimary;
    /**
     * Shared by the last-period date field and the pill start field, so picking a date in either
     * one updates both.
     */
    private Calendar mCalendarStart;
    private Calendar mCalendarBirthday;
    /**
     * Holds the notification time as a Calendar. `time` holds the same value as locale-formatted
     * text, which openTimePickerDialog parses back to seed the dialog.
     */
    private Calendar mCalendarTime;
    private String time;

    private Typeface fontLight;
    private Typeface fontBold;

    /**
     * Shared by the bounce animations of the placebo and temperature checkboxes.
     */
    private BounceInterpolator interpolator;

    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press can never
     * fall inside the 2000 ms window.
     */
    private long backPressed;
    /**
     * Read from the "flag" extra. True means the screen was opened from settings, and the default
     * false means first-run setup.
     */
    private boolean isSettings;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views inflate with
        // it. The stored theme id is used as an index into the theme array, and the TypedArray is
        // recycled right after.
        TypedArray a = getResources().obtainTypedArray(R.array.theme_style_array);
        setTheme(a.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        a.recycle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params);

        // Set custom fonts
        this.fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        // Both fonts must be loaded before initLayout, which applies them to almost every view.
        this.fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));

        // initAttributes relies on the theme set above. initExtraParams must run before
        // initToolBar and initLayout, which branch on the fields it sets.
        initAttributes();
        initExtraParams();
        initFab();
        initToolBar();
        initLayout();
    }

    private void initAttributes() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, typedValue.data holds the final colour value instead of a
        // reference.
        this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        this.colorPrimary = typedValue.data;
    }

    private void initExtraParams() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.isSettings = this.getIntent().getBooleanExtra("flag",false);
        this.appCategory = this.getIntent().getIntExtra("app_category", 0);
        this.settingsCategory = this.getIntent().getIntExtra("category", 0);
    }

    private void initToolBar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("");
        toolbarTitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title)));
        // Settings mode gets an up arrow. In right-to-left layouts the forward arrow is used, so
        // it points toward the start edge.
        if (this.isSettings) {
            int icon = TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp : R.drawable.ic_arrow_back_white_24dp;
            final Drawable toolBarIcon = AppCompatResources.getDrawable(this, icon);
            // The arrow is tinted with the title text colour using SRC_IN.
            toolBarIcon.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(toolBarIcon);
            // Taps on the arrow go through onBackPressed, which in settings mode simply leaves the
            // screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Any other category leaves the title text view unchanged. The action bar title itself
            // was cleared above.
            switch (settingsCategory) {
                case 200:
                    toolbarTitle.setText(R.string.pref_personal_data);
                    break;
                case 201:
                    toolbarTitle.setText(R.string.pref_cycle_params);
                    break;
            }
        } else {
            // First-run mode has no up arrow. Instead it gets the close item inflated in
            // onCreateOptionsMenu.
            toolbarTitle.setText(R.string.input_welcome_title);
        }
    }

    private void initFab() {
        // The done button is the only way to save what was entered.
        this.fab =  this.findViewById(R.id.fabDone);
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSettings();
            }
        });
    }

    private void initLayout() {
        // One interpolator instance is reused by all three checkbox bounce animations.
        this.interpolator = new BounceInterpolator(0.2, 20);
        this.coordinatorLayout = this.findViewById(R.id.coordinatorLayout);

        // INTRO
        TextView introText = this.findViewById(R.id.textWelcome);
        String initMessage = "";
        // Categories 0 and 1 share the calendar greeting, and 3 and 4 share the pills greeting.
        // Any other value leaves the intro text empty.
        switch (appCategory) {
            case 0:
            case 1:
                initMessage = getString(R.string.info_hello) + ", " + getString(R.string.input_welcome_vesta_calendar_text);
                break;
            case 2:
                initMessage = getString(R.string.info_hello) + ", " + getString(R.string.input_welcome_vesta_pills_text);
                break;
            case 3:
            case 4:
                initMessage = getString(R.string.info_hello) + ", " + getString(R.string.input_welcome_pills_text);
                break;
        }
        introText.setText(initMessage);
        introText.setTypeface(this.fontLight);

        // NAME
        LinearLayout layoutName = this.findViewById(R.id.layoutName);
        TextView introName = this.findViewById(R.id.sectionNameName);
        introName.setTypeface(this.fontBold);

        TextInputHint hintName = this.findViewById(R.id.hintName);
        hintName.setTypeface(this.fontLight);

        this.editName = this.findViewById(R.id.editName);
        this.editName.setTypeface(this.fontLight);
        if (this.isSettings) {
            this.editName.setText(MainPreferences.getInstance(this).getName());
        }

        // GENDER
        final LinearLayout layoutGender = this.findViewById(R.id.layoutGender);
        // The gender section is hidden in every mode.
        layoutGender.setVisibility(View.GONE);

        // BIRTHDAY
        LinearLayout layoutBirthday = this.findViewById(R.id.layoutBirthday);
        // Must run before the setDate calls and before editPillsTime.setText below, because it
        // creates mCalendarStart and mCalendarTime and sets `time`. It also parses the stored
        // birthday, which must be a valid store-format date.
        setDateTimePicker();
        layoutBirthday.setVisibility(View.GONE);

        LinearLayout layoutStartDate = this.findViewById(R.id.layoutStartDate);
        TextView introStart = this.findViewById(R.id.sectionNameDate);
        introStart.setText(getString(R.string.update_last_period_date) + getString(R.string.required_star));
        introStart.setTypeface(this.fontBold);

        TextInputHint hintDate = this.findViewById(R.id.hintDate);
        hintDate.setTypeface(this.fontLight);

        this.editDate = this.findViewById(R.id.editDate);
        this.editDate.setTypeface(this.fontLight);
        // With touch focus disabled, a tap does not open the keyboard. It goes to the click
        // listener, which opens the picker, so the text always comes from setDate.
        this.editDate.setFocusableInTouchMode(false);
        this.editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePickerDialog(DATE_PICKER_DIALOG_TAG_START);
            }
        });
        // Pre-filled with today's date in the locale's short date format.
        setDate(this.editDate, this.mCalendarStart);

        // PILLS BLOCK
        LinearLayout layoutPills = this.findViewById(R.id.layoutPills);
        TextView introDays = this.findViewById(R.id.sectionNameDays);
        introDays.setText(getString(R.string.init_days_number_title) + getString(R.string.required_star));
        introDays.setTypeface(this.fontBold);
        TextView introStartPills = this.findViewById(R.id.sectionNameStart);
        introStartPills.setText(getString(R.string.update_date_start_name) + getString(R.string.required_star));
        introStartPills.setTypeface(this.fontBold);
        TextView introTime = this.findViewById(R.id.sectionNameTime);
        introTime.setText(getString(R.string.update_time_notification_name) + getString(R.string.required_star));
        introTime.setTypeface(this.fontBold);
        TextView introBreak = this.findViewById(R.id.sectionNameBreak);
        introBreak.setTypeface(this.fontBold);
        TextView introPlacebo = this.findViewById(R.id.sectionNamePlacebo);
        introPlacebo.setTypeface(this.fontBold);

        TextInputHint hintDays = this.findViewById(R.id.hintDays);
        hintDays.setTypeface(this.fontLight);
        TextInputHint hintBreak = this.findViewById(R.id.hintBreak);
        hintBreak.setTypeface(this.fontLight);
        TextInputHint hintStart = this.findViewById(R.id.hintStart);
        hintStart.setTypeface(this.fontLight);
        TextInputHint hintTime = this.findViewById(R.id.hintTime);
        hintTime.setTypeface(this.fontLight);
        TextView textPlacebo = this.findViewById(R.id.textPlacebo);
        textPlacebo.setTypeface(this.fontLight);

        this.editPillsDays = this.findViewById(R.id.editDays);
        this.editPillsDays.setTypeface(this.fontLight);
        this.editPillsBreak = this.findViewById(R.id.editBreak);
        this.editPillsBreak.setTypeface(this.fontLight);
        this.editPillsStart = this.findViewById(R.id.editStart);
        this.editPillsStart.setTypeface(this.fontLight);
        this.editPillsTime = this.findViewById(R.id.editTime);
        this.editPillsTime.setTypeface(this.fontLight);

        this.checkPlacebo = this.findViewById(R.id.checkPlacebo);
        // The checkbox ignores taps itself, so the whole row handles the click: it toggles the box
        // and plays the bounce.
        this.checkPlacebo.setClickable(false);
        final Animation animationPlacebo = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationPlacebo.setInterpolator(this.interpolator);
        LinearLayout layoutPlacebo = this.findViewById(R.id.layoutPlacebo);
        layoutPlacebo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle checkbox
                checkPlacebo.setChecked(!checkPlacebo.isChecked());
                checkPlacebo.startAnimation(animationPlacebo);
            }
        });
        checkPlacebo.setChecked(false);

        this.editPillsStart.setFocusableInTouchMode(false);
        this.editPillsStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same start tag as the period date, so onDateSet refreshes both fields.
                openDatePickerDialog(DATE_PICKER_DIALOG_TAG_START);
            }
        });
        setDate(this.editPillsStart, this.mCalendarStart);

        // Starts at the next full hour computed in setDateTimePicker. For example, 14:37 shows
        // 15:00.
        this.editPillsTime.setText(this.time);
        this.editPillsTime.setTypeface(this.fontLight);
        this.editPillsTime.setFocusableInTouchMode(false);
        this.editPillsTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimePickerDialog();
            }
        });

        // CALENDAR BLOCK
        LinearLayout layoutPeriod = this.findViewById(R.id.layoutPeriod);
        TextView introLength = this.findViewById(R.id.sectionNameLength);
        introLength.setText(getString(R.string.update_period_length) + getString(R.string.required_star));
        introLength.setTypeface(this.fontBold);
        TextView introMenstruation = this.findViewById(R.id.sectionNameMenstruation);
        introMenstruation.setText(getString(R.string.update_menstruation_length) + getString(R.string.required_star));
        introMenstruation.setTypeface(this.fontBold);

        TextInputHint hintLength = this.findViewById(R.id.hintLength);
        hintLength.setTypeface(this.fontLight);
        TextInputHint hintMenstruation = this.findViewById(R.id.hintMenstruation);
        hintMenstruation.setTypeface(this.fontLight);

        this.editLength = this.findViewById(R.id.editLength);
        this.editLength.setTypeface(this.fontLight);
        // Both lengths are pre-filled from the stored preferences in every mode.
        this.editLength.setText(Integer.toString(MainPreferences.getInstance(this).getPeriodLength()));
        this.editMenstruation = this.findViewById(R.id.editMenstruation);
        this.editMenstruation.setTypeface(this.fontLight);
        this.editMenstruation.setText(Integer.toString(MainPreferences.getInstance(this).getDaysInPeriod()));

        final LinearLayout layoutTemperature = this.findViewById(R.id.layoutTemperature);
        TextView introTemperature = this.findViewById(R.id.sectionNameTemperature);
        introTemperature.setText(getString(R.string.update_temperature) + getString(R.string.required_star));
        introTemperature.setTypeface(this.fontBold);

        TextView introTemperatureFahrenheit = this.findViewById(R.id.textTemperatureFahrenheit);
        introTemperatureFahrenheit.setTypeface(this.fontLight);
        TextView introTemperatureCelsius = this.findViewById(R.id.textTemperatureCelsius);
        introTemperatureCelsius.setTypeface(this.fontLight);

        this.checkTemperatureFahrenheit = this.findViewById(R.id.checkTemperatureFahrenheit);
        // The Fahrenheit and Celsius rows act as a radio pair: each click checks its own box and
        // clears the other.
        this.checkTemperatureFahrenheit.setClickable(false);
        final Animation animationTemperatureFahrenheit = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationTemperatureFahrenheit.setInterpolator(this.interpolator);
        LinearLayout layoutTemperatureFahrenheit = this.findViewById(R.id.layoutTemperatureFahrenheit);
        layoutTemperatureFahrenheit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select Fahrenheit
                checkTemperatureFahrenheit.setChecked(true);
                checkTemperatureFahrenheit.startAnimation(animationTemperatureFahrenheit);
                checkTemperatureCelsius.setChecked(false);
            }
        });

        this.checkTemperatureCelsius = this.findViewById(R.id.checkTemperatureCelsius);
        this.checkTemperatureCelsius.setClickable(false);
        final Animation animationTemperatureCelsius = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationTemperatureCelsius.setInterpolator(this.interpolator);
        LinearLayout layoutTemperatureCelsius = this.findViewById(R.id.layoutTemperatureCelsius);
        layoutTemperatureCelsius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select Celsius
                checkTemperatureCelsius.setChecked(true);
                checkTemperatureCelsius.startAnimation(animationTemperatureCelsius);
                checkTemperatureFahrenheit.setChecked(false);
            }
        });
        // Preselects the stored unit. If the value matches neither unit, both boxes stay
        // unchecked, and a first-run save then stores Fahrenheit because only the Celsius box is
        // tested.
        int temperatureType = MainPreferences.getInstance(this).getTemperatureType();
        if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
            checkTemperatureFahrenheit.setChecked(true);
        } else if (temperatureType == TrackerLab.TEMPERATURE_TYPE_CELSIUS) {
            checkTemperatureCelsius.setChecked(true);
        }

        // Visibility of layouts
        layoutGender.setVisibility(View.GONE);
        layoutBirthday.setVisibility(View.GONE);

        // In settings mode, category 200 leaves only the name section and 201 leaves only the
        // period lengths. Any other value shows both.
        if (this.isSettings) {
            introText.setVisibility(View.GONE);
            layoutStartDate.setVisibility(View.GONE);
            layoutTemperature.setVisibility(View.GONE);
            layoutPills.setVisibility(View.GONE);
            if (settingsCategory == 200) {
                layoutPeriod.setVisibility(View.GONE);
            } else if (settingsCategory == 201) {
                layoutName.setVisibility(View.GONE);
            }
        } else {
            // In first-run mode the name section always stays visible. The calendar sections stay
            // for categories 0 and 1, and the pill section for 0 and 2.
            if (appCategory != 1 && appCategory != 0) {
                layoutStartDate.setVisibility(View.GONE);
                layoutPeriod.setVisibility(View.GONE);
                layoutTemperature.setVisibility(View.GONE);
            }
            if (appCategory != 2 && appCategory != 0) {
                layoutPills.setVisibility(View.GONE);
            }
        }
    }

    private void openTimePickerDialog() {
        // Converts the displayed locale time into the store format, then pulls out "HH" and "mm"
        // to seed the dialog. Because HH runs 0–23, a 12-hour display such as 3:00 PM seeds hour
        // 15.
        String filteredTime = TrackerLab.dateTimeFormat(time, DateFormat.getTimeFormat(getApplicationContext()), TrackerLab.STORE_TIME_FORMAT);

        mCalendarTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(TrackerLab.dateFormatByPattern(filteredTime, "HH", TrackerLab.STORE_TIME_FORMAT)));
        mCalendarTime.set(Calendar.MINUTE, Integer.parseInt(TrackerLab.dateFormatByPattern(filteredTime, "mm", TrackerLab.STORE_TIME_FORMAT)));

        com.wdullaer.materialdatetimepicker.time.TimePickerDialog tpd = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(
                ParamsActivity.this,
                mCalendarTime.get(Calendar.HOUR_OF_DAY),
                mCalendarTime.get(Calendar.MINUTE),
                true
        );
        // The dialog opens in 24-hour mode, which is the final `true` argument above.
        tpd.setVersion(com.wdullaer.materialdatetimepicker.time.TimePickerDialog.Version.VERSION_2);
        tpd.vibrate(false);
        // With dismissOnPause set to false, the dialog stays open when the activity is paused.
        tpd.dismissOnPause(false);
        tpd.setAccentColor(this.colorPrimary);
        tpd.show(getFragmentManager(), TIME_PICKER_DIALOG_TAG);
    }

    private void updateSettings() {

        // All six fields are checked in every mode, including hidden sections. So a hidden field
        // must still hold a value for the save to get past this step.
        if (this.editDate.getText().toString().equals("") || this.editLength.getText().toString().equals("") || this.editMenstruation.getText().toString().equals("") || this.editPillsDays.getText().toString().equals("") || this.editPillsStart.getText().toString().equals("") || this.editPillsTime.getText().toString().equals("")) {
            TrackerLab.showSnackBar(R.string.required_fields, this);
        } else if (TrackerLab.dateTimeFormat(
                this.editDate.getText().toString(),
                DateFormat.getDateFormat(getApplicationContext()),
                TrackerLab.STORE_DATE_FORMAT
        ) == null || TrackerLab.dateTimeFormat(
                this.editPillsStart.getText().toString(),
                DateFormat.getDateFormat(getApplicationContext()),
                TrackerLab.STORE_DATE_FORMAT
        ) == null || TrackerLab.dateTimeFormat(
                this.editPillsTime.getText().toString(),
                DateFormat.getTimeFormat(getApplicationContext()),
                TrackerLab.STORE_TIME_FORMAT
        ) == null || TrackerLab.checkInt(this.editLength.getText().toString()) <= 0 || TrackerLab.checkInt(this.editMenstruation.getText().toString()) <= 0 || TrackerLab.checkInt(this.editPillsDays.getText().toString()) <= 0) {
            // Reached when a date or time does not parse back with the locale format, so
            // dateTimeFormat returns null. Also reached when checkInt gives a value of 0 or less
            // for the cycle length, the period days or the pill days; for example, a cycle length
            // of 0 lands here.
            TrackerLab.showSnackBar(R.string.correct_fields, this);
        } else {
            // First-run save: writes the records for the visible sections, schedules the alarms,
            // then leaves for MainActivity.
            if (!this.isSettings) {
                // Add past period records starting at the entered date
                if (appCategory == 1 || appCategory == 0) {
                    // One period row is written for each day of menstruation. The parse cannot
                    // fail here because the validation above already accepted the value.
                    int days = Integer.parseInt(this.editMenstruation.getText().toString());
                    // Celsius is stored only when its box is checked. Otherwise Fahrenheit is
                    // stored.
                    int tempType = this.checkTemperatureCelsius.isChecked() ? TrackerLab.TEMPERATURE_TYPE_CELSIUS : TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT;
                    MainPreferences.getInstance(this).setTemperatureType(tempType);
                    ContentValues[] values = new ContentValues[days];
                    // The entered date is parsed with the same locale format that setDate used to
                    // write it.
                    Calendar calendar = TrackerLab.dateToCalendar(
                            TrackerLab.dateTimeFormatToDate(
                                    this.editDate.getText().toString(),
                                    DateFormat.getDateFormat(getApplicationContext())
                            ));
                    // For example, a start of 30 April with 3 days gives rows for 30 April, 1 May
                    // and 2 May, each with is_period 1. calendar.add handles the month rollover.
                    for (int i = 0; i < days; i++) {
                        values[i] = new ContentValues();
                        values[i].put("is_period", 1);
                        values[i].put("date", TrackerLab.dateToStore(calendar.getTime()));
                        calendar.add(Calendar.DATE, 1);
                    }
                    // Store values to database
                    getContentResolver().bulkInsert(ContractClass.Periods.CONTENT_URI, values);
                    // The cycle lengths are stored only after the period rows have been
                    // bulk-inserted.
                    MainPreferences.getInstance(this).setPeriodLength(Integer.parseInt(this.editLength.getText().toString()));
                    MainPreferences.getInstance(this).setDaysInPeriod(days);
                }

                // Add default pills schedule
                if (appCategory == 2 || appCategory == 0) {
                    // numberBreaks stays 0 unless a positive break is entered, so an empty break
                    // field means no breaks.
                    int numberDays = 0;
                    int numberBreaks = 0;
                    String date = TrackerLab.dateTimeFormat(
                            this.editPillsStart.getText().toString(),
                            DateFormat.getDateFormat(getApplicationContext()),
                            TrackerLab.STORE_DATE_FORMAT
                    );
                    // This local `time` hides the field of the same name. It holds the
                    // store-format time, while the field holds the locale display text.
                    String time = TrackerLab.dateTimeFormat(
                            this.editPillsTime.getText().toString(),
                            DateFormat.getTimeFormat(getApplicationContext()),
                            TrackerLab.STORE_TIME_FORMAT
                    );

                    numberDays = Integer.parseInt(this.editPillsDays.getText().toString());

                    // The break field is optional, so it is parsed only when checkInt reports a
                    // positive value.
                    if (TrackerLab.checkInt(this.editPillsBreak.getText().toString()) > 0) {
                        numberBreaks = Integer.parseInt(this.editPillsBreak.getText().toString());
                    }

                    // Create pill schedule
                    ContentValues schedule = new ContentValues();
                    schedule.put("title", getString(R.string.init_pills_title));
                    schedule.put("date", date);
                    schedule.put("count_days", "1");
                    schedule.putNull("number_cycles");
                    schedule.putNull("schedule_comment");

                    // With placebo checked, the break days count as pill days. For example, 21
                    // days with a 7-day break gives number_days 28 and null breaks; without
                    // placebo it gives 21 days and 7 breaks.
                    if (numberBreaks > 0) {
                        if (this.checkPlacebo.isChecked()) {
                            schedule.put("number_days", (numberDays + numberBreaks));
                            schedule.putNull("number_breaks");
                        } else {
                            schedule.put("number_days", numberDays);
                            schedule.put("number_breaks", numberBreaks);
                        }
                    } else {
                        schedule.put("number_days", numberDays);
                        schedule.putNull("number_breaks");
                    }
                    // The new schedule's row id is read from the URI returned by insert. It links
                    // the time row and the alarm.
                    int pillId = (int)ContentUris.parseId(getContentResolver().insert(ContractClass.PillsSchedule.CONTENT_URI, schedule));

                    // Add pill time
                    ContentValues pillTime = new ContentValues();
                    pillTime.put("schedule_id", pillId);
                    pillTime.put("time", time);
                    // The time row references the schedule through schedule_id. Its own id is
                    // passed to the pill alarm.
                    long timeId = ContentUris.parseId(getContentResolver().insert(ContractClass.PillsTimes.CONTENT_URI, pillTime));

                    // Update notification alarm
                    AlarmPillsReceiver.scheduleAlarmPills(this, MyApp.ALARM_ACTION_PILLS, (int) timeId, pillId, time, time, 0L);

                    // Track event
                    Bundle bundle = new Bundle();
                    // Logs one analytics event marking a schedule created during setup.
                    bundle.putString(MyApp.ANALYTICS_PARAMETER_TYPE, MyApp.ANALYTICS_VALUE_TYPE_SCHEDULE_NEW_INIT);
                    mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_EVENT_SCHEDULE_NEW, bundle);
                }

                // Update system notifications alarm
                AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_SYSTEM, "10:00");

                // Update Pills buy notifications alarm
                AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_PILLS_BUY, MainPreferences.getInstance(this).getPillsBeforeNotificationTime());

                // Update period notifications alarm
                AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_PERIOD, MainPreferences.getInstance(this).getPeriodNotificationTime());

                // Update ovulation notifications alarm
                AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_OVULATION, MainPreferences.getInstance(this).getOvulationNotificationTime());

                // Store user name
                MainPreferences.getInstance(this).setName(this.editName.getText().toString());

                // Clears the first-run flag, then replaces this screen with MainActivity. finish
                // removes it from the back stack.
                MainPreferences.getInstance(this).setFirstRun(false);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {
                // Settings save: stores only the values of the section being edited. Any other
                // category stores nothing except the changed flag.
                if (this.settingsCategory == 200) {
                    // Store user name
                    MainPreferences.getInstance(this).setName(this.editName.getText().toString());
                } else if (this.settingsCategory == 201) {
                    int days = Integer.parseInt(this.editMenstruation.getText().toString());
                    MainPreferences.getInstance(this).setPeriodLength(Integer.parseInt(this.editLength.getText().toString()));
                    MainPreferences.getInstance(this).setDaysInPeriod(days);
                }
                // Sets the changed flag in preferences before leaving.
                MainPreferences.getInstance(this).setDataValueChanged(true);
                // In settings mode this reaches super.onBackPressed, which closes the screen.
                onBackPressed();
            }
        }
    }
    
    /**
     * The start date defaults to now. The notification time is set to the next full hour: for
     * example, 14:37 becomes 15:00, and 23:20 rolls to 00:00 of the next day. Seconds are left as
     * they are, but the time format does not show them.
     */
    private void setDateTimePicker() {
        this.mCalendarStart = Calendar.getInstance();

        this.mCalendarTime = Calendar.getInstance();
        this.mCalendarTime.set(Calendar.MINUTE, 0);
        this.mCalendarTime.add(Calendar.HOUR_OF_DAY, 1);
        this.time = DateFormat.getTimeFormat(getApplicationContext()).format(this.mCalendarTime.getTime());

        String birthday = MainPreferences.getInstance(this).getBirthday();
        this.mCalendarBirthday = Calendar.getInstance();
        this.mCalendarBirthday.set(Calendar.YEAR, Integer.parseInt(TrackerLab.dateFormatByPattern(birthday, "yyyy", TrackerLab.STORE_DATE_FORMAT)));
        // The "M" pattern gives a month from 1 to 12, while Calendar months start at 0, so 1 is
        // subtracted. For example, a March birthday gives 2.
        this.mCalendarBirthday.set(Calendar.MONTH, Integer.parseInt(TrackerLab.dateFormatByPattern(birthday, "M", TrackerLab.STORE_DATE_FORMAT)) - 1);
        this.mCalendarBirthday.set(Calendar.DAY_OF_MONTH, Integer.parseInt(TrackerLab.dateFormatByPattern(birthday, "d", TrackerLab.STORE_DATE_FORMAT)));
    }

    private void openDatePickerDialog(String tag) {
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd;
        // A birthday tag seeds the dialog from the birthday calendar and opens on the year view.
        // Any other tag seeds it from the shared start date.
        if (tag.equals(DATE_PICKER_DIALOG_TAG_BIRTHDAY)) {
            dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                    ParamsActivity.this,
                    this.mCalendarBirthday.get(Calendar.YEAR),
                    this.mCalendarBirthday.get(Calendar.MONTH),
                    this.mCalendarBirthday.get(Calendar.DAY_OF_MONTH)
            );
            dpd.showYearPickerFirst(true);
        } else {
            dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                    ParamsActivity.this,
                    this.mCalendarStart.get(Calendar.YEAR),
                    this.mCalendarStart.get(Calendar.MONTH),
                    this.mCalendarStart.get(Calendar.DAY_OF_MONTH)
            );
        }
        dpd.setVersion(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_2);
        dpd.vibrate(false);
        dpd.dismissOnPause(false);
        dpd.setAccentColor(this.colorPrimary);

        // The tag passed to show becomes the fragment tag that onDateSet reads back with getTag.
        dpd.show(getFragmentManager(), tag);
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based like Calendar.MONTH, so it is stored without any adjustment.
        if (view.getTag().equals(DATE_PICKER_DIALOG_TAG_BIRTHDAY)) {
            this.mCalendarBirthday.set(Calendar.YEAR, year);
            this.mCalendarBirthday.set(Calendar.MONTH, monthOfYear);
            this.mCalendarBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            setDate(this.editBirth, this.mCalendarBirthday);
        } else {
            this.mCalendarStart.set(Calendar.YEAR, year);
            this.mCalendarStart.set(Calendar.MONTH, monthOfYear);
            this.mCalendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Both fields are refreshed because they share mCalendarStart.
            setDate(this.editDate, this.mCalendarStart);
            setDate(this.editPillsStart, this.mCalendarStart);
        }
    }

    private void setDate(EditText view, Calendar myCalendar) {
        // Writes the date in the locale's short date format, the same format updateSettings uses
        // to parse these fields.
        view.setText(DateFormat.getDateFormat(getApplicationContext()).format(myCalendar.getTime()));
    }

    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The seconds argument is ignored.
        mCalendarTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendarTime.set(Calendar.MINUTE, minute);
        // The field is kept in sync so that reopening the dialog seeds it with the chosen time.
        this.time = DateFormat.getTimeFormat(getApplicationContext()).format(mCalendarTime.getTime());
        setTime();
    }

    private void setTime() {
        this.editPillsTime.setText(DateFormat.getTimeFormat(getApplicationContext()).format(mCalendarTime.getTime()));
    }

    @Override
    public void onBackPressed() {
        // First-run mode needs two presses within 2000 ms to skip setup. A lone press only shows
        // the press_back snackbar. The timestamp is refreshed on every press, including the one
        // that skips.
        if (!this.isSettings) {
            if (this.backPressed + 2000L > System.currentTimeMillis()) {
                skipInit();
            } else {
                TrackerLab.showSnackBar(R.string.press_back, this);
            }
            this.backPressed = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The close item exists only in first-run mode. Returning true shows the menu in both
        // modes.
        if (!this.isSettings) {
            getMenuInflater().inflate(R.menu.menu_close, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_close:
                // Skips setup right away, without the double-press check.
                skipInit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Schedules the same four alarms as a first-run save, with the same times. It then clears the
     * first-run flag and opens MainActivity without storing any entered data.
     */
    private void skipInit() {
        AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_SYSTEM, "10:00");
        AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_PILLS_BUY, MainPreferences.getInstance(this).getPillsBeforeNotificationTime());
        AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_PERIOD, MainPreferences.getInstance(this).getPeriodNotificationTime());
        AlarmReceiver.scheduleAlarm(this, MyApp.ALARM_ACTION_OVULATION, MainPreferences.getInstance(this).getOvulationNotificationTime());
        MainPreferences.getInstance(this).setFirstRun(false);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }
}
