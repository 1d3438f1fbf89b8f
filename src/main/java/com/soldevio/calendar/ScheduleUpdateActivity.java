/*
 * Creates or edits a medication schedule and its list of intake times, then stores the result
 * through the content provider and sets or cancels the matching alarms through AlarmPillsReceiver.
 * An "id" extra of 0 means a new schedule. Any other id means the screen is filled from the launch
 * extras, the options menu is shown, and the schedule can be deleted. onCreate runs its init steps
 * in a fixed order: extras, then toolbar, layout, fab and time rows. Each step reads fields that
 * an earlier step set. The form stays hidden behind a wait view until the inherited billing setup
 * reports success or failure. At that point ads may be prepared and the form is shown. After a
 * save or delete, the screen may first show an interstitial, then either goes back or opens
 * MainActivity.
 */
package com.soldevio.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.notification.AlarmPillsReceiver;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.settings.SettingsActivity;
import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Billing state comes from IabActivity, as do the appCategory, mPremiumPurchased and mSubscribed
 * fields read below. Both pickers report back to this activity through the two listener
 * interfaces.
 */
public class ScheduleUpdateActivity extends IabActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Taken from the "flag" extra, default true. It sets the initial state and label of the enable
     * switch.
     */
    private boolean active;
    private String title;
    private String date;
    /**
     * From the "schedule_days" extra. A value above 0 preselects a limited course and fills the
     * days field; 0 selects a permanent course.
     */
    private int days;
    /**
     * From the "schedule_breaks" extra. A value above 0 preselects a limited break and fills its
     * field.
     */
    private int breaks;
    /**
     * From the "schedule_cycles" extra. 1 means no repetition, a value above 1 means a fixed
     * number of repeats, and 0 or less means endless repetition.
     */
    private int cycles;
    /**
     * 0 while the schedule is new. updatePills replaces it with the id of the inserted row, and
     * that id then becomes schedule_id for every new time row.
     */
    private int id;
    /**
     * One instance is shared by every checkbox bounce animation set up in initLayout.
     */
    private BounceInterpolator interpolator;
    private FrameLayout waitContainer;
    private ScrollView dataContainer;
    private FloatingActionButton fabDone;
    private LinearLayout layoutCourse;
    private LinearLayout layoutIsRepeat;
    private LinearLayout layoutRepeat;
    private LinearLayout layoutBreak;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private Typeface fontTitle;
    private Typeface fontLight;
    private Typeface fontNormal;
    private Typeface fontBold;
    private Typeface fontNumeral;
    private LinearLayout containerEnabled;
    private EditText editSchedule;
    private EditText editDate;
    private SwitchCompat switchDisplay;
    /**
     * The time field that the open time picker writes into. It is set when the picker opens and
     * cleared in onTimeSet.
     */
    private EditText activeTimeView;
    private EditText editDays;
    private EditText editRepeat;
    private EditText editBreak;
    private EditText editComment;
    private CheckBox checkCountDaysOff;
    private CheckBox checkCountDaysOn;
    private CheckBox checkCoursePermanent;
    private CheckBox checkCourseLimit;
    private CheckBox checkIsRepeatNot;
    private CheckBox checkIsRepeatDo;
    private CheckBox checkRepeatPermanent;
    private CheckBox checkRepeatLimit;
    private CheckBox checkBreakPermanent;
    private CheckBox checkBreakLimit;
    private LayoutInflater layoutInflater;
    /**
     * Holds rows for times already stored, in the same order as ids. updatePills relies on that
     * order to match field values to row ids.
     */
    private LinearLayout oldTimeContainer;
    /**
     * Holds rows not yet stored. Each of their times is inserted as a new row on save.
     */
    private LinearLayout newTimeContainer;
    private CardView btnAddTime;
    /**
     * Stored time row ids, sorted by time and kept parallel to times, so index i in both lists
     * describes the same row.
     */
    ArrayList<Integer> ids;
    /**
     * Ids of stored time rows the user confirmed for deletion. They are only removed from the
     * provider when the form is saved.
     */
    ArrayList<Integer> deleteIds;
    /**
     * Stored time values in TrackerLab.STORE_TIME_FORMAT, parallel to ids.
     */
    ArrayList<String> times;
    /**
     * The default text for newly added time rows: the next full hour in the locale time format,
     * computed in setDateTimePicker.
     */
    private String time;
    private boolean count;
    private String comment;
    private int colorPrimary;
    private static final String DATE_PICKER_DIALOG_TAG = "DATE_PICKER_DIALOG_TAG";
    private static final String TIME_PICKER_DIALOG_TAG = "TIME_PICKER_DIALOG_TAG";
    /**
     * One calendar shared by the date and time pickers. It holds the chosen start date, plus the
     * hour and minute of the last time picked or opened.
     */
    private Calendar mCalendar;
    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;
    /**
     * From the launch extra back, default true. When true, leaving goes back; when false,
     * MainActivity is opened in place of this screen.
     */
    private boolean back ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, or the layout would
        // inflate with the default theme. The stored theme id is used as an index into
        // theme_style_array.
        TypedArray styledAttributes = getResources().obtainTypedArray(R.array.theme_style_array);
        setTheme(styledAttributes.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        styledAttributes.recycle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_update);

        fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_title));
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_light));
        fontNormal = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font));
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_bold));
        // Passed to BounceInterpolator as its duration and height arguments. The resulting
        // interpolator shapes every checkbox bounce on this screen.
        double bounceDuration = 0.2;
        double bounceHeight = 20.0;
        interpolator = new BounceInterpolator(bounceDuration, bounceHeight);

        // These four blocks are shown or hidden by the checkbox handlers and the prefill logic in
        // initLayout, so they must be found before initLayout runs.
        layoutCourse = (LinearLayout) findViewById(R.id.layout_course);
        layoutRepeat = (LinearLayout) findViewById(R.id.layout_repeat);
        layoutIsRepeat = (LinearLayout) findViewById(R.id.layout_is_repeat);
        layoutBreak = (LinearLayout) findViewById(R.id.layout_break);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        // Order matters here. initAttributes needs the theme from above. initLayout reads the
        // extras and calls setDateTimePicker, which sets time. initTimes then uses time and ids.
        // waitData needs the views from initLayout and initFab.
        initAttributes();
        initExtraParams();
        initToolBar();
        initLayout();
        initFab();
        initTimes();
        // Hides the form until one of the billing setup callbacks calls showData.
        waitData();
        initIabHelper();
    }

    private void initIabHelper() {
        // appCategory is read before setup because initAds and finishScheduleActivity both compare
        // it.
        appCategory = MyApp.getCategoryType();
        ArrayList<String> skus = new ArrayList<>();
        // An empty SKU list is passed, so no products are queried here. The result arrives through
        // onIabSetupFailed or onIabSetupSucceeded.
        setupIabHelper(false, skus);
    }

    @Override
    void onIabSetupFailed(IabHelper inAppHelper) {
        // A failed billing setup still shows the form. Ads are prepared without any purchase check
        // in this case.
        super.onIabSetupFailed(inAppHelper);
        initAds();
        showData();
    }

    @Override
    void onIabSetupSucceeded(IabHelper inAppHelper, IabResult result, Inventory inventory) {
        super.onIabSetupSucceeded(inAppHelper, result, inventory);
        // Ads are skipped only when the inherited purchase flags show a premium purchase or a
        // subscription.
        if (!mPremiumPurchased && !mSubscribed)
            initAds();
        showData();
    }

    private void initAds(){
        // Ads are set up only for categories other than 0, 1 and 3. The same test appears in
        // finishScheduleActivity, so mInterstitialAd stays null for those categories.
        if (appCategory != 0 && appCategory != 3 && appCategory != 1) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // The ad unit array is indexed by the category value, so it needs an entry at every
            // index that reaches this line.
            String[] ads = getResources().getStringArray(R.array.ad_interstitial_3_ids);
            mInterstitialAd = new InterstitialAd(this);
            // set the ad unit ID
            mInterstitialAd.setAdUnitId(ads[MyApp.getCategoryType()]);
            // The ad starts loading at once, so it may be ready by the time the user saves or
            // deletes.
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Decides where the screen goes after the user closes the interstitial. It must be called
     * before showInterstitial so the listener is in place when the ad shows.
     */
    private void setInterstitialListener(final boolean isOnBackPressed){
        // Set an AdListener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Going back happens when the launch extra asked for it or the caller came from a
                // back action. Otherwise MainActivity replaces this screen.
                if (back || isOnBackPressed)
                    ScheduleUpdateActivity.super.onBackPressed();
                else
                    startMainActivity();
            }
        });
    }

    /**
     * Callers check that mInterstitialAd is not null first. If the ad has not finished loading,
     * the screen is left at once, using the same rule as the ad listener.
     */
    private void showInterstitial(boolean isOnBackPressed) {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded())
                mInterstitialAd.show();
            else {
                if (back || isOnBackPressed)
                    super.onBackPressed();
                else
                    startMainActivity();
            }
        }
    }

    private void waitData() {
        // All three views are toggled together, so the save button cannot be pressed before the
        // form is shown.
        fabDone.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    private void showData() {
        waitContainer.setVisibility(View.INVISIBLE);
        fabDone.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an existing schedule gets the menu. Its two items get an ellipsis string appended
        // to their titles.
        if (id != 0) {
            getMenuInflater().inflate(R.menu.menu_schedule_settings, menu);
            menu.findItem(R.id.action_notifications_settings).setTitle(getString(
                    R.string.pref_notifications_pills) + getString(R.string.three_dots));
            menu.findItem(R.id.action_schedule_delete).setTitle(getString(
                    R.string.delete_title) + getString(R.string.three_dots));
        }
        return true;
    }

    private void initAttributes() {
        // Resolves colorPrimary from the theme set in onCreate. The date and time pickers use it
        // as their accent color.
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        colorPrimary = tv.data;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id is the menu item id and hides the schedule id field within this method.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_notifications_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                // Opens the settings screen with category 110 passed as the "category" extra.
                intent.putExtra("category", 110);
                startActivity(intent);
                break;
            case R.id.action_schedule_delete:
                showDeleteDialog();
                break;
            // Other items, including any not handled here, go to the superclass, which then
            // decides whether they are consumed.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_title);
        // The message is built from two resources: the schedule-delete text formatted with the
        // pills word, followed by the general delete warning.
        builder.setMessage(getString(R.string.delete_schedule_message,
                getString(R.string.delete_pills)) + " " + getString(R.string.delete_message));
        builder.setCancelable(true);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing is removed unless the user confirms. Cancel and back only
                        // dismiss the dialog.
                        deleteData();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void deleteData() {
        // The provider rows are deleted first. If the batch throws, a snackbar is shown and the
        // method returns before any alarm is touched or the screen is left.
        try {
            deleteScheduleData();
        }
        catch (RemoteException e) {
            TrackerLab.showSnackBar(R.string.wrong_error, this);
            return;
        } catch (OperationApplicationException e) {
            TrackerLab.showSnackBar(R.string.wrong_error, this);
            return;
        }

        // Both alarm kinds are cancelled for each stored time id. The ids come from the launch
        // extras, so times added but not yet saved have no alarms to cancel.
        for (int i = 0; i < ids.size(); i++) {
            AlarmPillsReceiver.stopAlarmPills(this, MyApp.ALARM_ACTION_PILLS, ids.get(i));
            AlarmPillsReceiver.stopAlarmPills(this, MyApp.ALARM_ACTION_PILLS_REPEAT, ids.get(i));
        }

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_EVENT_SCHEDULE_DELETE, bundle);
        // Sets the database-changed preference flag before leaving. The false argument means the
        // back extra decides whether to go back or open MainActivity.
        MainPreferences.getInstance(this).setDataBaseChanged(true);
        finishScheduleActivity(false);
    }

    /**
     * Deletes the schedule row by _id, then its taken records and its time rows by schedule_id,
     * all in one applyBatch call. For a new schedule this.id is 0.
     */
    private void deleteScheduleData() throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations= new ArrayList<ContentProviderOperation>();

        operations.add(ContentProviderOperation.newDelete(ContractClass.PillsSchedule.CONTENT_URI)
                .withSelection("_id=?", new String[]
                        {"" + this.id}).build());
        operations.add(ContentProviderOperation.newDelete(ContractClass.PillsTaken.CONTENT_URI)
                .withSelection("schedule_id=?", new String[]
                        {"" + this.id}).build());
        operations.add(ContentProviderOperation.newDelete(ContractClass.PillsTimes.CONTENT_URI)
                .withSelection("schedule_id=?", new String[]
                        {"" + this.id}).build());
        getContentResolver().applyBatch(ContractClass.AUTHORITY,
                operations);
    }

    private void initExtraParams() {
        // Every value read here has a default, except title, date and comment, which are null when
        // absent. id 0 marks a new schedule.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        id = getIntent().getIntExtra("id", 0);
        active = getIntent().getBooleanExtra("flag", true);
        count = getIntent().getBooleanExtra("schedule_count", false);
        title = getIntent().getStringExtra("title");
        date = getIntent().getStringExtra("date");
        days = getIntent().getIntExtra("schedule_days", 0);
        breaks = getIntent().getIntExtra("schedule_breaks", 0);
        cycles = getIntent().getIntExtra("schedule_cycles", 0);
        comment = getIntent().getStringExtra("comment");
        back = getIntent().getBooleanExtra("back", true);
        deleteIds = new ArrayList<>();
        ids = new ArrayList<>();
        times = new ArrayList<>();
        // Both lists are unchecked casts from serializable extras. When ids are present,
        // schedule_times must have at least as many entries as schedule_ids.
        ArrayList<Integer> pillsIds = (ArrayList<Integer>) getIntent().getSerializableExtra("schedule_ids");
        ArrayList<String> pillsTimes = (ArrayList<String>) getIntent().getSerializableExtra("schedule_times");
        if (pillsIds != null) {
            // Ids map to their times; a duplicate id keeps the last time given for it. The map
            // returned by TrackerLab.sortByValue is then walked, filling ids and times in that
            // order so both lists stay aligned.
            Map<Integer, String> pills = new HashMap<Integer, String>();
            for (int i = 0; i < pillsIds.size(); i++)
                pills.put(pillsIds.get(i), pillsTimes.get(i));
            pills = TrackerLab.sortByValue(pills);
            for (Map.Entry<Integer, String> entry : pills.entrySet()) {
                ids.add(entry.getKey());
                times.add(entry.getValue());
            }
        }
    }

    private void initTimes() {
        // The inflater is stored in a field because addTime, including calls made later from the
        // add button, inflates each row with it.
        layoutInflater = getLayoutInflater();
        oldTimeContainer = (LinearLayout) findViewById(R.id.old_time_container);
        newTimeContainer = (LinearLayout) findViewById(R.id.new_time_container);
        // A new schedule starts with one unsaved row holding the default time and no delete cross.
        // An existing one gets one stored row per time, converted to the locale format, where only
        // rows after the first get a cross, so the first stored time cannot be removed here.
        if (id == 0)
            addTime(0, time, false, true, newTimeContainer);
        else {
            for (int i = 0; i < ids.size(); i++)
                addTime(ids.get(i), TrackerLab.localeTimeFormat(times.get(i),
                        getApplicationContext()), i > 0, true, oldTimeContainer);
        }

        btnAddTime = (CardView) findViewById(R.id.btn_add_time);
        TextView btnAddText = (TextView) findViewById(R.id.btn_add_text);
        btnAddText.setTypeface(fontLight);
        btnAddTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows added by the button are unsaved, can be removed without a dialog, and start
                // with the default time.
                addTime(0, time, true, false, newTimeContainer);
            }
        });
    }

    private void addTime(final int id, String thisTime, boolean withCross, final boolean isWarning,
                         final ViewGroup parent) {
        // Inflated with the parent for layout params but not attached; it is attached to parent at
        // the end.
        final View view = layoutInflater.inflate(R.layout.fragment_time,
                parent, false);

        // Converts the shown locale time to the stored HH:mm form once, when the row is built.
        // Every later opening of this row's picker starts from this value.
        final String initialTime = TrackerLab.dateTimeFormat(thisTime,
                DateFormat.getTimeFormat(getApplicationContext()), TrackerLab.STORE_TIME_FORMAT);

        // The time section header belongs to the activity layout, not to the row, and its text and
        // font are set again on every call.
        TextView timeSection = (TextView) findViewById(R.id.sectionNameTime);
        timeSection.setText(getString(R.string.update_time_notification_name)
                + getString(R.string.required_star));
        timeSection.setTypeface(fontBold);

        TextInputHint timeHint = (TextInputHint) view.findViewById(R.id.hintTime);
        timeHint.setTypeface(fontLight);
        final EditText editTime = (EditText) view.findViewById(R.id.editTime);
        editTime.setText(thisTime);
        editTime.setTypeface(fontLight);
        // With touch focus off, tapping opens the picker instead of the keyboard, so the text only
        // changes through setTime.
        editTime.setFocusableInTouchMode(false);
        editTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePickerDialog(editTime, initialTime);
            }
        });
        ImageButton btnDelTime = (ImageButton) view.findViewById(R.id.btn_del_time);
        if (withCross)
            btnDelTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored rows go through a confirmation that records their id for deletion.
                    // Unsaved rows are simply removed from newTimeContainer; every caller passing
                    // isWarning false also passes newTimeContainer as the parent.
                    if (isWarning)
                        showTimeDeleteDialog(id, view);
                    else
                        newTimeContainer.removeView(view);
                }
            });
        else
            btnDelTime.setVisibility(View.GONE);

        // Rows are appended, so the container order matches the call order. For stored rows that
        // is the order of ids.
        parent.addView(view);
    }

    /**
     * Confirming only queues the id and removes the row. The provider rows and alarms are changed
     * in updatePills, so leaving without saving keeps the time.
     */
    private void showTimeDeleteDialog(final int id, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_title);
        builder.setMessage(getString(R.string.delete_schedule_message,
                getString(R.string.delete_time)) + " " + getString(R.string.delete_message));
        builder.setCancelable(true);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteIds.add(id);
                        oldTimeContainer.removeView(view);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void openDatePickerDialog() {
        // Opens at the date held in mCalendar: the stored start date for an existing schedule,
        // otherwise the date of the next full hour.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this,
                mCalendar.get(Calendar.YEAR), // Initial year selection
                mCalendar.get(Calendar.MONTH), // Initial month selection
                mCalendar.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );

        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        datePickerDialog.vibrate(false);
        // With dismissOnPause false, the dialog stays open when the activity pauses.
        datePickerDialog.dismissOnPause(false);
        datePickerDialog.setAccentColor(colorPrimary);
        datePickerDialog.show(getFragmentManager(), DATE_PICKER_DIALOG_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields change, so a time picked earlier keeps its hour and minute.
        // monthOfYear is zero-based, as Calendar.MONTH expects.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDate();
    }

    private void setDate() {
        // Written in the locale short date format. updatePills parses it back with the same
        // format, so both must keep using getDateFormat.
        editDate.setText(DateFormat.getDateFormat(getApplicationContext()).format(mCalendar.getTime()));
    }

    private void openTimePickerDialog(EditText editText, String initialTime) {
        // Records which row field the result should go into, because onTimeSet only receives the
        // picked values.
        activeTimeView = editText;
        String hourPattern = "HH";
        // initialTime is in HH:mm, so 08:30 gives hour 8 and minute 30; parseInt throws if the
        // extracted part isn't numeric. Only the hour and minute of mCalendar change, so the
        // chosen start date stays intact.
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(
                TrackerLab.dateFormatByPattern(initialTime, hourPattern, TrackerLab.STORE_TIME_FORMAT)));
        String minutePattern = "mm";
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(
                TrackerLab.dateFormatByPattern(initialTime, minutePattern, TrackerLab.STORE_TIME_FORMAT)));
        // The last argument turns on 24-hour mode, matching the HH:mm stored form.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                this,
                mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE),
                true
        );
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.vibrate(false);
        timePickerDialog.dismissOnPause(false);
        timePickerDialog.setAccentColor(colorPrimary);
        timePickerDialog.show(getFragmentManager(), TIME_PICKER_DIALOG_TAG);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Seconds are ignored, and the date part of mCalendar is not touched.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        setTime(activeTimeView);
        // Clearing the field means a stray later callback finds null, and setTime then does
        // nothing.
        activeTimeView = null;
    }

    private void setTime(EditText editText) {
        // Writes the time in the locale format, which updatePills converts back to the stored
        // form.
        if (editText != null) {
            editText.setText(
                    DateFormat.getTimeFormat(getApplicationContext()).format(mCalendar.getTime()));
        }
    }

    private void setDateTimePicker() {
        // Rounds up to the next full hour. For example, 14:37 becomes 14:00, then 15:00. At 23:37
        // the add rolls over to midnight of the next day, and that becomes the default date.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.add(Calendar.HOUR_OF_DAY, 1);
        // The default row time is taken before the stored date is applied, so for an existing
        // schedule it is still the next full hour.
        time = DateFormat.getTimeFormat(getApplicationContext()).format(mCalendar.getTime());
        // For an existing schedule, the stored date extra must be in TrackerLab.STORE_DATE_FORMAT.
        // Each part is pulled out with its own pattern and parsed as a number.
        if (id != 0) {
            String yearPattern = "yyyy";
            mCalendar.set(Calendar.YEAR, Integer.parseInt(
                    TrackerLab.dateFormatByPattern(date, yearPattern, TrackerLab.STORE_DATE_FORMAT)));
            String monthPattern = "M";
            // "M" gives a 1-based month, and Calendar months are 0-based, so March, read as 3, is
            // stored as 2.
            mCalendar.set(Calendar.MONTH, Integer.parseInt(
                    TrackerLab.dateFormatByPattern(date, monthPattern, TrackerLab.STORE_DATE_FORMAT)) - 1);
            String dayPattern = "d";
            mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(
                    TrackerLab.dateFormatByPattern(date, dayPattern, TrackerLab.STORE_DATE_FORMAT)));
        }
    }

    private void initFab() {
        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Provider failures show a snackbar and leave the user on the form with their
                // input intact.
                try {
                    updatePills();
                } catch (RemoteException e) {
                    TrackerLab.showSnackBar(R.string.wrong_error, ScheduleUpdateActivity.this);
                } catch (OperationApplicationException e) {
                    TrackerLab.showSnackBar(R.string.wrong_error, ScheduleUpdateActivity.this);
                }
            }
        });
    }

    private void updatePills() throws RemoteException, OperationApplicationException {
        boolean filledFlag = true;
        boolean uniqueFlag = true;

        // Times are gathered in container order and converted to the stored form. Only
        // RelativeLayout children count as time rows. A time that cannot be parsed stops the loop
        // and marks the form unfilled, and a repeated time stops it and marks the form as not
        // unique.
        ArrayList<String> oldTimes = new ArrayList<String>();
        ArrayList<String> newTimes = new ArrayList<String>();
        for (int i = 0; i < oldTimeContainer.getChildCount(); i++) {
            View child = oldTimeContainer.getChildAt(i);
            if (!(child instanceof RelativeLayout))
                continue;
            String time = ((EditText) child.findViewById(R.id.editTime)).getText().
                    toString();

            time = TrackerLab.dateTimeFormat(time,
                    DateFormat.getTimeFormat(getApplicationContext()), TrackerLab.STORE_TIME_FORMAT);
            if (time == null) {
                filledFlag = false;
                break;
            }
            if (!oldTimes.contains(time)) {
                oldTimes.add(time);
            }
            else {
                uniqueFlag = false;
                break;
            }
        }

        // New rows are only checked if the stored ones were unique. Each new time must differ from
        // every kept stored time and every earlier new time. For example, a stored 08:00 and a new
        // 08:00 fail, and so do two new 09:00 rows.
        if (uniqueFlag) {
            for (int i = 0; i < newTimeContainer.getChildCount(); i++) {
                View child = newTimeContainer.getChildAt(i);
                if (!(child instanceof RelativeLayout))
                    continue;
                String time = ((EditText) child.findViewById(R.id.editTime)).getText().
                        toString();

                time = TrackerLab.dateTimeFormat(time,
                        DateFormat.getTimeFormat(getApplicationContext()), TrackerLab.STORE_TIME_FORMAT);
                if (time == null) {
                    filledFlag = false;
                    break;
                }
                if (!oldTimes.contains(time)) {
                    if (!newTimes.contains(time)) {
                        newTimes.add(time);
                    } else {
                        uniqueFlag = false;
                        break;
                    }
                } else {
                    uniqueFlag = false;
                    break;
                }
            }
        }

        // Checks run in a fixed order, and only the first failing group shows a message. First
        // come empty required fields, counting only fields whose block is selected. Then an
        // unparseable date, an unparsed time, or a count that checkInt rates at or below 0, for
        // example 0 days. Duplicate times come last.
        if (editSchedule.getText().toString().equals("") ||
                (checkCourseLimit.isChecked() && editDays.getText().toString().equals("")) ||
                (checkCourseLimit.isChecked() && checkIsRepeatDo.isChecked() &&
                        checkRepeatLimit.isChecked() && editRepeat.getText().toString().equals("")) ||
                (checkCourseLimit.isChecked() && checkIsRepeatDo.isChecked() && checkBreakLimit.isChecked() && editBreak.getText().toString().equals("")))
            TrackerLab.showSnackBar(R.string.required_fields, this);
        else if ((TrackerLab.dateTimeFormat(editDate.getText().toString(),
                DateFormat.getDateFormat(getApplicationContext()), TrackerLab.STORE_DATE_FORMAT) == null) || !filledFlag ||
                (checkCourseLimit.isChecked() && TrackerLab.checkInt(editDays.getText().toString()) <= 0) ||
                (checkCourseLimit.isChecked() && checkIsRepeatDo.isChecked() && checkRepeatLimit.isChecked() &&
                        TrackerLab.checkInt(editRepeat.getText().toString()) <= 0) || (checkCourseLimit.isChecked() && checkIsRepeatDo.isChecked() && checkBreakLimit.isChecked() &&
                TrackerLab.checkInt(editBreak.getText().toString()) <= 0))
            TrackerLab.showSnackBar(R.string.correct_fields, this);
        else if (!uniqueFlag)
            TrackerLab.showSnackBar(R.string.unique_fields, this);
        else {
            // The fields below only run once every check passed, so the parseInt calls here get
            // text that has passed the empty and checkInt tests.
            ContentValues values =  new ContentValues();
            values.put("title", editSchedule.getText().
                    toString());
            values.put("date", TrackerLab.dateTimeFormat(editDate.
                    getText().toString(), DateFormat.getDateFormat(getApplicationContext()), TrackerLab.STORE_DATE_FORMAT));
            // Encodes the course the same way initLayout decodes it. A permanent course stores
            // null days, 1 cycle and null breaks. A limited course without repeats stores 1 cycle.
            // With repeats, cycles and breaks are numbers or null for endless. For example, 21
            // days repeating endlessly with a 7-day break stores 21, null, 7.
            if (checkCourseLimit.isChecked()) {
                values.put("number_days", Integer.parseInt(
                        editDays.getText().toString()));
                if (checkIsRepeatDo.isChecked()) {
                    if (checkRepeatLimit.isChecked())
                        values.put("number_cycles",
                                Integer.parseInt(editRepeat.getText().toString()));
                    else
                        values.putNull("number_cycles");
                    if (checkBreakLimit.isChecked())
                        values.put("number_breaks",
                                Integer.parseInt(editBreak.getText().toString()));
                    else
                        values.putNull("number_breaks");
                }
                else {
                    values.put("number_cycles", 1);
                    values.putNull("number_breaks");
                }
            }
            else {
                values.putNull("number_days");
                values.put("number_cycles", 1);
                values.putNull("number_breaks");
            }
            // Stored as the string "1" or "0"; the two checkboxes act as a pair, so only the On
            // box is read.
            if (checkCountDaysOn.isChecked())
                values.put("count_days", "1");
            else
                values.put("count_days", "0");
            // An empty comment is stored as null, not as an empty string.
            if (!editComment.getText().toString().equals(""))
                values.put("schedule_comment", editComment.getText().
                        toString());
            else
                values.putNull("schedule_comment");

            ArrayList<ContentProviderOperation> operations= new ArrayList<ContentProviderOperation>();

            if (id == 0) {
                // A new schedule is inserted on its own, outside the batch, because its generated
                // id is needed as schedule_id for the time rows inserted below. No active value is
                // put for a new row.
                id = (int) ContentUris.parseId(getContentResolver().insert(ContractClass.
                        PillsSchedule.CONTENT_URI, values));
                Bundle bundle = new Bundle();
                bundle.putString(MyApp.ANALYTICS_PARAMETER_TYPE, MyApp.ANALYTICS_VALUE_TYPE_SCHEDULE_NEW_USUAL);
                mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_EVENT_SCHEDULE_NEW, bundle);
            }
            else {
                // The active flag is only written when editing, because the switch container is
                // hidden for new schedules.
                if (switchDisplay != null && !switchDisplay.isChecked())
                    values.put("active", "0");
                else
                    values.put("active", "1");
                operations.add(ContentProviderOperation.newUpdate(ContractClass.PillsSchedule.
                        CONTENT_URI).withSelection("_id=?",
                        new String[]{Integer.toString(id)}).withValues(values).build());

                // k indexes oldTimes, which holds only the stored rows still shown, in ids order
                // with deleted rows skipped. For example, ids [5, 7, 9] with 7 deleted give
                // oldTimes [t5, t9]: id 5 uses k = 0, id 9 uses k = 1.
                int k = 0;
                for (int i = 0; i < ids.size(); i++) {
                    // The repeat alarm is cancelled for every stored time, kept or deleted. The
                    // main alarm is then cancelled for deleted rows and for a disabled schedule,
                    // and set again from the edited time otherwise.
                    AlarmPillsReceiver.stopAlarmPills(this, MyApp.ALARM_ACTION_PILLS_REPEAT,
                            ids.get(i));
                    if (deleteIds.contains(ids.get(i))) {
                        // A deleted time takes its taken records with it, matched by time_id.
                        operations.add(ContentProviderOperation.
                                newDelete(ContractClass.PillsTimes.CONTENT_URI).
                                withSelection("_id=?",
                                        new String[]{Integer.toString(ids.get(i))}).build());
                        operations.add(ContentProviderOperation.
                                newDelete(ContractClass.PillsTaken.CONTENT_URI).
                                withSelection("time_id=?",
                                        new String[]{Integer.toString(ids.get(i))}).build());
                        AlarmPillsReceiver.stopAlarmPills(this, MyApp.ALARM_ACTION_PILLS, ids.get(i));
                    } else {
                        // A fresh ContentValues is built for each time row, so the row update
                        // carries only the time column.
                        values = new ContentValues();
                        values.put("time", oldTimes.get(k));
                        operations.add(ContentProviderOperation.
                                newUpdate(ContractClass.PillsTimes.CONTENT_URI).
                                withSelection("_id=?", new String[]
                                {Integer.toString(ids.get(i))}).withValues(values).build());
                        if (switchDisplay != null && !switchDisplay.isChecked())
                            AlarmPillsReceiver.stopAlarmPills(this, MyApp.ALARM_ACTION_PILLS, ids.get(i));
                        else
                            AlarmPillsReceiver.scheduleAlarmPills(this, MyApp.ALARM_ACTION_PILLS, ids.get(i), id, oldTimes.get(k), oldTimes.get(k), 0L);
                        k++;
                    }
                }

                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_EVENT_SCHEDULE_EDIT, bundle);
            }

            // For a new schedule the list is empty here, because its row was already inserted on
            // its own.
            getContentResolver().applyBatch(ContractClass.AUTHORITY,
                    operations);

            // New times are inserted one at a time after the batch, because each alarm needs the
            // id of its newly inserted time row. Any leftover repeat alarm under that id is
            // cancelled before the main alarm is set or cancelled.
            for (String newTime : newTimes) {
                values = new ContentValues();
                values.put("schedule_id", id);
                values.put("time", newTime);
                int timeId = (int) ContentUris.parseId(getContentResolver().insert(ContractClass.
                        PillsTimes.CONTENT_URI, values));
                AlarmPillsReceiver.stopAlarmPills(this, MyApp.ALARM_ACTION_PILLS_REPEAT, timeId);

                if (switchDisplay != null && !switchDisplay.isChecked())
                    AlarmPillsReceiver.stopAlarmPills(this, MyApp.ALARM_ACTION_PILLS, timeId);
                else
                    AlarmPillsReceiver.scheduleAlarmPills(this, MyApp.ALARM_ACTION_PILLS, timeId,
                            id, newTime, newTime, 0L);

            }

            // Sets the database-changed flag, then leaves with the back extra deciding the
            // destination.
            MainPreferences.getInstance(this).setDataBaseChanged(true);
            finishScheduleActivity(false);
        }
    }

    private void finishScheduleActivity(boolean isOnBackPressed) {
        // The interstitial path needs a connection, a category other than 0, 1 or 3, the ads
        // period, and either no "PREF_IS_RATE_DIALOG" flag or a non-zero
        // "PREF_REMIND_RATE_INTERVAL". The first else below belongs to the null check, and the
        // second to this condition.
        if (TrackerLab.isInternetConnection(this) && appCategory != 0
                && appCategory != 3 && appCategory != 1
                && (!MainPreferences.getInstance(this).getIsDialog("PREF_IS_RATE_DIALOG")
                || MainPreferences.getInstance(this).getRemindInterval("PREF_REMIND_RATE_INTERVAL") != 0)
                && MainPreferences.getInstance(this).isAdsPeriod())
            if (mInterstitialAd != null) {
                // The listener must be set before show, so that closing the ad leaves the screen.
                setInterstitialListener(isOnBackPressed);
                showInterstitial(isOnBackPressed);
            }
            else {
                // With no ad object, which happens when initAds skipped it, the screen is left
                // directly.
                if (back || isOnBackPressed)
                    super.onBackPressed();
                else
                    startMainActivity();
            }
        else {
            if (back || isOnBackPressed)
                super.onBackPressed();
            else
                startMainActivity();
        }
    }

    private void startMainActivity() {
        // The screen is finished after starting MainActivity, so pressing back there does not
        // return to this form.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbarTitle);
        // In a right-to-left layout, the forward arrow is used as the up icon so it points toward
        // the start side.
        int icon = TrackerLab.isRTL() ? R.drawable.ic_arrow_forward_white_24dp :
                R.drawable.ic_arrow_back_white_24dp;
        Drawable drawable = AppCompatResources.getDrawable(this, icon);
        drawable.setColorFilter(ContextCompat.getColor
                (this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title is blanked because the toolbar's own toolbarTitle view is the one
        // styled here.
        getSupportActionBar().setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow goes through onBackPressed, the same as the back key, so it never
                // shows the interstitial.
                onBackPressed();
            }
        });

        toolbarTitle.setTypeface(fontTitle);
    }

    private void initLayout() {
        waitContainer = (FrameLayout) findViewById(R.id.wait_container);
        dataContainer = (ScrollView) findViewById(R.id.data_container);
        containerEnabled = (LinearLayout) findViewById(R.id.containerEnabled);

        TextView scheduleSection = (TextView) findViewById(R.id.sectionNameSchedule);
        scheduleSection.setText(getString(R.string.update_schedule_name)
                + getString(R.string.required_star));
        scheduleSection.setTypeface(fontBold);

        TextInputHint scheduleHint = (TextInputHint) findViewById(R.id.hintSchedule);
        scheduleHint.setTypeface(fontLight);
        editSchedule = (EditText) findViewById(R.id.editSchedule);
        editSchedule.setTypeface(fontLight);

        // setDateTimePicker must run before setDate and before initTimes, because they read
        // mCalendar and the default time it produces.
        setDateTimePicker();
        TextView dateSection = (TextView) findViewById(R.id.sectionNameDate);
        dateSection.setText(getString(R.string.update_date_start_name)
                + getString(R.string.required_star));
        dateSection.setTypeface(fontBold);
        TextInputHint dateHint = (TextInputHint) findViewById(R.id.hintDate);
        dateHint.setTypeface(fontLight);
        editDate = (EditText) findViewById(R.id.editDate);
        editDate.setTypeface(fontLight);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePickerDialog();
            }
        });
        setDate();

        TextView daysSection = (TextView) findViewById(R.id.sectionNameDays);
        daysSection.setText(getString(R.string.update_course_administration_name)
                + getString(R.string.required_star));
        daysSection.setTypeface(fontBold);
        TextInputHint daysHint = (TextInputHint) findViewById(R.id.hintDays);
        daysHint.setTypeface(fontLight);
        editDays = (EditText) findViewById(R.id.editDays);
        editDays.setTypeface(fontLight);

        TextView countDaysTitle = (TextView) findViewById(R.id.sectionNameCount);
        countDaysTitle.setText(getString(R.string.update_count_days_title) +
                getString(R.string.required_star));
        countDaysTitle.setTypeface(fontBold);
        TextView countDaysOff = (TextView) findViewById(R.id.textCountDaysOff);
        countDaysOff.setTypeface(fontLight);
        TextView countDaysOn = (TextView) findViewById(R.id.textCountDaysOn);
        countDaysOn.setTypeface(fontLight);

        // Each checkbox pair below works like a radio group. The boxes themselves ignore taps, and
        // tapping the surrounding layout checks one box, unchecks its partner, bounces the chosen
        // box and shows or hides the related detail block.
        checkCountDaysOff = (CheckBox) findViewById(R.id.checkCountDaysOff);
        checkCountDaysOff.setClickable(false);
        final Animation animationCountDaysOff = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationCountDaysOff.setInterpolator(interpolator);
        LinearLayout layoutCountDaysOff = (LinearLayout) findViewById(R.id.layoutCountDaysOff);
        layoutCountDaysOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCountDaysOff.setChecked(true);
                checkCountDaysOff.startAnimation(animationCountDaysOff);
                checkCountDaysOn.setChecked(false);
            }
        });

        checkCountDaysOn =  (CheckBox) findViewById(R.id.checkCountDaysOn);
        checkCountDaysOn.setClickable(false);
        final Animation animationCountDaysOn = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationCountDaysOn.setInterpolator(interpolator);
        LinearLayout layoutCountDaysOn = (LinearLayout) findViewById(R.id.layoutCountDaysOn);
        layoutCountDaysOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCountDaysOn.setChecked(true);
                checkCountDaysOn.startAnimation(animationCountDaysOn);
                checkCountDaysOff.setChecked(false);
            }
        });

        TextView isRepeatTitle = (TextView) findViewById(R.id.sectionNameIsRepeat);
        isRepeatTitle.setText(getString(R.string.update_is_repeat_name)
                + getString(R.string.required_star));
        isRepeatTitle.setTypeface(fontBold);
        TextView repeatTitle = (TextView) findViewById(R.id.sectionNameRepeat);
        repeatTitle.setText(getString(R.string.update_course_repeat_name)
                + getString(R.string.required_star));
        repeatTitle.setTypeface(fontBold);
        TextInputHint repeatHint = (TextInputHint) findViewById(R.id.hintRepeat);
        repeatHint.setTypeface(fontLight);
        editRepeat = (EditText) findViewById(R.id.editRepeat);
        editRepeat.setTypeface(fontLight);
        TextView breakTitle = (TextView) findViewById(R.id.sectionNameBreak);
        breakTitle.setTypeface(fontBold);
        breakTitle = (TextView) findViewById(R.id.sectionNameBreak);
        breakTitle.setText(getString(R.string.update_break_name)
                + getString(R.string.required_star));
        breakTitle.setTypeface(fontBold);
        TextInputHint breakHint = (TextInputHint) findViewById(R.id.hintBreak);
        breakHint.setTypeface(fontLight);
        editBreak = (EditText) findViewById(R.id.editBreak);
        editBreak.setTypeface(fontLight);

        TextView coursePermanent = (TextView) findViewById(R.id.textCoursePermanent);
        coursePermanent.setTypeface(fontLight);
        TextView courseLimit = (TextView) findViewById(R.id.textCourseLimit);
        courseLimit.setTypeface(fontLight);

        checkCoursePermanent = (CheckBox) findViewById(R.id.checkCoursePermanent);
        checkCoursePermanent.setClickable(false);
        final Animation animationCoursePermanent = AnimationUtils.loadAnimation(this,
                R.anim.bounce);
        animationCoursePermanent.setInterpolator(interpolator);
        LinearLayout layoutCoursePermanent = (LinearLayout)
                findViewById(R.id.layoutCoursePermanent);
        layoutCoursePermanent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCoursePermanent.setChecked(true);
                checkCoursePermanent.startAnimation(animationCoursePermanent);
                checkCourseLimit.setChecked(false);
                // Hiding the block does not clear editDays; updatePills ignores it while the
                // course is permanent.
                layoutCourse.setVisibility(View.GONE);
            }
        });

        checkCourseLimit = (CheckBox) findViewById(R.id.checkCourseLimit);
        checkCourseLimit.setClickable(false);
        final Animation animationCourseLimit = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationCourseLimit.setInterpolator(interpolator);
        LinearLayout layoutCourseLimit = (LinearLayout) findViewById(R.id.layoutCourseLimit);
        layoutCourseLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCourseLimit.setChecked(true);
                checkCourseLimit.startAnimation(animationCourseLimit);
                checkCoursePermanent.setChecked(false);
                layoutCourse.setVisibility(View.VISIBLE);
            }
        });

        TextView isRepeatNot = (TextView) findViewById(R.id.textIsRepeatNot);
        isRepeatNot.setTypeface(fontLight);
        TextView isRepeatDo = (TextView) findViewById(R.id.textIsRepeatDo);
        isRepeatDo.setTypeface(fontLight);

        checkIsRepeatNot = (CheckBox) findViewById(R.id.checkIsRepeatNot);
        checkIsRepeatNot.setClickable(false);
        final Animation animationIsRepeatNot = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationIsRepeatNot.setInterpolator(interpolator);
        LinearLayout layoutIsRepeatNot = (LinearLayout) findViewById(R.id.layoutIsRepeatNot);
        layoutIsRepeatNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIsRepeatNot.setChecked(true);
                checkIsRepeatNot.startAnimation(animationIsRepeatNot);
                checkIsRepeatDo.setChecked(false);
                // Picking no repeat hides the repeat and break settings. updatePills then stores 1
                // cycle and null breaks, whatever those fields still hold.
                layoutIsRepeat.setVisibility(View.GONE);
            }
        });

        checkIsRepeatDo = (CheckBox) findViewById(R.id.checkIsRepeatDo);
        checkIsRepeatDo.setClickable(false);
        final Animation animationIsRepeatDo = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationIsRepeatDo.setInterpolator(interpolator);
        LinearLayout layoutIsRepeatDo = (LinearLayout) findViewById(R.id.layoutIsRepeatDo);
        layoutIsRepeatDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIsRepeatDo.setChecked(true);
                checkIsRepeatDo.startAnimation(animationIsRepeatDo);
                checkIsRepeatNot.setChecked(false);
                layoutIsRepeat.setVisibility(View.VISIBLE);
            }
        });

        TextView repeatPermanent = (TextView) findViewById(R.id.textRepeatPermanent);
        repeatPermanent.setTypeface(fontLight);
        TextView repeatLimit = (TextView) findViewById(R.id.textRepeatLimit);
        repeatLimit.setTypeface(fontLight);

        checkRepeatPermanent = (CheckBox) findViewById(R.id.checkRepeatPermanent);
        checkRepeatPermanent.setClickable(false);
        final Animation animationRepeatPermanent = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationRepeatPermanent.setInterpolator(interpolator);
        LinearLayout layoutRepeatPermanent = (LinearLayout) findViewById(R.id.layoutRepeatPermanent);
        layoutRepeatPermanent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRepeatPermanent.setChecked(true);
                checkRepeatPermanent.startAnimation(animationRepeatPermanent);
                checkRepeatLimit.setChecked(false);
                layoutRepeat.setVisibility(View.GONE);
            }
        });

        checkRepeatLimit = (CheckBox) findViewById(R.id.checkRepeatLimit);
        checkRepeatLimit.setClickable(false);
        final Animation animationRepeatLimit = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationRepeatLimit.setInterpolator(interpolator);
        LinearLayout layoutRepeatLimit = (LinearLayout) findViewById(R.id.layoutRepeatLimit);
        layoutRepeatLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRepeatLimit.setChecked(true);
                checkRepeatLimit.startAnimation(animationRepeatLimit);
                checkRepeatPermanent.setChecked(false);
                layoutRepeat.setVisibility(View.VISIBLE);
            }
        });

        TextView breakPermanent = (TextView) findViewById(R.id.textBreakPermanent);
        breakPermanent.setTypeface(fontLight);
        TextView breakLimit = (TextView) findViewById(R.id.textBreakLimit);
        breakLimit.setTypeface(fontLight);

        checkBreakPermanent = (CheckBox) findViewById(R.id.checkBreakPermanent);
        checkBreakPermanent.setClickable(false);
        final Animation animationBreakPermanent = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationBreakPermanent.setInterpolator(interpolator);
        LinearLayout layoutBreakPermanent = (LinearLayout) findViewById(R.id.layoutBreakPermanent);
        layoutBreakPermanent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBreakPermanent.setChecked(true);
                checkBreakPermanent.startAnimation(animationBreakPermanent);
                checkBreakLimit.setChecked(false);
                layoutBreak.setVisibility(View.GONE);
            }
        });

        checkBreakLimit = (CheckBox) findViewById(R.id.checkBreakLimit);
        checkBreakLimit.setClickable(false);
        final Animation animationBreakLimit = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationBreakLimit.setInterpolator(interpolator);
        LinearLayout layoutBreakLimit = (LinearLayout) findViewById(R.id.layoutBreakLimit);
        layoutBreakLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBreakLimit.setChecked(true);
                checkBreakLimit.startAnimation(animationBreakLimit);
                checkBreakPermanent.setChecked(false);
                layoutBreak.setVisibility(View.VISIBLE);
            }
        });

        TextView commentSection = (TextView) findViewById(R.id.sectionNameComment);
        commentSection.setTypeface(fontBold);
        commentSection.setText(R.string.update_description_name);
        TextInputHint commentHint = (TextInputHint) findViewById(R.id.hintComment);
        commentHint.setTypeface(fontLight);
        commentHint.setHint(getString(R.string.update_pills_description_hint));
        editComment = (EditText) findViewById(R.id.editComment);
        editComment.setTypeface(fontLight);

        TextView switchSection = (TextView) findViewById(R.id.sectionNameEnabled);
        switchSection.setTypeface(fontBold);
        switchDisplay = (SwitchCompat) findViewById(R.id.switchDisplay);
        switchDisplay.setTypeface(fontLight);
        // The label follows the switch. The text is also set below before setChecked, because
        // setChecked does not call this listener when the state is unchanged.
        switchDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    switchDisplay.setText(R.string.update_enabled_hint);
                else
                    switchDisplay.setText(R.string.update_disabled_hint);
            }
        });
        if (active)
            switchDisplay.setText(R.string.update_enabled_hint);
        else {
            switchDisplay.setText(R.string.update_disabled_hint);
        }
        switchDisplay.setChecked(active);

        // A new schedule hides the enable switch and starts as a permanent course with no repeats
        // and days not counted. All detail blocks start hidden to match.
        if (id == 0) {
            containerEnabled.setVisibility(View.GONE);

            checkCoursePermanent.setChecked(true);
            checkIsRepeatNot.setChecked(true);
            checkRepeatPermanent.setChecked(true);
            checkBreakPermanent.setChecked(true);
            checkCountDaysOff.setChecked(true);

            layoutCourse.setVisibility(View.GONE);
            layoutIsRepeat.setVisibility(View.GONE);
            layoutRepeat.setVisibility(View.GONE);
            layoutBreak.setVisibility(View.GONE);
        }
        else {
            // An existing schedule is prefilled from the extras. Only the blocks whose option is
            // limited stay visible, and the values are decoded as updatePills encodes them.
            editSchedule.setText(title);
            if (days > 0) {
                checkCourseLimit.setChecked(true);
                editDays.setText(Integer.toString(days));
            }
            else {
                checkCoursePermanent.setChecked(true);
                layoutCourse.setVisibility(View.GONE);
            }
            // 1 cycle means the course does not repeat. Any other value means it repeats: a fixed
            // count when above 0, endless otherwise. For example, cycles 3 checks the limited
            // repeat box and fills in 3.
            if (cycles == 1) {
                checkIsRepeatNot.setChecked(true);
                layoutIsRepeat.setVisibility(View.GONE);
                checkRepeatPermanent.setChecked(true);
                layoutRepeat.setVisibility(View.GONE);
                checkBreakPermanent.setChecked(true);
                layoutBreak.setVisibility(View.GONE);
            }
            else {
                checkIsRepeatDo.setChecked(true);
                if (cycles > 0) {
                    checkRepeatLimit.setChecked(true);
                    editRepeat.setText(Integer.toString(cycles));
                } else {
                    checkRepeatPermanent.setChecked(true);
                    layoutRepeat.setVisibility(View.GONE);
                }
                if (breaks > 0) {
                    checkBreakLimit.setChecked(true);
                    editBreak.setText(Integer.toString(breaks));
                } else {
                    checkBreakPermanent.setChecked(true);
                    layoutBreak.setVisibility(View.GONE);
                }
            }
            if (count)
                checkCountDaysOn.setChecked(true);
            else
                checkCountDaysOff.setChecked(true);
            // A missing comment extra leaves the field empty, and an empty field is saved as null.
            if (comment != null)
                editComment.setText(comment);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key, and the toolbar arrow through it, leave with the default behavior. They
        // skip the interstitial and MainActivity path used after saving or deleting.
        super.onBackPressed();
    }
}
