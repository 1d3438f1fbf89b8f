/*
 * Shows one scheduled entry passed in through intent extras and lets the user mark it taken or
 * missed, or ask for a later reminder when opened with the alarm flag. The choice is written
 * through the content provider. onCreate reads the extras, builds the toolbar and rows, hides the
 * rows behind a wait panel and starts in-app billing setup. Either billing callback decides
 * whether to load an interstitial and then reveals the data. The save button, back key and delete
 * dialog all end in finishTodoActivity, which may show an interstitial before going back or
 * opening MainActivity.
 */
package com.soldevio.calendar;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class responsible for submitting pill taken
 */
public class TodoUpdateActivity extends IabActivity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    /**
     * The boxes are kept mutually exclusive by the row click handlers. checkTodoLater is looked up
     * only when isAlarm is set and stays null otherwise, so every read of it sits behind an
     * isAlarm test.
     */
    private CheckBox checkTodoTaken, checkTodoMissed, checkTodoLater;
    /**
     * While billing setup runs, waitContainer is visible and dataContainer and fabDone are hidden;
     * showData reverses this.
     */
    private FrameLayout waitContainer;
    private ScrollView dataContainer;
    private FloatingActionButton fabDone;
    private BounceInterpolator interpolator;
    /**
     * isTaken and isMissed hold the stored state at launch, and onClick compares them with the
     * current boxes to choose between insert, delete or nothing. isRingtone hides the up arrow and
     * menu and starts a sound.
     */
    private boolean isTaken, isMissed, isAlarm, isCount, isRingtone;
    /**
     * date, scheduleId and timeId together key the PillsTaken row. days, cycles and breaks are
     * only forwarded to ScheduleUpdateActivity.
     */
    private int days, scheduleId, timeId, cycles, breaks;
    /**
     * Stays null unless initAds gets past its category check; every interstitial path tests for
     * null first.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The heading shows titleCount when isCount is set, otherwise title. startDate is only
     * forwarded to the schedule editor.
     */
    private String title, titleCount, time, comment, startDate;
    /**
     * Built from the "date" extra in milliseconds, so a missing extra gives the epoch. Every
     * future-date check compares this value with the current time.
     */
    private Date date;
    /**
     * Passed through unchanged to ScheduleUpdateActivity along with ids.
     */
    ArrayList<String> times;
    ArrayList<Integer> ids;
    private Typeface fontTitle, fontLight, fontBold;
    private TextView toolbarTitle;
    /**
     * At most one of these is created per playSound call, depending on the sound preference;
     * stopSound releases whichever exists.
     */
    private MediaPlayer mediaPlayer;
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate and setContentView so inflated views use
        // it. The stored theme id indexes theme_style_array, and 0 is returned if that slot has no
        // resource.
        TypedArray arr = getResources().obtainTypedArray(R.array.theme_style_array);
        setTheme(arr.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        arr.recycle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo_update);

        fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_title));
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(), getString(R.string.custom_font_bold));
        // One interpolator instance is shared by the bounce animations of all three rows.
        interpolator = new BounceInterpolator(0.2, 20);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // Order matters here: initExtraParams must run before initToolBar and initLayout, which
        // read isRingtone, isAlarm, isCount and the date. waitData needs fabDone and both
        // containers, which initFab and initLayout look up.
        initFab();
        initExtraParams();
        initToolBar();
        initLayout();

        waitData();        // show wait progress

        // Setup ends in onIabSetupFailed or onIabSetupSucceeded, and both call showData; until
        // then the rows stay hidden.
        initIabHelper();    // init in app Billing

        // The flags are distinct bits, so adding them equals OR-ing them. They let the screen show
        // over the lock screen, turn the display on and keep it on.
        if (isAlarm) getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        + WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        + WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        + WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    /**
     * IabHelper Setup
     */
    private void initIabHelper() {
        // appCategory is the inherited field that initAds and finishTodoActivity also test.
        appCategory = MyApp.getCategoryType();
        setupIabHelper(false, new ArrayList<>());
    }

    @Override
    void onIabSetupFailed(IabHelper iabHelper) {
        // When billing cannot be set up, purchase status is unknown, so ads are initialised anyway
        // before the data is shown.
        super.onIabSetupFailed(iabHelper);
        initAds();                          // init Ads
        showData();                         // show data
    }

    @Override
    void onIabSetupSucceeded(IabHelper iabHelper, IabResult result, Inventory inventory) {
        super.onIabSetupSucceeded(iabHelper, result, inventory);
        // mPremiumPurchased and mSubscribed are set by the superclass from the inventory; ads load
        // only when both are false.
        if (!mPremiumPurchased && !mSubscribed) {
            initAds();
        }
        showData();
    }

    /**
     * Initialize Ads section
     */
    private void initAds() {
        // Categories 0, 1 and 3 never create mInterstitialAd, so in them every interstitial path
        // falls through to plain navigation.
        if (appCategory == 0 || appCategory == 3 || appCategory == 1)
            return;  // no ads in these categories

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Init Interstitial
        String[] interstitialAdsArray = getResources().getStringArray(R.array.ad_interstitial_2_ids);
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit is chosen by indexing the array with the category type. The array therefore
        // needs an entry at each category index that reaches this line.
        mInterstitialAd.setAdUnitId(interstitialAdsArray[MyApp.getCategoryType()]);
        requestNewInterstitial();
    }

    /**
     * Load Interstitial Ads request
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Set Interstitial Listener
     * @param onBackPressed      save flag
     */
    private void setInterstitialListener(boolean onBackPressed) {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (onBackPressed) {
                    TodoUpdateActivity.super.onBackPressed();
                } else {
                    startMainActivity();
                }
            }
        });
    }

    /**
     * Show Interstitial Ads if it loaded
     * @param onBackPressed      save flag
     */
    private void showInterstitial(boolean onBackPressed) {
        // A null ad does nothing here, but finishTodoActivity checks for null before calling. An
        // ad still loading is not waited for; navigation happens at once.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (onBackPressed) {
                // The superclass back handling is called directly so the alarm checks in this
                // class's onBackPressed are not repeated.
                super.onBackPressed();
            } else {
                startMainActivity();
            }
        }
    }

    /**
     * Wait for set up in app Billing
     */
    private void waitData() {
        // INVISIBLE rather than GONE keeps the views' space, so the layout does not shift when
        // showData reveals them.
        fabDone.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Release data after set up in app Billing
     */
    private void showData() {
        waitContainer.setVisibility(View.INVISIBLE);
        fabDone.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Initialize Floating Action Button section
     */
    private void initFab() {
        fabDone = findViewById(R.id.fabDone);
        fabDone.setOnClickListener(this);
    }

    /**
     * Initialize the ToolBar Section
     */
    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        int resArrowId = R.drawable.ic_arrow_back_white_24dp;
        // In right-to-left layouts the forward arrow is used, so the up indicator still points
        // toward the start edge.
        if (TrackerLab.isRTL()) {
            resArrowId = R.drawable.ic_arrow_forward_white_24dp;
        }
        Drawable arrow = AppCompatResources.getDrawable(this, resArrowId);
        // SRC_IN replaces the icon's colour with the title colour while keeping its shape.
        arrow.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        getSupportActionBar().setTitle("");
        // With a ringtone playing no up arrow or listener is set, so the save button is the way to
        // leave the screen.
        if (!isRingtone) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing up navigation through onBackPressed applies the same alarm handling
                    // as the device back key.
                    onBackPressed();
                }
            });
        }
        toolbarTitle.setTypeface(fontTitle);
        // This local shadows the inherited field. Categories 0 to 2 show one app name and 3 to 4
        // the other; any other value keeps the title from the layout.
        int appCategory = MyApp.getCategoryType();
        switch (appCategory) {
            case 0:
            case 1:
            case 2:
                toolbarTitle.setText(R.string.app_vesta_name);
                break;
            case 3:
            case 4:
                toolbarTitle.setText(R.string.app_pills_name);
                break;
        }
    }

    /**
     * Initialize extra parameters section
     */
    private void initExtraParams() {
        title = getIntent().getStringExtra("title");
        titleCount = getIntent().getStringExtra("title_count");
        // A missing extra yields new Date(0), the epoch.
        date = new Date(getIntent().getLongExtra("date", 0));
        time = getIntent().getStringExtra("time");
        timeId = getIntent().getIntExtra("time_id", 0);
        scheduleId = getIntent().getIntExtra("schedule_id", 0);
        isCount = getIntent().getBooleanExtra("schedule_count", false);
        isTaken = getIntent().getBooleanExtra("flag", false);
        isMissed = getIntent().getBooleanExtra("flag_missed", false);
        isAlarm = getIntent().getBooleanExtra("flag_alarm", false);
        isRingtone = getIntent().getBooleanExtra("ringtone", false);
        comment = getIntent().getStringExtra("comment");
        // Unchecked cast; the value is null when the extra is absent and is forwarded to the
        // schedule editor unchanged.
        ids = (ArrayList<Integer>) getIntent().getSerializableExtra("schedule_ids");
        times = (ArrayList<String>) getIntent().getSerializableExtra("schedule_times");
        startDate = getIntent().getStringExtra("schedule_date");
        days = getIntent().getIntExtra("schedule_days", 0);
        cycles = getIntent().getIntExtra("schedule_cycles", 0);
        breaks = getIntent().getIntExtra("schedule_breaks", 0);
    }

    /**
     * Initialize layout View section
     */
    private void initLayout() {
        waitContainer = findViewById(R.id.wait_container);
        dataContainer = findViewById(R.id.data_container);
        // The sound starts during onCreate, before billing setup finishes and while the rows are
        // still hidden.
        if (isRingtone) {
            playSound(R.raw.apple_ring);
        }
        initDateSection();
        TextView sectionNameView = findViewById(R.id.sectionNameTodo);
        sectionNameView.setTypeface(fontBold);
        sectionNameView.setText(isCount ? titleCount : title);
        TextView textTodoDoneView = findViewById(R.id.textTodoDone);
        textTodoDoneView.setTypeface(fontLight);
        TextView textTodoCancelView = findViewById(R.id.textTodoCancel);
        textTodoCancelView.setTypeface(fontLight);
        TextView textTodoLaterView = findViewById(R.id.textTodoLater);
        textTodoLaterView.setTypeface(fontLight);

        // check taken
        checkTodoTaken = findViewById(R.id.checkTodoDone);
        // The boxes ignore direct taps, so every toggle goes through the row listener, which also
        // clears the other boxes.
        checkTodoTaken.setClickable(false);
        final Animation animationTodoDone = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationTodoDone.setInterpolator(interpolator);
        LinearLayout todoDoneLayout = findViewById(R.id.layoutTodoDone);
        todoDoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date currentDate = new Date();
                // A future entry only bounces and shows a snackbar; for example, an entry dated
                // tomorrow cannot be marked on either row.
                if (date.after(currentDate)) {
                    checkTodoTaken.startAnimation(animationTodoDone);
                    TrackerLab.showSnackBar(R.string.data_future, TodoUpdateActivity.this);
                } else {
                    // Toggling one box and clearing the others leaves at most one checked. Tapping
                    // an already checked row leaves none checked.
                    checkTodoTaken.setChecked(!checkTodoTaken.isChecked());
                    checkTodoTaken.startAnimation(animationTodoDone);
                    checkTodoMissed.setChecked(false);
                    // Guarded because checkTodoLater exists only in alarm mode.
                    if (isAlarm) checkTodoLater.setChecked(false);
                }
            }
        });

        // cancel taken
        checkTodoMissed = findViewById(R.id.checkTodoCancel);
        checkTodoMissed.setClickable(false);
        final Animation animationTodoCancel = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationTodoCancel.setInterpolator(interpolator);
        LinearLayout todoCancelLayout = findViewById(R.id.layoutTodoCancel);
        todoCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date currentDate = new Date();
                if (date.after(currentDate)) {
                    checkTodoMissed.startAnimation(animationTodoCancel);
                    TrackerLab.showSnackBar(R.string.data_future, TodoUpdateActivity.this);
                } else {
                    checkTodoMissed.setChecked(!checkTodoMissed.isChecked());
                    checkTodoMissed.startAnimation(animationTodoCancel);
                    checkTodoTaken.setChecked(false);
                    if (isAlarm) checkTodoLater.setChecked(false);
                }
            }
        });

        // later taken
        LinearLayout todoLaterlayout = findViewById(R.id.layoutTodoLater);
        if (isAlarm) {
            todoLaterlayout.setVisibility(View.VISIBLE);
            checkTodoLater = findViewById(R.id.checkTodoLater);
            checkTodoLater.setClickable(false);
            final Animation animationTodoLater = AnimationUtils.loadAnimation(this, R.anim.bounce);
            animationTodoLater.setInterpolator(interpolator);
            todoLaterlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Date currentDate = new Date();
                    if (date.after(currentDate)) {
                        checkTodoLater.startAnimation(animationTodoLater);
                        TrackerLab.showSnackBar(R.string.data_future, TodoUpdateActivity.this);
                    } else {
                        checkTodoLater.setChecked(!checkTodoLater.isChecked());
                        checkTodoLater.startAnimation(animationTodoLater);
                        checkTodoTaken.setChecked(false);
                        checkTodoMissed.setChecked(false);
                    }
                }
            });
        } else {
            todoLaterlayout.setVisibility(View.GONE);
        }

        // check taken/cancel taken/later taken
        if (isTaken) {
            checkTodoTaken.setChecked(true);
        } else if (isMissed) {
            checkTodoMissed.setChecked(true);
        }

        // description
        LinearLayout todoDescriptionlayout = findViewById(R.id.layoutTodoDescription);
        // The description appears whenever the extra is non-null, so an empty string still shows
        // the section with no text.
        if (comment != null) {
            TextView sectionNameDescription = findViewById(R.id.sectionNameDescription);
            sectionNameDescription.setTypeface(fontBold);
            TextView textDescriptionView = findViewById(R.id.textTodoDescription);
            textDescriptionView.setTypeface(fontLight);
            textDescriptionView.setText(comment);
        } else {
            todoDescriptionlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the date section
     */
    private void initDateSection() {
        // Built from the locale-formatted time, a separator string, the day number and the month
        // name; the year is appended below only for older entries.
        String textDate = TrackerLab.localeTimeFormat(time, getApplicationContext()) + getString(R.string.info_hello_space)
                + TrackerLab.dateToString(date, TrackerLab.D_FORMAT) + " " + TrackerLab.dateToString(date, TrackerLab.OF_MONTH_FORMAT);
        // The result is 31 December of the previous year at the current time of day. Entries on or
        // before that moment get the year appended. Because the time of day is kept, an entry late
        // on that last day can compare as after it and show no year.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.add(Calendar.YEAR, -1);
        Date lastDate = calendar.getTime();
        if (!date.after(lastDate)) {
            textDate += " " + TrackerLab.dateToString(date, TrackerLab.YEAR_FORMAT);
        }
        TextView textDateView = findViewById(R.id.text_date);
        textDateView.setTypeface(fontLight);
        textDateView.setText(textDate);
        TextView textDayView = findViewById(R.id.text_day_week);
        textDayView.setTypeface(fontLight);
        textDayView.setText(TrackerLab.dateToString(date, TrackerLab.DAY_OF_WEEK_FORMAT_FULL));
    }

    /**
     * Listener to Floating Action Button
     * @param v    View
     */
    @Override
    public void onClick(View v) {
        Date currentDate = new Date();
        // Saving is refused for future entries, matching the row handlers.
        if (date.after(currentDate)) {
            TrackerLab.showSnackBar(R.string.data_future, this);
            return;
        }
        // No box for taken or missed: in alarm mode only the later choice matters, and it enables
        // the repeat notification preference.
        if (!checkTodoTaken.isChecked() && !checkTodoMissed.isChecked()) {         // no data
            if (isAlarm) {           // alarm
                if (checkTodoLater.isChecked()) {
                    MainPreferences.getInstance(this).setPillsRepeatNotificationEnable(true);
                }
            } else {                 // list
                // Only a previously stored state is removed. The delete matches on the stored date
                // string, schedule id and time id.
                if (isTaken || isMissed) {   // remove archived data
                    Uri uri = ContractClass.PillsTaken.CONTENT_URI;
                    String selection = "date=? AND schedule_id=? AND time_id=?";
                    String selectionArgs[] = new String[]{TrackerLab.dateToStore(date), "" + scheduleId, "" + timeId};
                    getContentResolver().delete(uri, selection, selectionArgs);
                    MainPreferences.getInstance(this).setDataBaseChanged(true);
                }
            }
        } else {    // data exist
            // && binds tighter than ||, so a row is inserted only when a checked box differs from
            // its stored flag. For example, isTaken true with taken still checked writes nothing,
            // while switching to missed inserts a missed row.
            if (checkTodoTaken.isChecked() && !isTaken || checkTodoMissed.isChecked() && !isMissed) {   // insert data
                ContentValues contentValues = new ContentValues();
                contentValues.put("date", TrackerLab.dateToStore(date));
                contentValues.put("schedule_id", scheduleId);
                contentValues.put("time_id", timeId);
                // At most one box is checked here, so missed checked means TYPE_MISSED and
                // anything else means TYPE_TAKEN.
                contentValues.put("type", checkTodoMissed.isChecked() ? ContractClass.PillsTaken.TYPE_MISSED : ContractClass.PillsTaken.TYPE_TAKEN);
                getContentResolver().insert(ContractClass.PillsTaken.CONTENT_URI, contentValues);
                MainPreferences.getInstance(this).setDataBaseChanged(true);
            }
        }
        // In alarm mode with nothing chosen the screen stays open with a prompt. Otherwise list
        // mode goes back and alarm mode opens MainActivity.
        if (isAlarm && !checkTodoTaken.isChecked() && !checkTodoMissed.isChecked() && !checkTodoLater.isChecked()) {
            TrackerLab.showSnackBar(R.string.not_select_data_form, TodoUpdateActivity.this);
        } else {
            finishTodoActivity(!isAlarm);
        }
    }

    /**
     * Complete work section
     * @param onBackPressed  pressed device BACK
     */
    private void finishTodoActivity(boolean onBackPressed) {
        // The looping sound is stopped on every path, the interstitial's included.
        if (isRingtone) stopSound();
        // The interstitial path needs a connection, a category with ads, an open ad period, and an
        // existing ad object. It also needs either the rate-dialog preference unset or a non-zero
        // remind interval.
        if (TrackerLab.isInternetConnection(this) && (appCategory != 0 && appCategory != 3 && appCategory != 1 && (!MainPreferences.getInstance(this).getIsDialog("PREF_IS_RATE_DIALOG")
                || MainPreferences.getInstance(this).getRemindInterval("PREF_REMIND_RATE_INTERVAL") != 0) && MainPreferences.getInstance(this).isAdsPeriod()) && mInterstitialAd != null) {   // show Interstitial Ads if it is loaded
            setInterstitialListener(onBackPressed);
            showInterstitial(onBackPressed);
        } else if (onBackPressed) {
            super.onBackPressed();
        } else {
            startMainActivity();
        }
    }

    /**
     * Start Main Activity
     */
    private void startMainActivity() {
        // The main screen is opened fresh and this activity finishes, so it is not left on the
        // back stack.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Initialize ToDo menu section
     * @param menu    the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In ringtone mode no items are inflated, so delete and edit are unavailable.
        if (!isRingtone) {
            getMenuInflater().inflate(R.menu.menu_todo_settings, menu);
            // Both titles get the three-dots string appended to signal that a dialog or screen
            // follows.
            menu.findItem(R.id.action_pill_delete).setTitle(getString(R.string.pills_notification_delete) + getString(R.string.three_dots));
            menu.findItem(R.id.action_schedule_edit).setTitle(getString(R.string.pills_notification_modify) + getString(R.string.three_dots));
        }
        return true;
    }

    /**
     * Listener to click on menu view
     * @param item    the menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_pill_delete:
                showDeleteDialog();
                return true;
            case R.id.action_schedule_edit:
                startScheduleUpdateActivity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show deleting dialog
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pills_notification_delete);
        builder.setMessage(getString(R.string.delete_pill_message));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // deleteData finishes the activity itself, so dismissing afterwards only closes
                // the dialog window.
                deleteData();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Delete data operation
     */
    private void deleteData() {
        // Deletion is recorded by inserting a TYPE_DELETED row with the same three keys, not by
        // removing rows. The screen then finishes like a save.
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", TrackerLab.dateToStore(date));
        contentValues.put("schedule_id", scheduleId);
        contentValues.put("time_id", timeId);
        contentValues.put("type", ContractClass.PillsTaken.TYPE_DELETED);
        getContentResolver().insert(ContractClass.PillsTaken.CONTENT_URI, contentValues);
        MainPreferences.getInstance(this).setDataBaseChanged(true);
        finishTodoActivity(!isAlarm);
    }

    /**
     * Start Schedule Update Activity section
     */
    private void startScheduleUpdateActivity() {
        Intent intent = new Intent(getApplicationContext(), ScheduleUpdateActivity.class);
        // The schedule id and all forwarded extras let the editor open without a lookup; the flag
        // and back values are read by ScheduleUpdateActivity.
        intent.putExtra("id", scheduleId);   // set schedule
        intent.putExtra("flag", true);
        intent.putExtra("schedule_count", isCount);
        intent.putExtra("title", title);
        intent.putExtra("date", startDate);
        intent.putExtra("schedule_ids", ids);
        intent.putExtra("schedule_times", times);
        intent.putExtra("schedule_days", days);
        intent.putExtra("schedule_breaks", breaks);
        intent.putExtra("schedule_cycles", cycles);
        intent.putExtra("comment", comment);
        intent.putExtra("back", false);
        // This activity is not finished, so returning from the editor lands back here with the
        // extras it was launched with.
        startActivity(intent);
    }

    /**
     * Listener for the device back key
     */
    @Override
    public void onBackPressed() {
        // Alarm with ringtone never leaves on back and only prompts, to choose an option or to
        // confirm with the button. Alarm without ringtone goes to MainActivity, and list mode uses
        // plain back.
        if (isAlarm) {
            if (isRingtone) {
                if (!checkTodoTaken.isChecked() && !checkTodoMissed.isChecked() && !checkTodoLater.isChecked()) {
                    TrackerLab.showSnackBar(R.string.not_select_data_form, TodoUpdateActivity.this);
                } else {
                    TrackerLab.showSnackBar(R.string.not_confirm_data_form, this);
                }
            } else {
                finishTodoActivity(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stops the alarm sound when the screen goes away
     */
    @Override
    public void onDestroy() {
        // Repeated calls do nothing further, because stopSound nulls both references after
        // stopping them.
        stopSound();
        super.onDestroy();
    }

    /**
     * Play a sound section
     * @param soundId    sound resource (unused, the sound comes from preferences)
     */
    private void playSound(int soundId) {
        // The first sound preference decides the source: 0 means the system default notification
        // sound. Any other value is used as a raw resource id in the resource URI below.
        int soundType = MainPreferences.getInstance(this).getPillsNotificationSoundByOrderNumber(this, 0);   // sound type
        if (soundType == 0) {       // use default notification sound
            try {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                // The Ringtone is not set to loop here, unlike the MediaPlayer branch.
                ringtone.play();
            } catch (Exception error) {
                error.printStackTrace();
            }
        } else {   // use app sound resource

            mediaPlayer = new MediaPlayer();
            // The alarm stream makes playback follow the alarm volume rather than the media
            // volume.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);

            try {
                // The URI is the package name plus the numeric resource id taken from preferences.
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + soundType);
                mediaPlayer.setDataSource(getApplicationContext(), uri);
                mediaPlayer.prepare();
            } catch (Exception error) {
                error.printStackTrace();
            }

            mediaPlayer.start();
        }
    }

    /**
     * Stop sound section
     */
    private void stopSound() {
        // Stop comes before release, and each reference is nulled so a later call does not touch a
        // released player.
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
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
