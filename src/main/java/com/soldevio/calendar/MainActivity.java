/*
 * Runs the main calendar screen. It loads period history, notes and pill schedules from a content
 * provider, keeps them in shared in-memory sets, and shows them in three linked pagers (day, week
 * and month), together with a drawer, a floating action menu, a tutorial and ads. onCreate builds
 * the layout and then either starts at once or waits for the billing setup callbacks; startApp
 * then starts a CursorLoader, whose cursor goes through getData into processData, which builds or
 * refreshes the pagers and ends in showData. Taps and checks on the pages come back through the
 * adapter listener interfaces; the activity changes the shared sets, redraws the affected
 * fragments directly and writes the change to the provider. The selected day is held in
 * currentDate and measured against startDate, and pager positions are converted to and from dates
 * through the TrackerLab helpers.
 */
package com.soldevio.calendar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.soldevio.calendar.adapters.CalendarPagerAdapter;
import com.soldevio.calendar.adapters.DayPagerAdapter;
import com.soldevio.calendar.calendar.CalendarViewPager;
import com.soldevio.calendar.fragments.CalendarFragment;
import com.soldevio.calendar.fragments.DayFragment;
import com.soldevio.calendar.helper.DialogScreen;
import com.soldevio.calendar.model.CurrentDayCycle;
import com.soldevio.calendar.model.Event;
import com.soldevio.calendar.model.Schedule;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.notification.RestartReceiver;
import com.soldevio.calendar.provider.ContractClass;
import com.soldevio.calendar.settings.MainPreferences;
import com.soldevio.calendar.settings.SettingsActivity;
import com.soldevio.calendar.util.IabHelper;
import com.soldevio.calendar.util.IabResult;
import com.soldevio.calendar.util.Inventory;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import org.joda.time.LocalDate;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * The adapters report day-page checks, item changes, future-day taps, done-list toggles and
 * calendar cell taps back through these interfaces. The activity owns all shared data and the
 * three pagers, so each callback can redraw neighbouring pages of any pager.
 */
public class MainActivity extends IabActivity
                        implements CalendarPagerAdapter.ClickListener,
                        DayPagerAdapter.CheckListener, DayPagerAdapter.ChangeListener,
                        DayPagerAdapter.FutureListener, DayPagerAdapter.ShowListener,
                        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Id set on the final tutorial view. When the sequence dismisses the view that carries this
     * id, the dismiss listener calls importantInformation, so the important-information dialog
     * follows the tutorial rather than overlapping it.
     */
    private static final int LAST_TUTORIAL_ID = 1000;

    /**
     * Midnight of the day the activity was created. Every pager position is computed relative to
     * it. onResume and returnToStartDay start a new MainActivity when getStartDate no longer
     * matches it, so positions are never computed against a stale day.
     */
    Calendar startDate;
    /**
     * The day currently selected. It starts as a clone of startDate and is reassigned by the day
     * pager listener, onItemClick and returnToStartDay. The week and month adapters learn of it
     * through updateCurrentDate in syncWeekPager and syncMonthPager.
     */
    Calendar currentDate;

    /**
     * Loader id passed to initLoader in startApp; onCreateLoader ignores it because this activity
     * runs only one loader.
     */
    private static final int DATA_LOADER = 1;

    private FirebaseAnalytics mFirebaseAnalytics;

    private DrawerLayout drawerLayout;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private FloatingActionMenu fab;
    /**
     * Recomputed in every onStart from the mail preferences. onCreateOptionsMenu reads it to
     * decide whether the email action is inflated.
     */
    private boolean mNewMessage;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Tutorial views built by showTutorial. onBackPressed treats a non-empty list as a tutorial on
     * screen: it removes those views and clears the list instead of handling navigation.
     */
    private ArrayList<MaterialShowcaseView> mHelpViews;

    private Typeface fontTitle, fontLight, fontText, fontBold;

    /**
     * Cycle values copied from MainPreferences by initCyclePreferences. They are refreshed on each
     * load and resume, and are passed to every adapter and to each getCurrentDayPeriod2 call.
     */
    private int periodLength, initPeriodLength, daysBefore, themeId;

    /**
     * Time used to hold back the rate and social dialogs in onBackPressed until 5000 ms have
     * passed. It is reset when the tutorial is dismissed with back.
     */
    private long timeStarted;

    /**
     * isFirstStartActivity stays true until the first processData call, which builds the pagers.
     * isStartApp blocks toolbar actions until showData has revealed the data. isShownDialog allows
     * at most one rate or social dialog per activity instance.
     */
    private boolean isFirstStartActivity, isStartApp, isShownDialog;
    private boolean isPillsCalendarEnabled;
    private boolean isCalendarView;
    /**
     * isSlideDown is true while the sliding panel is expanded, so a repeated EXPANDED state does
     * not re-sync the month pager. isOnCalendarSelect tells the day pager listener that the page
     * change came from a calendar tap, so currentDate has already been set.
     */
    private boolean isSlideDown, isOnCalendarSelect;
    private boolean isTutorialFinish;
    private boolean isOvulationControlEnabled;
    /**
     * Set by onPeriodCheck after menstruationSet changes. syncMonthPager clears it after
     * rebuilding the month backgrounds, because onPeriodCheck redraws only the week and day pages.
     */
    private boolean isPeriodChecked;
    private boolean isBackgroundPurchased;

    /**
     * Theme colours resolved in initAttributes. updateFab uses them to tint enabled and disabled
     * fab icons.
     */
    private int colorAccent, colorAccentDisabled;

    /**
     * Resource ids and a pixel size read from theme attributes in initAttributes and handed to the
     * adapters. backgroundResourceId and backgroundResourceType come from the theme arrays in
     * initBackground.
     */
    private int periodDrawableResourceId, periodForecastDrawableResourceId, lineDividerResourceId,
            todoBackgroundResourceId, buttonMarginTop, backgroundResourceId,
            backgroundResourceType;

    /**
     * Time of the previous back press that reached the final branch of onBackPressed. A second
     * press within 2000 ms of it leaves to the home screen.
     */
    private long backPressed;

    /**
     * Interstitial pacing. openTime is reset in initOverParams and selectedTabs counts page
     * selections since then; requestAds shows an ad once both thresholds are met.
     */
    private long openTime;
    private int selectedTabs;

    private FloatingActionButton fabPeriod;
    private FloatingActionButton fabPills;
    private FloatingActionButton fabNotes;

    /**
     * Adapters created once in the posted runnable of the first processData call. Later loads
     * reach them through setHistory, and the null checks in processData cover the time before they
     * exist.
     */
    DayPagerAdapter mDayAdapter;
    CalendarPagerAdapter mWeekAdapter;
    CalendarPagerAdapter mMonthAdapter;

    CalendarViewPager mDayViewPager;
    CalendarViewPager mWeekViewPager;
    CalendarViewPager mMonthViewPager;

    InterstitialAd mInterstitialAd;

    private SlidingUpPanelLayout slidingPanel;
    private RelativeLayout layoutWeek, dataContainer;
    private FrameLayout waitContainer;

    /**
     * Tree sets, so onPeriodCheck can find the nearest marked day with higher and lower. getData
     * replaces all five collections on every load, and onPeriodCheck adds or removes dates in
     * menstruationSet in place.
     */
    private NavigableSet<Date> menstruationSet, ovulationTrueSet, ovulationFalseSet;
    private Map<Date, Event> historyMap;
    private ArrayList<Schedule> pillsList;

    /**
     * initTheme builds the theme's product id and adds it to addSkuItemsList. onCreate passes the
     * list to setupIabHelper, and onIabSetupSucceeded looks the id up in the inventory.
     */
    private String backgroundSku;
    private ArrayList<String> addSkuItemsList;

    private AdView mAdView;

    /**
     * The SKU list must be reset before initTheme adds to it, and setTheme has to happen before
     * super.onCreate so that inflated views pick up the theme. On a first run no theme is read, so
     * themeId keeps its default 0 for initBackground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initBackgroundSku();
        if (!MainPreferences.getInstance(this).getFirstRun()) {
            initTheme();
        }
        super.onCreate(savedInstanceState);
        // appCategory decides which features, menu rows, fab buttons and ads this activity
        // enables. Nearly every branch below compares it with the values 0 to 4.
        appCategory = MyApp.getCategoryType();
        initParams();
        // Categories 0 and 3 start without setupIabHelper. Every other category waits for
        // onIabSetupSucceeded or onIabSetupFailed, and both of those end in startApp.
        if ((appCategory == 0) || (appCategory == 3)) {
            startApp();
        } else {
            setupIabHelper(false, addSkuItemsList);
        }
    }

    @Override
    void onIabSetupFailed(IabHelper iabHelper) {
        super.onIabSetupFailed(iabHelper);
        freeAppInit();
        startApp();
    }

    @Override
    void onIabSetupSucceeded(IabHelper iabHelper, IabResult iabResult, Inventory inventory) {
        super.onIabSetupSucceeded(iabHelper, iabResult, inventory);
        // When neither a premium purchase nor a subscription is recorded, it checks whether the
        // theme's product was bought and runs freeAppInit. startApp runs in every case.
        if (!mPremiumPurchased && !mSubscribed) { // free version
                if (inventory.getPurchase(backgroundSku) != null) {
                    isBackgroundPurchased = true;
                }
                freeAppInit();
        }
        startApp();
    }

    /**
     * Category 2 has the pills calendar preference forced on. Categories 2 and 4 read a count from
     * the FieldsNumber URI and open InfoSubscriptionOverActivity when it exceeds 10. This activity
     * is not finished, so it stays underneath. Ads and the banner are set up last and skip
     * categories 0 and 3 themselves.
     */
    private void freeAppInit() {
        if ((appCategory == 2) && !MainPreferences.getInstance(this).getPillsCalendarEnabled()) {
            MainPreferences.getInstance(this).setPillsCalendarEnabled(true);
        }
        if ((appCategory == 2) || (appCategory == 4)) {
            Cursor fieldsNumberCursor = getContentResolver().query(
                    ContractClass.FieldsNumber.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);

            // The count stays 0 when the cursor is null or empty, so no info screen opens. A count
            // of exactly 10 also does not open it, because the test is strictly greater than 10.
            int fieldsNumber = 0;
            if (fieldsNumberCursor != null) {
                if (fieldsNumberCursor.moveToFirst()) {
                    fieldsNumber = fieldsNumberCursor.getInt(fieldsNumberCursor
                            .getColumnIndex("fields_number"));
                }
                fieldsNumberCursor.close();
            }
            if (fieldsNumber > 10) {
                Intent intent = new Intent(getApplicationContext(), InfoSubscriptionOverActivity.class);
                intent.putExtra("app_category", appCategory);
                startActivity(intent);
            }
        }
        initAds();
        initBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mAdView != null) {
            mAdView.resume();
        }
        if (!isFirstStartActivity) {
            initCyclePreferences();
            if (isCalendarView != MainPreferences.getInstance(this).getCalendarView()) {
                isCalendarView = !isCalendarView;
                MainPreferences.getInstance(this).setDataValueChanged(true);
            }
            if (isOvulationControlEnabled != MainPreferences.getInstance(this).getOvulationControlEnabled()) {
                isOvulationControlEnabled = !isOvulationControlEnabled;
                MainPreferences.getInstance(this).setDataValueChanged(true);
            }
            if (isPillsCalendarEnabled != MainPreferences.getInstance(this).getPillsCalendarEnabled()) {
                isPillsCalendarEnabled = !isPillsCalendarEnabled;
                MainPreferences.getInstance(this).setDataValueChanged(true);
            }
            // A different midnight means the date has changed while the activity was in the
            // background. A fresh MainActivity is started so every position is recomputed from the
            // new day.
            if (getStartDate().getTimeInMillis() != startDate.getTimeInMillis()) {
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
            } else {
                // After a database change only the wait screen is shown here; the views come back
                // when processData runs with the flag still set, which happens through getData in
                // onLoadFinished. A value-only change reuses the loaded data, so processData is
                // called directly.
                if (MainPreferences.getInstance(this).getDataBaseChanged()) {
                    waitData();
                } else {
                    if (MainPreferences.getInstance(this).getDataValueChanged()) {
                        waitData();
                        processData();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.M)
    private void checkAndAskForBatteryOptimization() {
        if (MainPreferences.getInstance(this).getBatteryOptimizationRequest()
                && !((PowerManager) getSystemService(Context.POWER_SERVICE))
                        .isIgnoringBatteryOptimizations(getPackageName())
                && !isFinishing()) {
            showAskForBatteryOptimizationDialog();
        }
    }

    /**
     * The dialog cannot be cancelled and has one button. That button clears
     * PREF_IS_IMPORTANT_INFORMATION_DIALOG, so importantInformation never schedules it again, then
     * opens MessageActivity with the category and id 3.
     */
    private void showImportantInformation() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.doze_dialog_title);
            builder.setMessage(R.string.notifications_not_working_intro);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.know_more_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MainPreferences.getInstance(MainActivity.this)
                                    .setIsDialog("PREF_IS_IMPORTANT_INFORMATION_DIALOG", false);
                            Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                            intent.putExtra("app_category", appCategory);
                            intent.putExtra("id", 3);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

            builder.show();
        }
    }

    /**
     * OK opens the system exemption request. Cancel turns the preference off, so
     * checkAndAskForBatteryOptimization stops asking. Either button dismisses the dialog.
     */
    private void showAskForBatteryOptimizationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.doze_dialog_title);
        builder.setMessage(R.string.doze_dialog_text);
        builder.setCancelable(false);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            showAskForBatteryOptimizationRequest();
                        } catch (ActivityNotFoundException e) {
                            // Do nothing (no screen handles the request)
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainPreferences.getInstance(MainActivity.this)
                                .setBatteryOptimizationRequest(false);
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * The package: URI names this app, so the system request screen asks about this package only.
     */
    private void showAskForBatteryOptimizationRequest() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MainPreferences.getInstance(getApplicationContext()).isRateMail()
                || (appCategory != 1 && MainPreferences.getInstance(getApplicationContext()).isProtectedMail())
                || MainPreferences.getInstance(getApplicationContext()).isRemoveAdsMail()
                || MainPreferences.getInstance(getApplicationContext()).isFacebookMail()) {
            mNewMessage = true;
        } else {
            mNewMessage = false;
        }
        invalidateOptionsMenu();
    }

    /**
     * Runs before initTheme, which appends the theme's product id. isBackgroundPurchased starts
     * false until onIabSetupSucceeded finds that purchase.
     */
    private void initBackgroundSku() {
        isBackgroundPurchased = false;
        addSkuItemsList = new ArrayList<>();
    }

    /**
     * The order matters. setContentView must come before any findViewById. initAppPreferences sets
     * isFirstStartActivity. initFonts supplies fontTitle to initToolBar. initCalendar sets
     * startDate for later adapters. initAttributes supplies colours to updateFab. initFab and
     * initDataContainer must exist before waitData hides the data behind the wait screen.
     */
    private void initParams() {
        isStartApp = false;
        setContentView(R.layout.activity_main);
        initOverParams();
        initAppPreferences();
        initFonts();
        initLayout();
        initCalendar();
        initAttributes();
        initSlidingPanel();
        initToolBar();
        initFab();
        initDataContainer();
        initCyclePreferences();
        createNotificationChannel();
        waitData();
        initAlarm();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager
                    = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel with the literal id "CHANNEL_MAIN_ID" is deleted first; the two channels
            // below are then registered under MyApp's ids.
            notificationManager.deleteNotificationChannel("CHANNEL_MAIN_ID");

            // The sound is taken from the first pills notification sound (order number 0). A
            // resource id of 0 means no custom sound, so setSound is skipped and the channel keeps
            // the system default.
            int pillsSoundRes = MainPreferences.getInstance(this)
                    .getPillsNotificationSoundByOrderNumber(this, 0);
            CharSequence pillsName = getString(R.string.category_pills);
            NotificationChannel pillsChannel
                    = new NotificationChannel(MyApp.CHANNEL_MAIN_ID, pillsName,
                    NotificationManager.IMPORTANCE_HIGH);
            pillsChannel.enableLights(true);
            pillsChannel.enableVibration(true);
            pillsChannel.setLightColor(Color.GREEN);
            pillsChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (pillsSoundRes != 0) {
                pillsChannel.setSound(Uri.parse("android.resource://"
                                + getPackageName() + "/" + pillsSoundRes),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build());
            }

            // The period channel has the same lights, vibration and lock-screen settings as the
            // pills channel but no custom sound.
            CharSequence periodName = getString(R.string.category_period);
            NotificationChannel periodChannel
                    = new NotificationChannel(MyApp.CHANNEL_ADDITIONAL_ID, periodName,
                    NotificationManager.IMPORTANCE_HIGH);
            periodChannel.enableLights(true);
            periodChannel.enableVibration(true);
            periodChannel.setLightColor(Color.GREEN);
            periodChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channels with the system
            notificationManager.createNotificationChannel(pillsChannel);
            notificationManager.createNotificationChannel(periodChannel);
        }
    }

    /**
     * On a first run it records the install date, opens ParamsActivity and finishes, so the loader
     * never starts here. Otherwise it applies the category to the fab and drawer, sets the
     * background, and for categories 0 and 3 makes every hidden schedule row visible before
     * loading data.
     */
    private void startApp() {
        MainPreferences.getInstance(this).setAppCategory(appCategory);
        if (MainPreferences.getInstance(this).getFirstRun()) {
            MainPreferences.getInstance(this).setInstallDate();
            Intent paramsIntent = new Intent(this, ParamsActivity.class);
            paramsIntent.putExtra("flag", false);
            paramsIntent.putExtra("app_category", appCategory);
            startActivity(paramsIntent);
            finish();
        } else {
            updateFab();
            initBackground();
            initNavigationView();
            if ((appCategory == 0) || (appCategory == 3)) {
                ContentValues values = new ContentValues();
                values.put("visible", 1);
                final String selection = "visible == ?";
                // Only rows whose visible column is 0 match, and they are set to 1. Rows that are
                // already visible are left untouched.
                final String[] selArr = new String[]{"0"};
                getContentResolver().update(ContractClass.PillsSchedule.CONTENT_URI,
                        values, selection, selArr);
            }
            // The loader's cursor arrives in onLoadFinished, which leads to getData and
            // processData.
            LoaderManager.getInstance(this).initLoader(DATA_LOADER, Bundle.EMPTY, this);
        }
    }

    private void initAlarm() {
        RestartReceiver.startAlarm(this);
    }

    /**
     * themeId indexes both the style array and the price array, so both arrays must list themes in
     * the same order. The product id is the package name, a dot and the string picked for that
     * theme.
     */
    private void initTheme() {
        themeId = MainPreferences.getInstance(this).getThemeId();
        TypedArray arrayThemes = getResources().obtainTypedArray(R.array.theme_style_array);
        int theme = arrayThemes.getResourceId(themeId, 0);
        arrayThemes.recycle();
        setTheme(theme);
        TypedArray arraySkuList = getResources().obtainTypedArray(R.array.theme_price_array);
        backgroundSku = this.getPackageName() + "." + getString(arraySkuList.getResourceId(themeId, 0));
        if (!backgroundSku.equals("")) {
            addSkuItemsList.add(backgroundSku);
        }
        arraySkuList.recycle();
    }

    /**
     * Font file names come from string resources and are loaded from the app's assets. A missing
     * asset makes createFromAsset throw during onCreate.
     */
    private void initFonts() {
        AssetManager am = getApplicationContext().getAssets();
        fontTitle = Typeface.createFromAsset(am, getString(R.string.custom_font_title));
        fontLight = Typeface.createFromAsset(am, getString(R.string.custom_font_light));
        fontText = Typeface.createFromAsset(am, getString(R.string.custom_font));
        fontBold = Typeface.createFromAsset(am, getString(R.string.custom_font_bold));
    }

    /**
     * The timeStarted set here starts the 5000 ms delay before onBackPressed may show the rate or
     * social dialogs.
     */
    private void initLayout() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        timeStarted = System.currentTimeMillis();
        isShownDialog = false;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }

    /**
     * The values are read by index, so positions 0 to 6 must stay in the same order as the
     * attribute array above. Missing attributes give resource id 0, and ContextCompat.getColor on
     * 0 would then fail for the two colours.
     */
    private void initAttributes() {
        TypedArray attributes = obtainStyledAttributes(new int[] {
                R.attr.colorAccent,
                R.attr.colorAccentDisabled,
                R.attr.periodDrawable,
                R.attr.periodForecastDrawable,
                R.attr.dividerDrawable,
                R.attr.checkBoxButtonDrawable,
                R.attr.buttonMarginTop});
        colorAccent = ContextCompat.getColor(this, attributes.getResourceId(0, 0));
        colorAccentDisabled = ContextCompat.getColor(this, attributes.getResourceId(1, 0));
        periodDrawableResourceId = attributes.getResourceId(2, 0);
        periodForecastDrawableResourceId = attributes.getResourceId(3, 0);
        lineDividerResourceId = attributes.getResourceId(4, 0);
        todoBackgroundResourceId = attributes.getResourceId(5, 0);
        buttonMarginTop = attributes.getDimensionPixelSize(6, 0);
        attributes.recycle();
    }

    /**
     * themeId picks both the background resource and its type. Type 1 is decoded as a bitmap
     * sampled to the display's pixel size, type 0 is set as a background resource, and any other
     * type or a resource id of 0 leaves the image view unchanged.
     */
    private void initBackground() {
        TypedArray arrayThemes = getResources().obtainTypedArray(R.array.theme_resources_array);
        backgroundResourceId = arrayThemes.getResourceId(themeId, 0);
        arrayThemes.recycle();
        backgroundResourceType = getResources().getIntArray(R.array.type_resources_array)[themeId];
        if (backgroundResourceId > 0) {
            ImageView imageViewBackground = findViewById(R.id.image_background);
            if (backgroundResourceType == 1) {
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                Bitmap bitmapBackground = TrackerLab
                        .decodeSampledBitmapFromResource(getResources(), backgroundResourceId, size.x, size.y);
                imageViewBackground.setImageBitmap(bitmapBackground);
            } else {
                if (backgroundResourceType == 0) {
                    imageViewBackground.setBackgroundResource(backgroundResourceId);
                }
            }
        }
    }

    /**
     * Today at 00:00:00.000 in the default time zone. Comparing its millis with startDate detects
     * that the date has changed since the activity was created.
     */
    private Calendar getStartDate() {
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        return startDate;
    }

    /**
     * currentDate is a clone, so moving the selection never changes startDate, which all positions
     * are measured from.
     */
    private void initCalendar() {
        startDate = getStartDate();
        currentDate = (Calendar) startDate.clone();
        new LocalDate(startDate.getTime());
    }

    private void initSlidingPanel() {
        slidingPanel = findViewById(R.id.sliding_layout);
    }

    /**
     * Runs again in onResume and onLoadFinished, so period length, days in period and days before
     * always come from the latest preferences before data is processed.
     */
    private void initCyclePreferences() {
        periodLength = MainPreferences.getInstance(this).getPeriodLength();
        initPeriodLength = MainPreferences.getInstance(this).getDaysInPeriod();
        daysBefore = MainPreferences.getInstance(this).getPillsBeforeDays();
    }

    /**
     * Rotating the pager 180 degrees around Y mirrors it for right-to-left layouts. The pager
     * opens at item 50000, the same item returnToStartDay jumps back to when it resets currentDate
     * to startDate.
     */
    private void initViewPagerDay() {
        mDayAdapter = new DayPagerAdapter(getSupportFragmentManager(), startDate.getTime(),
                historyMap, menstruationSet, ovulationTrueSet, ovulationFalseSet, pillsList,
                periodLength, initPeriodLength, daysBefore,
                lineDividerResourceId, todoBackgroundResourceId, buttonMarginTop,
                appCategory, isPillsCalendarEnabled, isOvulationControlEnabled);
        mDayAdapter.setOnButtonShowListener(this);
        mDayAdapter.setOnPeriodCheckListener(this);
        mDayAdapter.setOnItemChangeListener(this);
        mDayAdapter.setOnItemFutureListener(this);
        mDayViewPager = findViewById(R.id.pager_day);
        if (TrackerLab.isRTL()) {
            mDayViewPager.setRotationY(180);
        }
        mDayViewPager.setAdapter(mDayAdapter);
        mDayViewPager.setCurrentItem(50000, false);
    }

    /**
     * The week adapter gets both startDate and currentDate. periodLength is read straight from
     * preferences into a local variable here, not from the field.
     */
    private void initViewPagerWeek() {
        int periodLength = MainPreferences.getInstance(this).getPeriodLength();
        mWeekAdapter = new CalendarPagerAdapter(getSupportFragmentManager(),
                TrackerLab.MODE_WEEK, startDate.getTime(), currentDate.getTime(), historyMap,
                menstruationSet, ovulationTrueSet, ovulationFalseSet, pillsList,
                periodLength, initPeriodLength,
                periodDrawableResourceId, periodForecastDrawableResourceId,
                isPillsCalendarEnabled, isOvulationControlEnabled, isCalendarView);
        mWeekAdapter.setOnItemClickListener(this);
        mWeekViewPager = findViewById(R.id.pager_week);
        if (TrackerLab.isRTL()) {
            mWeekViewPager.setRotationY(180);
        }
        mWeekViewPager.setAdapter(mWeekAdapter);
        mWeekViewPager.setCurrentItem(50000, false);

        layoutWeek = findViewById(R.id.layout_week);
    }

    /**
     * Same setup as the week pager but in month mode. It starts invisible; the sliding panel
     * listener shows it on EXPANDED and hides it again on COLLAPSED.
     */
    private void initViewPagerMonth() {
        int periodLength = MainPreferences.getInstance(this).getPeriodLength();
        mMonthAdapter = new CalendarPagerAdapter(getSupportFragmentManager(),
                TrackerLab.MODE_MONTH, startDate.getTime(), currentDate.getTime(), historyMap,
                menstruationSet, ovulationTrueSet, ovulationFalseSet, pillsList,
                periodLength, initPeriodLength, periodDrawableResourceId,
                periodForecastDrawableResourceId,
                isPillsCalendarEnabled, isOvulationControlEnabled, isCalendarView);
        mMonthAdapter.setOnItemClickListener(this);
        mMonthViewPager = findViewById(R.id.pager_month);
        if (TrackerLab.isRTL()) {
            mMonthViewPager.setRotationY(180);
        }
        mMonthViewPager.setAdapter(mMonthAdapter);
        mMonthViewPager.setCurrentItem(50000, false);
        mMonthViewPager.setVisibility(View.INVISIBLE);
    }

    private void initViewPagerDayListener() {
        mDayViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe recomputes currentDate from the day page and moves the week pager with
                // animation. A change caused by a calendar tap keeps the date already set, and the
                // flag is cleared for the next selection. Every selection also counts toward the
                // interstitial.
                if (!isOnCalendarSelect) {
                    currentDate = TrackerLab.getDataFromDayPosition(startDate, TrackerLab
                            .getRealPosition(position));
                    syncWeekPager(true);
                }
                isOnCalendarSelect = false;
                requestAds();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViewPagerWeekListener() {
        mWeekViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the week pager does not change currentDate; it only refreshes the
                // selected-day highlight on the new page and its neighbours.
                updateWeekCalendarCurrentDate(position);
                requestAds();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViewPagerMonthListener() {
        mMonthViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Month page changes only count toward the interstitial pacing.
                requestAds();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initSlidingPanelListener() {
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // The anchored state is not used, so the panel is sent straight back to collapsed.
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    mMonthViewPager.setPagingEnabled(false);
                    mWeekViewPager.setPagingEnabled(false);
                    mDayViewPager.setPagingEnabled(false);
                    mMonthViewPager.setEnabled(false);
                    mWeekViewPager.setEnabled(false);
                    mDayViewPager.setEnabled(false);
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // Only the first EXPANDED after a collapse syncs the month pager, swaps the
                    // week strip for the month grid and scrolls the current day page and both
                    // neighbours back to the top.
                    if (!isSlideDown) {
                        syncMonthPager();
                        mMonthViewPager.setVisibility(View.VISIBLE);
                        layoutWeek.setVisibility(View.GONE);
                        for (int i = -1; i < 2; i++) {
                            updateDayScrollUp(mDayViewPager.getCurrentItem() + i);
                        }
                    }
                    mMonthViewPager.setEnabled(true);
                    mMonthViewPager.setPagingEnabled(true);
                    isSlideDown = true;
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // Collapsing restores the week strip, hides the month grid and re-enables the
                    // week and day pagers. The month pager stays disabled until the next
                    // expansion.
                    layoutWeek.setVisibility(View.VISIBLE);
                    mMonthViewPager.setVisibility(View.INVISIBLE);
                    mWeekViewPager.setEnabled(true);
                    mWeekViewPager.setPagingEnabled(true);
                    mDayViewPager.setEnabled(true);
                    mDayViewPager.setPagingEnabled(true);
                    isSlideDown = false;
                }
            }
        });
    }

    @Override
    public void onItemClick(int typeState, int i) {
        if (typeState == TrackerLab.MODE_WEEK) {
            currentDate = TrackerLab.getDataFromCalendarPosition(
                    startDate,
                    TrackerLab.getRealPosition(mWeekViewPager.getCurrentItem()),
                    i,
                    typeState);
        } else {
            currentDate = TrackerLab.getDataFromCalendarPosition(
                    startDate,
                    TrackerLab.getRealPosition(mMonthViewPager.getCurrentItem()),
                    i,
                    typeState);
        }
        syncWeekPager(false);
        int newPosition = TrackerLab.getIndexPosition(
                TrackerLab.getDayPositionFromDate(
                        startDate, currentDate));
        if (newPosition != mDayViewPager.getCurrentItem()) {
            // Set only when the day pager will change page, so that the listener skips
            // recomputing currentDate for this one selection and clears the flag.
            isOnCalendarSelect = true;
            mDayViewPager.setCurrentItem(newPosition, (typeState == TrackerLab.MODE_WEEK));
        }
        if (typeState == TrackerLab.MODE_MONTH) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onButtonShow() {
        boolean show = MainPreferences.getInstance(this).getDoneListShow();
        MainPreferences.getInstance(this).setDoneListShow(!show);
        for (int i = -1; i < 2; i++) {
            updateDayDoneTodoList(mDayViewPager.getCurrentItem() + i, show);
        }
    }

    @Override
    public void onItemFuture() {
        TrackerLab.showSnackBar(R.string.data_future, this);
    }

    @Override
    public void onItemChange(boolean calendar, Date date, int timeId, int scheduleId, boolean check) {
        int currentWeek, newWeek;
        if (calendar) {
            currentWeek = TrackerLab.getWeekDistance(startDate, currentDate,
                    TrackerLab.getRealPosition(mWeekViewPager.getCurrentItem()));
            for (int j = -1; j < 2; j++) {
                newWeek = TrackerLab.getWeekItemPositionFromData(
                        currentDate, currentWeek + j);
                if ((newWeek > -1) && (newWeek < TrackerLab.WEEK_DAYS_COUNT)) {
                    updateWeekCalendarTodoDay(mWeekViewPager.getCurrentItem() + j, newWeek, check);
                }
            }
            currentWeek = TrackerLab.getMonthDistance(startDate, currentDate,
                    TrackerLab.getRealPosition(mMonthViewPager.getCurrentItem()));
            for (int j = -1; j < 2; j++) {
                newWeek = TrackerLab.getMonthItemPositionFromData(
                        currentDate, currentWeek + j);
                if ((newWeek > -1) && (newWeek < TrackerLab.MONTH_DAYS_COUNT)) {
                    updateMonthCalendarTodoDay(mMonthViewPager.getCurrentItem() + j, newWeek, check);
                }
            }
        }
        if ((check)) {
            // insert pill taken into database
            ContentValues cv = new ContentValues();
            cv.put("date", TrackerLab.dateToStore(date));
            cv.put("schedule_id", scheduleId);
            cv.put("time_id", timeId);
            getContentResolver().insert(ContractClass.PillsTaken.CONTENT_URI, cv);
        } else {
            // delete pill taken from database
            final String selection = "date=? AND schedule_id=? AND time_id=?";
            final String[] selArr = new String[]{TrackerLab.dateToStore(date),
                    "" + scheduleId, "" + timeId};
            getContentResolver().delete(ContractClass.PillsTaken.CONTENT_URI, selection, selArr);
        }
    }

    /**
     * Marks or unmarks a period day from a day page. The sequence is: snapshot the current week's
     * seven day types, change menstruationSet, redraw the three week pages and the visible day
     * pages, write to the Periods table, and log an analytics event. The snapshot has to be taken
     * before the set changes, because it is what tells the current week which days changed.
     */
    @Override
    public void onPeriodCheck(Date date, boolean plus) {
        CurrentDayCycle currentPeriod;
        // Holds, for page offsets -1, 0 and 1 of the week pager, the day types to redraw on that
        // page.
        Map<Integer, Map<Integer, Integer>> calendarMap = new HashMap<>(3);
        Map<Integer, Integer> dayList = new HashMap<>();
        // Cell 0 of the current week page. The loop records all seven day types before
        // menstruationSet changes, and the diff below is made against this snapshot.
        Calendar calendar = TrackerLab.getDataFromCalendarPosition(startDate, TrackerLab
                .getRealPosition(mWeekViewPager.getCurrentItem()), 0, TrackerLab.MODE_WEEK);
        for (int j = 0; j < TrackerLab.WEEK_DAYS_COUNT; j++) {
            currentPeriod = TrackerLab.getCurrentDayPeriod2(calendar.getTime(), startDate.getTime(),
                    menstruationSet, ovulationTrueSet, ovulationFalseSet,
                    periodLength, initPeriodLength, isOvulationControlEnabled);
            dayList.put(j,
                    currentPeriod.getCalendarType());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Example with 5 days in period: if no marked day lies after date, nextDistance is 15,
        // which is not less than 15; if none lies before, previousDistance is 11, which is above
        // 10. Five days are then added. A marked day 8 days after date gives 8 < 15, so only date
        // itself is added.
        int newPeriod = MainPreferences.getInstance(this).getDaysInPeriod();
        if (plus) {
            Date nextDate;
            int nextDistance, previousDistance;
            nextDate = menstruationSet.higher(date);
            if (nextDate != null) {
                nextDistance = TrackerLab.getDaysBetweenTwoDates(date, nextDate);
            } else {
                nextDistance = newPeriod + 10;
            }
            nextDate = menstruationSet.lower(date);
            if (nextDate != null) {
                previousDistance = TrackerLab.getDaysBetweenTwoDates(nextDate, date);
            } else {
                previousDistance = 11;
            }
            // a period day close to other period days is added alone
            if ((nextDistance < newPeriod + 10)
                    || (previousDistance <= 10)) {
                newPeriod = 1;
            }
            // Adds newPeriod consecutive days starting at date. Days already in the set are
            // ignored, because it is a set.
            Calendar c = TrackerLab.dateToCalendar(date);
            for (int j = 0; j < newPeriod; j++) {

                menstruationSet.add(c.getTime());
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else {
            // Unchecking removes only the given day, even when it sits inside a longer run, and
            // newPeriod 1 keeps the later redraw limited to the current day page.
            newPeriod = 1;
            menstruationSet.remove(date);
        }
        isPeriodChecked = true;

        // update calendar days; the current week gets only the changed days
        Map<Integer, Integer> dayTypes;
        int currentCalendarType;
        for (int i = -1; i < 2; i++) {
            dayTypes = new HashMap<>();
            calendar = TrackerLab.getDataFromCalendarPosition(startDate, TrackerLab
                    .getRealPosition(mWeekViewPager.getCurrentItem() + i), 0, TrackerLab.MODE_WEEK);
            for (int k = 0; k < TrackerLab.WEEK_DAYS_COUNT; k++) {
                currentCalendarType = TrackerLab.getCurrentDayPeriod2(calendar.getTime(), startDate.getTime(),
                        menstruationSet, ovulationTrueSet, ovulationFalseSet,
                        periodLength, initPeriodLength, isOvulationControlEnabled).getCalendarType();
                // The neighbouring week pages get all seven types. The current page gets only the
                // cells whose type differs from the snapshot, which is why the snapshot had to
                // come first.
                if ((i != 0) || (dayList.get(k) != currentCalendarType)) {
                    dayTypes.put(k, currentCalendarType);
                }
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendarMap.put(i, dayTypes);
        }
        // The third argument tells the fragment whether its map holds only changed cells, which is
        // true for the current page only.
        for (int i = -1; i < 2; i++) {
            updateWeekCalendarPeriodDays(mWeekViewPager.getCurrentItem() + i,
                    calendarMap.get(i),
                    (i == 0));
        }
        // update day days
        if (newPeriod > 1) {
            updateDayPeriodDays(mDayViewPager.getCurrentItem() + 1);
        }
        updateDayCalendarPeriodInfo(date);

        if (plus) {
            // The values object is shared by every step. An insert puts the day's date into it,
            // and an update removes it again, as the note below explains.
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            ContentValues values = new ContentValues();
            values.put("is_period", 1);
            calendar = TrackerLab.dateToCalendar(date);
            for (int i = 0; i < newPeriod; i++) {
                menstruationSet.add(calendar.getTime());
                // insert period into database
                Event event = historyMap.get(calendar.getTime());
                // A cached event with test, sex or temperature data means a row already exists for
                // that day, so it gets is_period set by an update; otherwise a new row is inserted
                // with the date.
                boolean update = ((event != null) &&
                        ((event.getOvulationTest() != 0)
                                || (event.getPregnancyTest() != 0)
                                || (event.getSex() != 0)
                                || (event.getTemperature() != 0.0F)));
                if (update) {
                    // An earlier insert step left its "date" in values; the row keeps its own date.
                    values.remove("date");
                    operations.add(ContentProviderOperation.newUpdate(ContractClass.Periods.CONTENT_URI)
                            .withSelection("date == ?",
                                    new String[]{TrackerLab.dateToStore(calendar.getTime())})
                            .withValues(values)
                            .build());
                } else {
                    values.put("date",
                            TrackerLab.dateToStore(calendar.getTime()));
                    operations.add(ContentProviderOperation.newInsert(ContractClass.Periods.CONTENT_URI)
                            .withValues(values)
                            .build());
                }
                calendar.add(Calendar.DATE, 1);
            }
            try {
                // The whole list is sent in one applyBatch call. On RemoteException or
                // OperationApplicationException the method returns, so no analytics event is
                // logged.
                getContentResolver().applyBatch(ContractClass.AUTHORITY,
                        operations);
            } catch (RemoteException | OperationApplicationException e) {
                return;
            }
        } else {
            menstruationSet.remove(date);
            // delete period from database
            final String selection = "date == ?";
            final String[] selArr = new String[]{TrackerLab.dateToStore(date)};
            Event event = historyMap.get(date);
            // The row is updated, with is_period set to null, when no event is cached or the
            // cached event holds test, sex or temperature data. Only an event with none of these
            // has its row deleted.
            boolean update = ((event == null) ||
                    ((event.getOvulationTest() != 0)
                            || (event.getPregnancyTest() != 0)
                            || (event.getSex() != 0)
                            || (event.getTemperature() != 0.0F)));
            if (update) {
                ContentValues values = new ContentValues();
                values.putNull("is_period");
                getContentResolver().update(ContractClass.Periods.CONTENT_URI,
                        values, selection, selArr);
            } else {
                getContentResolver().delete(ContractClass.Periods.CONTENT_URI, selection, selArr);
            }
        }
        // Logged after both the add and the remove paths, unless the batch above failed.
        Bundle bundle = new Bundle();
        bundle.putString("type", "simple");
        mFirebaseAnalytics.logEvent("period_update", bundle);
    }

    /**
     * The adapter is told the new date first. If the week page does not change, only its highlight
     * is redrawn; otherwise the pager moves, either at once or, when smooth, with an animated move
     * posted 600 ms later.
     */
    private void syncWeekPager(boolean smooth) {
        mWeekAdapter.updateCurrentDate(currentDate.getTime());
        int currentWeek = mWeekViewPager.getCurrentItem();
        int newWeek = TrackerLab.getIndexPosition(
                TrackerLab.getWeekPositionFromData(
                        startDate, currentDate));
        if (newWeek == currentWeek) {
            updateWeekCalendarCurrentDate(currentWeek);
        } else {
            if (smooth) {
                final int newWeekPosition = newWeek;
                mWeekViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWeekViewPager.setCurrentItem(newWeekPosition, true);
                    }
                }, 600);
            } else {
                mWeekViewPager.setCurrentItem(newWeek, false);
            }
        }
    }

    /**
     * Runs when the panel expands. It jumps to currentDate's month without animation, rebuilds the
     * month backgrounds only if a period check happened since the last sync, then redraws the
     * selected-day highlight.
     */
    private void syncMonthPager() {
        mMonthAdapter.updateCurrentDate(currentDate.getTime());
        int currentPosition = mMonthViewPager.getCurrentItem();
        int newPosition = TrackerLab.getIndexPosition(
                TrackerLab.getMonthPositionFromData(
                        startDate, currentDate));
        if (newPosition != currentPosition) {
            mMonthViewPager.setCurrentItem(newPosition, false);
        }
        if (isPeriodChecked) {
            updateMonthCalendarBackgroundDate();
            isPeriodChecked = false;
        }
        updateMonthCalendarCurrentDate(newPosition);
    }

    /**
     * A changed day restarts the activity, as in onResume. Otherwise the selection returns to
     * startDate's pages. view 1 is passed when the panel was not collapsed, and the panel then
     * collapses 500 ms later.
     */
    private void returnToStartDay(int view) {
        if (getStartDate().getTimeInMillis() != startDate.getTimeInMillis()) {
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainIntent);
        } else {
            if ((mWeekViewPager != null) && (mDayViewPager != null)) {
                currentDate = startDate;
                syncWeekPager(false);
                // Setting the flag before moving keeps the day pager listener from recomputing
                // currentDate; when the pager is already at 50000 no page change occurs, so the
                // flag is left alone.
                if (50000 != mDayViewPager.getCurrentItem()) {
                    isOnCalendarSelect = true;
                    mDayViewPager.setCurrentItem(50000, true);
                }
                if (view == 1) {
                    slidingPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Each of these helpers gets the page's fragment from the adapter's instantiateItem for that
     * position and does nothing when it returns null.
     */
    private void updateDayDoneTodoList(int dayPosition, boolean show) {
        DayFragment fragment = (DayFragment) mDayAdapter
                .instantiateItem(mDayViewPager, dayPosition);
        if (fragment != null) {
            if (show) {
                fragment.doneListShow();
            } else {
                fragment.doneListHide();
            }
        }
    }

    private void updateDayPeriodDays(int dayPosition) {
        DayFragment fragment = (DayFragment) mDayAdapter
                .instantiateItem(mDayViewPager, dayPosition);
        if (fragment != null) {
            fragment.updatePeriodDays();
        }
    }

    private void updateDayScrollUp(int dayPosition) {
        DayFragment fragment = (DayFragment) mDayAdapter
                .instantiateItem(mDayViewPager, dayPosition);
        if (fragment != null) {
            fragment.scrollUp();
        }
    }

    /**
     * The map is cell index to day type. current tells the fragment whether the map covers only
     * changed cells; the month variant below always passes false.
     */
    private void updateWeekCalendarPeriodDays(int position, Map<Integer, Integer> map, boolean current) {
        CalendarFragment fragment = (CalendarFragment) mWeekAdapter
                .instantiateItem(mWeekViewPager, position);
        if (fragment != null) {
            fragment.updatePeriodDays(map, current);
        }
    }

    private void updateMonthCalendarPeriodDays(int position, Map<Integer, Integer> map) {
        CalendarFragment fragment = (CalendarFragment) mMonthAdapter
                .instantiateItem(mMonthViewPager, position);
        if (fragment != null) {
            fragment.updatePeriodDays(map, false);
        }
    }

    /**
     * Assumes date is the day on the current day page. Offsets -1, 0 and 1 shift date by 24 hours
     * each, and each shifted day's cycle state goes to the matching neighbouring page.
     */
    private void updateDayCalendarPeriodInfo(Date date) {
        Calendar calendar;
        for (int i = -1; i < 2; i++) {
            calendar = TrackerLab.dateToCalendar(date);
            calendar.add(Calendar.HOUR_OF_DAY, 24 * i);
            DayFragment fragment = (DayFragment) mDayAdapter
                    .instantiateItem(mDayViewPager, mDayViewPager.getCurrentItem() + i);
            if (fragment != null) {
                fragment.updatePeriodInfo3(TrackerLab.getCurrentDayPeriod2(calendar.getTime(), startDate.getTime(),
                        menstruationSet, ovulationTrueSet, ovulationFalseSet,
                        periodLength, initPeriodLength, isOvulationControlEnabled), true);
            }
        }
    }

    /**
     * Only the page at newWeek, the page holding currentDate, gets the day's cell index. Its
     * neighbours get -1, which clears any old highlight.
     */
    private void updateWeekCalendarCurrentDate(int currentPosition) {
        CalendarFragment fragment;
        int newWeek = TrackerLab.getIndexPosition(
                TrackerLab.getWeekPositionFromData(
                        startDate, currentDate));
        for (int i = -1; i < 2; i++) {
            fragment = (CalendarFragment) mWeekAdapter
                    .instantiateItem(mWeekViewPager, currentPosition + i);
            if (fragment != null) {
                fragment.updateCurrentDate((currentPosition + i == newWeek)
                        ? TrackerLab.getWeekItemPositionFromData(currentDate) : -1);
            }
        }
    }

    /**
     * Pages whose distance from currentDate's month page is 0 or 1 ask the helper for the cell at
     * that offset; pages further away get -1.
     */
    private void updateMonthCalendarCurrentDate(int currentPosition) {
        CalendarFragment fragment;
        int newMonth = TrackerLab.getIndexPosition(
                TrackerLab.getMonthPositionFromData(
                        startDate, currentDate));
        for (int i = -1; i < 2; i++) {
            fragment = (CalendarFragment) mMonthAdapter
                    .instantiateItem(mMonthViewPager, currentPosition + i);
            if (fragment != null) {
                fragment.updateCurrentDate((Math.abs(currentPosition + i - newMonth) < 2)
                        ? TrackerLab.getMonthItemPositionFromData(
                        currentDate, (currentPosition + i - newMonth)) : -1);
            }
        }
    }

    /**
     * Recomputes every cell's day type for the current month page and both neighbours, then pushes
     * each full map to its fragment.
     */
    private void updateMonthCalendarBackgroundDate() {
        CurrentDayCycle currentPeriod;
        Calendar calendar;
        int currentCalendarType;
        Map<Integer, Map<Integer, Integer>> calendarMap = new HashMap<>(3);
        Map<Integer, Integer> dayList;
        for (int i = -1; i < 2; i++) {
            dayList = new HashMap<>();
            calendar = TrackerLab.getDataFromCalendarPosition(startDate, TrackerLab
                    .getRealPosition(mMonthViewPager.getCurrentItem() + i), 0, TrackerLab.MODE_MONTH);
            for (int j = 0; j < TrackerLab.MONTH_DAYS_COUNT; j++) {
                currentPeriod = TrackerLab.getCurrentDayPeriod2(calendar.getTime(), startDate.getTime(),
                        menstruationSet, ovulationTrueSet, ovulationFalseSet,
                        periodLength, initPeriodLength, isOvulationControlEnabled);
                currentCalendarType = currentPeriod.getCalendarType();
                dayList.put(j, currentCalendarType);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendarMap.put(i, dayList);
        }
        for (int i = -1; i < 2; i++) {
            updateMonthCalendarPeriodDays(mMonthViewPager.getCurrentItem() + i,
                    calendarMap.get(i));
        }
    }

    /**
     * The last argument is true for week fragments and false for month fragments; otherwise the
     * two helpers are the same.
     */
    private void updateWeekCalendarTodoDay(int position, int todoDay, boolean check) {
        CalendarFragment fragment = (CalendarFragment) mWeekAdapter
                .instantiateItem(mWeekViewPager, position);
        if (fragment != null) {
            fragment.updateTodoDay(todoDay, check, true);
        }
    }

    private void updateMonthCalendarTodoDay(int position, int todoDay, boolean check) {
        CalendarFragment fragment = (CalendarFragment) mMonthAdapter
                .instantiateItem(mMonthViewPager, position);
        if (fragment != null) {
            fragment.updateTodoDay(todoDay, check, false);
        }
    }

    /**
     * The action bar's own title is blanked so only the custom toolbarTitle view shows text.
     * Categories 0 to 2 use one app name and 3 and 4 the other; any other value leaves the view's
     * default text.
     */
    private void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_menu_white_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbarTitle.setTypeface(fontTitle);
        if ((appCategory == 0) || (appCategory == 1) || (appCategory == 2)) {
            toolbarTitle.setText(R.string.app_vesta_name);
        } else {
            if ((appCategory == 3) || (appCategory == 4)) {
                toolbarTitle.setText(R.string.app_pills_name);
            }
        }
    }

    /**
     * Sets each drawer row as hidden, enabled or disabled by category. Category 2, for example,
     * shows cycles and notes disabled, pills enabled, and both the no-ads and pro rows. For
     * categories 0 and 3 the pro row appears only when mSubscribed is set.
     */
    private void initNavigationView() {
        drawerLayout = findViewById(R.id.drawerLayout);

        if ((appCategory == 4) || (appCategory == 3)) {
            LinearLayout layoutCycleLayout = findViewById(R.id.layout_item_cycles);
            layoutCycleLayout.setVisibility(View.GONE);
        } else {
            if ((appCategory == 1) || (appCategory == 0)) {
                initDrawerItem(R.id.drawer_item_cycles, R.drawable.ic_water_white_nav_24dp, true);
            } else {
                initDrawerItem(R.id.drawer_item_cycles, R.drawable.ic_water_white_nav_24dp, false);
            }
        }

        if ((appCategory == 0) || (appCategory == 2) || (appCategory == 4) || (appCategory == 3)) {
            initDrawerItem(R.id.drawer_item_pills, R.drawable.ic_pill_white_nav_24dp, true);
        } else {
            if (appCategory == 1) {
                initDrawerItem(R.id.drawer_item_pills, R.drawable.ic_pill_white_nav_24dp, false);
            }
        }

        if ((appCategory == 0) || (appCategory == 3)) {
            initDrawerItem(R.id.drawer_item_notes, R.drawable.lead_pencil_nav, true);
        } else {
            initDrawerItem(R.id.drawer_item_notes, R.drawable.lead_pencil_nav, false);
        }

        initDrawerItem(R.id.drawer_item_settings, R.drawable.ic_settings_white_24dp, true);
        initDrawerItem(R.id.drawer_item_email, R.drawable.ic_email_white_24dp, true);
        initDrawerItem(R.id.drawer_item_report, R.drawable.ic_report_problem_white_24dp, true);
        initDrawerItem(R.id.drawer_item_share, R.drawable.ic_share_white_24dp, true);
        initDrawerItem(R.id.drawer_item_rate, R.drawable.ic_favorite_white_24dp, true);
        if ((appCategory == 0) || (appCategory == 3)) {
            LinearLayout layoutItemPremium = findViewById(R.id.layout_item_noads);
            layoutItemPremium.setVisibility(View.GONE);
        } else {
            initDrawerItem(R.id.drawer_item_noads, R.drawable.ic_clear_white_24dp, true);
        }
        if (((appCategory == 0) || (appCategory == 3)) && !mSubscribed) {
            LinearLayout layoutItemPremium = findViewById(R.id.layout_item_premium);
            layoutItemPremium.setVisibility(View.GONE);
        } else {
            initDrawerItem(R.id.drawer_item_pro, R.drawable.ic_whatshot_white_24dp, true);
        }
    }

    /**
     * Enabled rows get the normal icon and text colours, disabled rows the disabled ones. The icon
     * goes on the right in right-to-left layouts. Each click first closes the drawer; a disabled
     * cycles, pills or notes row opens PremiumActivity with a source tag instead of its list.
     */
    private void initDrawerItem(final int item, int id, final boolean enabled) {
        Drawable drawable = AppCompatResources.getDrawable(this, id);
        final TextView textView = findViewById(item);
        textView.setTypeface(fontTitle);
        if (enabled) {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_nav_icon), PorterDuff.Mode.SRC_IN);
            if (TrackerLab.isRTL()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            textView.setTextColor(ContextCompat.getColor(this, R.color.color_nav_text));
        } else {
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_nav_disabled_icon), PorterDuff.Mode.SRC_IN);
            if (TrackerLab.isRTL()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            textView.setTextColor(ContextCompat.getColor(this, R.color.color_nav_disabled_text));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                switch (item) {
                    case R.id.drawer_item_cycles:
                        if (enabled) {
                            startCyclesActivity();
                        } else {
                            startPremiumActivity("period_menu");
                        }
                        break;
                    case R.id.drawer_item_pills:
                        if (enabled) {
                            startScheduleListActivity();
                        } else {
                            startPremiumActivity("schedules_menu");
                        }
                        break;
                    case R.id.drawer_item_notes:
                        if (enabled) {
                            startNotesListActivity();
                        } else {
                            startPremiumActivity("notes_menu");
                        }
                        break;
                    case R.id.drawer_item_settings:
                        startSettingsActivity();
                        break;
                    case R.id.drawer_item_email:
                        startActivity(new Intent(getApplicationContext(), MessagesActivity.class));
                        break;
                    case R.id.drawer_item_share:
                        // Sharing and rating need a network connection; without one only a snack
                        // bar is shown.
                        if (TrackerLab.isInternetConnection(MainActivity.this)) {
                            shareContent();
                        } else {
                            TrackerLab.showSnackBar(R.string.no_internet_connection, MainActivity.this);
                        }
                        break;
                    case R.id.drawer_item_rate:
                        if (TrackerLab.isInternetConnection(MainActivity.this)) {
                            rateApp();
                        } else {
                            TrackerLab.showSnackBar(R.string.no_internet_connection, MainActivity.this);
                        }
                        break;
                    case R.id.drawer_item_report:
                        startActivity(new Intent(getApplicationContext(), SendActivity.class));
                        break;
                    case R.id.drawer_item_noads:
                        startPremiumActivity("ads_menu");
                        break;
                    case R.id.drawer_item_pro:
                        startPremiumActivity("unlimited_menu");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shared by the three fab buttons. It closes the menu first, then applies the same category
     * rules as the drawer: an unavailable action opens PremiumActivity with a source tag naming
     * the button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fab.close(true);
            switch (v.getId()) {
                case R.id.fab_period:
                    if ((appCategory == 0) || (appCategory == 1)) {
                        startPeriodUpdateActivity();
                    } else {
                        startPremiumActivity("period_main");
                    }
                    break;
                case R.id.fab_pills:
                    if ((appCategory == 0) || (appCategory == 2) || (appCategory == 4) || (appCategory == 3)) {
                        startScheduleListActivity();
                    } else {
                        startPremiumActivity("schedules_main");
                    }
                    break;
                case R.id.fab_notes:
                    if ((appCategory == 0) || (appCategory == 3)) {
                        startNotesUpdateActivity();
                    } else {
                        startPremiumActivity("notes_main");
                    }
                    break;
            }
        }
    };

    /**
     * The menu is hidden from the start; showData shows it once data is on screen, and waitData
     * hides it again during reloads.
     */
    private void initFab() {
        fab = findViewById(R.id.fab_menu);
        fabPeriod = findViewById(R.id.fab_period);
        fabPeriod.setOnClickListener(clickListener);
        fabPills = findViewById(R.id.fab_pills);
        fabPills.setOnClickListener(clickListener);
        fabNotes = findViewById(R.id.fab_notes);
        fabNotes.setOnClickListener(clickListener);
        fab.setClosedOnTouchOutside(true);
        fab.hideMenu(false);
    }

    /**
     * Categories 3 and 4 hide the period button. The other buttons are tinted with the accent
     * colour when the category allows the action, and with the disabled accent colour when a tap
     * would open PremiumActivity instead.
     */
    private void updateFab() {
        if ((appCategory == 4) || (appCategory == 3)) {
            fabPeriod.setVisibility(View.GONE);
        } else {
            fabPeriod.setVisibility(View.VISIBLE);
            Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_water_white_24dp);
            if ((appCategory == 1) || (appCategory == 0)) {
                drawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
            } else {
                drawable.setColorFilter(colorAccentDisabled, PorterDuff.Mode.SRC_IN);
            }
            fabPeriod.setImageDrawable(drawable);
        }

        Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_pill_white_24dp);
        if ((appCategory == 0) || (appCategory == 2) || (appCategory == 4) || (appCategory == 3)) {
            drawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        } else {
            drawable.setColorFilter(colorAccentDisabled, PorterDuff.Mode.SRC_IN);
        }
        fabPills.setImageDrawable(drawable);

        drawable = AppCompatResources.getDrawable(this, R.drawable.lead_pencil);
        if ((appCategory == 0) || (appCategory == 3)) {
            drawable.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN);
        } else {
            drawable.setColorFilter(colorAccentDisabled, PorterDuff.Mode.SRC_IN);
        }
        fabNotes.setImageDrawable(drawable);
    }

    private void initDataContainer() {
        dataContainer = findViewById(R.id.data_container);
        waitContainer = findViewById(R.id.wait_container);
    }

    /**
     * Sends the selected day as epoch millis, whether it is marked as a period day, and the cached
     * event's test, sex and temperature values. With no event for that day, zeros are sent.
     */
    private void startPeriodUpdateActivity() {
        Date date = currentDate.getTime();
        int ovulationTest, pregnancyTest, sex;
        float temperature;
        boolean isPeriod = menstruationSet.contains(date);
        Event event = historyMap.get(currentDate.getTime());
        if (event != null) {
            ovulationTest = event.getOvulationTest();
            pregnancyTest = event.getPregnancyTest();
            sex = event.getSex();
            temperature = event.getTemperature();
        } else {
            ovulationTest = 0;
            pregnancyTest = 0;
            sex = 0;
            temperature = 0.0F;
        }
        Intent periodIntent = new Intent(getApplicationContext(), PeriodUpdateActivity.class);
        periodIntent.putExtra("date", date.getTime());
        periodIntent.putExtra("period_day", isPeriod);
        periodIntent.putExtra("ovulation_test", ovulationTest);
        periodIntent.putExtra("pregnancy_test", pregnancyTest);
        periodIntent.putExtra("sex", sex);
        periodIntent.putExtra("temperature", temperature);
        startActivity(periodIntent);
    }

    /**
     * An empty comment is sent when no event is cached for the selected day.
     */
    private void startNotesUpdateActivity() {
        String comment;
        Date date = currentDate.getTime();
        Event event = historyMap.get(currentDate.getTime());
        if (event != null) {
            comment = event.getNotes();
        } else {
            comment = "";
        }
        Intent notesIntent = new Intent(getApplicationContext(), NotesUpdateActivity.class);
        notesIntent.putExtra("date", date.getTime());
        notesIntent.putExtra("comment", comment);
        startActivity(notesIntent);
    }

    private void startNotesListActivity() {
        Intent intent = new Intent(getApplicationContext(), NotesListActivity.class);
        startActivity(intent);
    }

    private void startCyclesActivity() {
        Intent intent = new Intent(getApplicationContext(), CycleListActivity.class);
        startActivity(intent);
    }

    private void startScheduleListActivity() {
        Intent intent = new Intent(getApplicationContext(), ScheduleListActivity.class);
        intent.putExtra("app_category", appCategory);
        startActivity(intent);
    }

    private void startSettingsActivity() {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        // The extra category 100 is passed together with the app category; SettingsActivity reads
        // both.
        intent.putExtra("category", 100);
        intent.putExtra("app_category", appCategory);
        startActivity(intent);
    }

    private void startPremiumActivity(String from) {
        Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
        intent.putExtra("source", from);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The email action is inflated only when mNewMessage is set, and its icon is tinted like
        // the restore icon.
        if (mNewMessage) {
            getMenuInflater().inflate(R.menu.menu_email_new, menu);
            Drawable drawable = menu.findItem(R.id.action_menu_email).getIcon();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        }
        getMenuInflater().inflate(R.menu.menu_restore, menu);
        Drawable drawable = menu.findItem(R.id.action_restore).getIcon();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Every action is ignored until isStartApp is set by showData, so nothing acts on
                // pagers that do not exist yet. Restore passes 2 when the panel is collapsed and 1
                // otherwise.
                if (isStartApp) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            case R.id.action_menu_email:
                if (isStartApp) {
                    Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
                    startActivity(intent);
                }
                return true;
            case R.id.action_restore:
                if (isStartApp) {
                    int view;
                    view = slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED ? 2 : 1;
                    returnToStartDay(view);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        boolean exit = false;
        // A non-empty tutorial list means back dismisses the tutorial: every view is removed, the
        // library's shown-state is reset, the list is cleared, the dialog timer restarts and
        // importantInformation is scheduled.
        if ((mHelpViews != null) && (mHelpViews.size() > 0)) {
            if (TrackerLab.canLoopList(mHelpViews)) {
                for (int i = 0; i < mHelpViews.size(); i++) {
                    MaterialShowcaseView materialShowcaseView = mHelpViews.get(i);
                    if (materialShowcaseView != null) {
                        materialShowcaseView.removeFromWindow();
                    }
                }
            }
            new MaterialShowcaseView(this);
            MaterialShowcaseView.resetAll(this);
            mHelpViews.clear();
            timeStarted = System.currentTimeMillis();
            importantInformation();
        } else {
            // With the tutorial gone, back closes, in this order, the open drawer, the expanded
            // panel or the open fab menu. Only when none is open does it offer the rate or social
            // dialog, and otherwise it uses the double-press exit.
            if ((drawerLayout != null) && (slidingPanel != null) && (fab != null)) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        if (fab.isOpened()) {
                            fab.close(true);
                        } else {
                            // Check if user triggered a rate dialog
                            if ((MainPreferences.getInstance(this).isRateDialog())
                                    && (TrackerLab.isInternetConnection(this))
                                    && ((timeStarted + 5000L) <= System.currentTimeMillis())
                                    && (!isShownDialog)
                                    ) {
                                isShownDialog = true;
                                TrackerLab.showDialog(this, DialogScreen.IDD_RATE);
                            } else {
                                // Check if user triggered a facebook action
                                if ((MainPreferences.getInstance(this).isFacebookDialog())
                                        && (TrackerLab.isInternetConnection(this))
                                        && ((timeStarted + 5000L) <= System.currentTimeMillis())
                                        && (!isShownDialog)
                                        ) {
                                    isShownDialog = true;
                                    TrackerLab.showDialog(this, DialogScreen.IDD_FACEBOOK);
                                } else {
                                    // Example: a first press at t=0 shows the rate dialog or a
                                    // snack bar and stores 0. A second press at t=1500 gives 2000
                                    // > 1500, so exit is set. The time is stored on every press
                                    // that reaches this branch.
                                    if (backPressed + 2000 > System.currentTimeMillis()) {
                                        exit = true;
                                    } else {
                                        if (MainPreferences.getInstance(this).isRateDialog()) {
                                            showRate();
                                        } else {
                                            TrackerLab.showSnackBar(R.string.press_back,
                                                    this);
                                        }
                                    }
                                    backPressed = System.currentTimeMillis();
                                }
                            }
                        }
                    }
                }
            }
        }
        if (exit) {
            // Exiting launches the home screen instead of finishing, so this activity stays in its
            // task.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order, so every row and column of the Data URI is
        // loaded. getData tells the two row kinds apart by the type column.
        return new CursorLoader(this, ContractClass.Data.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Preferences are reread before the cursor is parsed so the rebuilt data uses the current
        // cycle values.
        initCyclePreferences();
        getData(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void getData(Cursor cursor) {
        // All five collections are replaced on every load, so nothing from the previous cursor
        // remains. processData hands the new references to the adapters.
        historyMap = new HashMap<>();
        pillsList = new ArrayList<>();
        menstruationSet = new TreeSet<>();
        ovulationTrueSet = new TreeSet<>();
        ovulationFalseSet = new TreeSet<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Date date;
                int typeColIndex = cursor.getColumnIndex("type");
                int dateColIndex = cursor.getColumnIndex("date");
                int periodColIndex = cursor.getColumnIndex("is_period");
                int ovulationColIndex = cursor.getColumnIndex("ovulation_test");
                int pregnancyColIndex = cursor.getColumnIndex("pregnancy_test");
                int sexColIndex = cursor.getColumnIndex("sex");
                int commentColIndex = cursor.getColumnIndex("dairy_comment");
                int temperatureColIndex = cursor.getColumnIndex("temperature");
                int pillsColIndex = cursor.getColumnIndex("pills_ids");
                int missedColIndex = cursor.getColumnIndex("missed_ids");
                int deletedColIndex = cursor.getColumnIndex("deleted_ids");
                int idColIndex = cursor.getColumnIndex("_id");
                int timeIdsColIndex = cursor.getColumnIndex("schedule_time_ids");
                int timesColIndex = cursor.getColumnIndex("schedule_time_list");
                int titleColIndex = cursor.getColumnIndex("title");
                int numberDaysColIndex = cursor.getColumnIndex("number_days");
                int numberBreaksColIndex = cursor.getColumnIndex("number_breaks");
                int numberCyclesColIndex = cursor.getColumnIndex("number_cycles");
                int countDaysColIndex = cursor.getColumnIndex("count_days");
                int scheduleCommentColIndex = cursor.getColumnIndex("schedule_comment");
                int id;
                int period, ovulationTest, pregnancyTest, sex;
                String comment, title, scheduleComment;
                int numberDays, numberBreaks, numberCycles;
                float temperature;
                boolean isPeriod, countDays;
                ArrayList<Integer> pillsList, missedList, deletedList;
                Map<Integer, String> timesList;
                while (!cursor.isAfterLast()) {
                    int type = cursor.getInt(typeColIndex);
                    // Schedule rows become Schedule objects in the pillsList field; history rows
                    // become Events keyed by date. Rows of any other type are skipped.
                    if (type == ContractClass.PillsSchedule.TABLE_TYPE) {
                        id = cursor.getInt(idColIndex);
                        date = TrackerLab.storeToDate(cursor.getString(dateColIndex));
                        title = cursor.getString(titleColIndex);
                        numberDays = cursor.getInt(numberDaysColIndex);
                        numberBreaks = cursor.getInt(numberBreaksColIndex);
                        numberCycles = cursor.getInt(numberCyclesColIndex);
                        countDays = (cursor.getInt(countDaysColIndex) == 1);
                        scheduleComment = cursor.getString(scheduleCommentColIndex);
                        timesList = new HashMap<>();
                        String timeIds = cursor.getString(timeIdsColIndex);
                        String times = cursor.getString(timesColIndex);
                        // The id and time lists are parallel, comma-separated strings. For
                        // example, "3, 7" with "x,y" gives {3:"x", 7:"y"}. Ids are trimmed before
                        // parsing, but times are stored as they are. If either column is null the
                        // map stays empty.
                        if ((timeIds != null) && (times != null)) {
                            List<String> timeIdsList = new ArrayList<>(Arrays.asList(timeIds.split(",")));
                            List<String> timesListLocal = new ArrayList<>(Arrays.asList(times.split(",")));
                            for (int i = 0; i < timeIdsList.size(); i++) {
                                timesList.put(Integer.parseInt(timeIdsList.get(i).trim()), timesListLocal.get(i));
                            }
                        }
                        this.pillsList.add(new Schedule(
                                id, date, title,
                                numberDays, numberBreaks, numberCycles,
                                scheduleComment, timesList,
                                countDays));
                    } else {
                        if (type == ContractClass.History.TABLE_TYPE) {
                            date = TrackerLab.storeToDate(cursor.getString(dateColIndex));
                            ovulationTest = cursor.getInt(ovulationColIndex);
                            pregnancyTest = cursor.getInt(pregnancyColIndex);
                            sex = cursor.getInt(sexColIndex);
                            if (!cursor.isNull(commentColIndex)) {
                                comment = cursor.getString(commentColIndex);
                            } else {
                                comment = "";
                            }
                            if (!cursor.isNull(temperatureColIndex)) {
                                temperature = cursor.getFloat(temperatureColIndex);
                            } else {
                                temperature = 0.0F;
                            }
                            // Only is_period equal to 1 marks a period day. The Event is always
                            // stored, even when the day is not a period day.
                            period = cursor.getInt(periodColIndex);
                            isPeriod = (period == 1);
                            // This local list shadows the field. It collects the pill ids for this
                            // history day, while schedules go to the field through this.pillsList.
                            pillsList = new ArrayList<>();
                            String pills = cursor.getString(pillsColIndex);
                            if (pills != null) {
                                List<String> pillsListLocal = new ArrayList<>(Arrays.asList(pills.split(",")));
                                for (String pillId: pillsListLocal) {
                                    pillsList.add(Integer.parseInt(pillId.trim()));
                                }
                            }
                            missedList = new ArrayList<>();
                            String missed = cursor.getString(missedColIndex);
                            if (missed != null) {
                                List<String> missedListLocal = new ArrayList<>(Arrays.asList(missed.split(",")));
                                for (String missedId: missedListLocal) {
                                    missedList.add(Integer.parseInt(missedId.trim()));
                                }
                            }
                            deletedList = new ArrayList<>();
                            String deleted = cursor.getString(deletedColIndex);
                            if (deleted != null) {
                                List<String> deletedListLocal = new ArrayList<>(Arrays.asList(deleted.split(",")));
                                for (String deletedId: deletedListLocal) {
                                    deletedList.add(Integer.parseInt(deletedId.trim()));
                                }
                            }
                            historyMap.put(date, new Event(date, isPeriod, temperature,
                                    ovulationTest, pregnancyTest, sex,
                                    comment, pillsList, missedList, deletedList));
                            if (isPeriod) {
                                menstruationSet.add(date);
                            }
                            // An ovulation test value of 2 goes to the true set and 1 to the false
                            // set; any other value goes to neither, though it stays in the Event.
                            if (ovulationTest == 2) {
                                ovulationTrueSet.add(date);
                            } else {
                                if (ovulationTest == 1) {
                                    ovulationFalseSet.add(date);
                                }
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
        }
        processData();
    }

    private void waitData() {
        // Hides the data, shows the wait view and hides the fab until showData reverses all three.
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
        fab.hideMenu(false);
    }

    private void showData() {
        // The tutorial flag is cleared before the delayed reveal, so it runs only once. After a
        // 500 ms delay the data appears and the tutorial starts; importantInformation then waits
        // for the tutorial's last view. Without the tutorial, the data appears at once and
        // importantInformation is scheduled.
        if (MainPreferences.getInstance(this).getIsTutorial()) {
            MainPreferences.getInstance(this).setIsTutorial(false);
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    isStartApp = true;
                    waitContainer.setVisibility(View.INVISIBLE);
                    dataContainer.setVisibility(View.VISIBLE);
                    fab.showMenu(false);
                    showTutorial();
                }
            };
            handler.postDelayed(r, 500);
        } else {
            isStartApp = true;
            waitContainer.setVisibility(View.INVISIBLE);
            dataContainer.setVisibility(View.VISIBLE);
            fab.showMenu(false);
            this.importantInformation();
        }
    }

    private void importantInformation() {
        // Every category except 1 qualifies, provided at least one schedule is loaded and the
        // preference still allows the dialog; showImportantInformation then runs 500 ms later.
        if (((appCategory == 0) || (appCategory == 2) || (appCategory == 4) || (appCategory == 3) ) &&
                (pillsList.size() > 0) &&
                (MainPreferences.getInstance(this).getIsDialog(
                        "PREF_IS_IMPORTANT_INFORMATION_DIALOG"))) {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    showImportantInformation();
                }
            };
            handler.postDelayed(r, 500);
        }
    }

    private void showTutorial() {
        int textColor = ContextCompat.getColor(this, R.color.color_text_title);
        int bgColor = ContextCompat.getColor(this, R.color.show_case_background_color);
        MaterialShowcaseView mv1, mv2, mv3, mv4, mv5, mv6, mv7;
        // The tutorial points at views in the current day page's fragment, so it must run after
        // the pagers are built.
        DayFragment fragment = (DayFragment) mDayAdapter
                .instantiateItem(mDayViewPager, mDayViewPager.getCurrentItem());

        // The first view has no shape. Its title is the greeting after three blank lines, followed
        // by the saved name when one is set.
        mv1 = new MaterialShowcaseView.Builder(this)
                .withoutShape()
                .setTarget(mWeekViewPager)
                .setTitleText("\n\n\n" + getString(R.string.info_hello)
                        + ((MainPreferences.getInstance(this).getName().equals(""))
                        ? "" : getString(R.string.info_hello_space)
                        + MainPreferences.getInstance(this).getName()))
                .setTitleTextColor(textColor)
                .setContentText(getString(R.string.tutorial_intro, getString(R.string.tutorial_start_it)))
                .setContentTextColor(textColor)
                .setDismissText(getString(R.string.tutorial_start_it))
                .setDismissTextColor(textColor)
                .setMaskColour(bgColor)
                .build();

        mv2 = new MaterialShowcaseView.Builder(this)
                .setTarget(mWeekViewPager)
                .setTitleText(getString(R.string.tutorial_calendar_title))
                .setTitleTextColor(textColor)
                .setContentText(getString(R.string.tutorial_calendar_description))
                .setContentTextColor(textColor)
                .setDismissText(getString(R.string.tutorial_got_it))
                .setDismissTextColor(textColor)
                .setMaskColour(bgColor)
                .build();

        mv3 = new MaterialShowcaseView.Builder(this)
                .setTarget(toolbar.getChildAt(2))
                .setTitleText(getString(R.string.tutorial_toolbar_return_title))
                .setTitleTextColor(textColor)
                .setContentText(getString(R.string.tutorial_toolbar_return_description))
                .setContentTextColor(textColor)
                .setDismissText(getString(R.string.tutorial_got_it))
                .setDismissTextColor(textColor)
                .setMaskColour(bgColor)
                .build();

        mv7 = new MaterialShowcaseView.Builder(this)
                .setTarget(toolbar.getChildAt(1))
                .setTitleText(getString(R.string.tutorial_toolbar_menu_title))
                .setTitleTextColor(textColor)
                .setContentText(getString(R.string.tutorial_toolbar_menu_description))
                .setContentTextColor(textColor)
                .setDismissText(getString(R.string.tutorial_got_it))
                .setDismissTextColor(textColor)
                .setMaskColour(bgColor)
                .build();
        // Tags the last view, whose dismissal triggers importantInformation.
        mv7.setId(LAST_TUTORIAL_ID);

        // The period and pills views exist only when the fragment has those items; otherwise they
        // stay null and are left out of the list below.
        if (fragment.getItemPeriod() != null) {
            mv4 = new MaterialShowcaseView.Builder(this)
                    .setTarget(fragment.getCheckPeriod())
                    .setTitleText(getString(R.string.tutorial_check_period_title))
                    .setTitleTextColor(textColor)
                    .setContentText(getString(R.string.tutorial_check_period_description))
                    .setContentTextColor(textColor)
                    .setDismissText(getString(R.string.tutorial_got_it))
                    .setDismissTextColor(textColor)
                    .setMaskColour(bgColor)
                    .build();

            mv5 = new MaterialShowcaseView.Builder(this)
                    .setTarget(fragment.getItemPeriod())
                    .setTitleText(" ")
                    .setTitleTextColor(textColor)
                    .setContentText(getString(R.string.tutorial_item_period_description))
                    .setContentTextColor(textColor)
                    .setDismissText(getString(R.string.tutorial_got_it))
                    .setDismissTextColor(textColor)
                    .setMaskColour(bgColor)
                    .build();

        } else {
            mv4 = null;
            mv5 = null;
        }

        if (fragment.getItemPills() != null) {
            mv6 = new MaterialShowcaseView.Builder(this)
                    .setTarget(fragment.getItemPills())
                    .setTitleText(" ")
                    .setTitleTextColor(textColor)
                    .setContentText(getString(R.string.tutorial_item_pills_description))
                    .setContentTextColor(textColor)
                    .setDismissText(getString(R.string.tutorial_got_it))
                    .setDismissTextColor(textColor)
                    .setMaskColour(bgColor)
                    .build();
        } else {
            mv6 = null;
        }

        mHelpViews = new ArrayList<>();

        // The order is greeting, calendar, period check, period item, pills item, toolbar restore
        // button and menu button, with missing items left out. When the fragment has neither item
        // the list stays empty and the sequence has nothing to show.
        if ((fragment.getItemPeriod() != null) && (fragment.getItemPills() != null)) {
            mHelpViews.add(mv1);
            mHelpViews.add(mv2);
            mHelpViews.add(mv4);
            mHelpViews.add(mv5);
            mHelpViews.add(mv6);
            mHelpViews.add(mv3);
            mHelpViews.add(mv7);
        } else {
            if (fragment.getItemPeriod() != null) {
                mHelpViews.add(mv1);
                mHelpViews.add(mv2);
                mHelpViews.add(mv4);
                mHelpViews.add(mv5);
                mHelpViews.add(mv3);
                mHelpViews.add(mv7);
            } else {
                if (fragment.getItemPills() != null) {
                    mHelpViews.add(mv1);
                    mHelpViews.add(mv2);
                    mHelpViews.add(mv6);
                    mHelpViews.add(mv3);
                    mHelpViews.add(mv7);
                }
            }
        }
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);

        TextView textView, title, dismiss;
        // Each view gets the app fonts and sizes. A blank title is hidden and its padding moves to
        // the content text; the dismiss text is bold and upper case.
        for (MaterialShowcaseView view: mHelpViews) {
             textView = view.findViewById(R.id.tv_content);
             textView.setTypeface(fontLight);
             textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
             textView.setAlpha(1);
             title = view.findViewById(R.id.tv_title);
             if (title.getText().equals("")) {
                 title.setVisibility(View.GONE);
                 textView.setPadding(5, 10, 5, 0);
             } else {
                 title.setTypeface(fontLight);
                 title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                 title.setPadding(5, 10, 5, 0);
                 textView.setPadding(5, 0, 5, 0);
             }
             dismiss = view.findViewById(R.id.tv_dismiss);
            dismiss.setTypeface(fontBold);
            dismiss.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            dismiss.setAllCaps(true);
            dismiss.setPadding(12, 10, 12, 10);
            sequence.addSequenceItem(view);
        }

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                Log.d("CALENDAR_TAG", "setOnItemShownListener #" + position);
            }
        });

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                Log.d("CALENDAR_TAG", "setOnItemDismissedListener #" + position);
                // Only the view carrying LAST_TUTORIAL_ID triggers importantInformation.
                if (itemView.getId() == LAST_TUTORIAL_ID) {
                    importantInformation();
                }
            }
        });
        sequence.start();
    }

    private void processData() {
        // The first run builds all three pagers, their listeners and the panel listener in a
        // runnable posted 100 ms later, then shows the data. Both change flags are cleared at
        // once, before that runnable runs.
        if (isFirstStartActivity) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    initViewPagerDay();
                    initViewPagerWeek();
                    initViewPagerMonth();
                    initViewPagerDayListener();
                    initViewPagerWeekListener();
                    initViewPagerMonthListener();
                    initSlidingPanelListener();
                    showData();
                }
            }, 100);
            MainPreferences.getInstance(this).setDataBaseChanged(false);
            MainPreferences.getInstance(this).setDataValueChanged(false);
            isFirstStartActivity = false;
        } else {
            // Later runs push the new collections and settings into all three adapters. Pages are
            // redrawn and revealed 100 ms later only when a change flag is set; otherwise the wait
            // screen, if shown, stays up.
            if ((mDayAdapter != null) && (mWeekAdapter != null) && (mMonthAdapter != null)) {
                mDayAdapter.setHistory(historyMap, menstruationSet, ovulationTrueSet,
                        ovulationFalseSet, pillsList, periodLength, initPeriodLength, daysBefore,
                        isPillsCalendarEnabled, isOvulationControlEnabled);
                mWeekAdapter.setHistory(historyMap, menstruationSet, ovulationTrueSet,
                        ovulationFalseSet, pillsList, periodLength, initPeriodLength,
                        isPillsCalendarEnabled, isOvulationControlEnabled, isCalendarView);
                mMonthAdapter.setHistory(historyMap, menstruationSet, ovulationTrueSet,
                        ovulationFalseSet, pillsList, periodLength, initPeriodLength,
                        isPillsCalendarEnabled, isOvulationControlEnabled, isCalendarView);
                if (MainPreferences.getInstance(this).getDataBaseChanged() ||
                        MainPreferences.getInstance(this).getDataValueChanged()) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDayAdapter.notifyDataSetChanged();
                            mWeekAdapter.notifyDataSetChanged();
                            mMonthAdapter.notifyDataSetChanged();
                            showData();
                        }
                    }, 100);
                    MainPreferences.getInstance(this).setDataBaseChanged(false);
                    MainPreferences.getInstance(this).setDataValueChanged(false);
                }
            }
        }
    }

    private void showRate() {
        DialogScreen.getDialog(this, DialogScreen.IDD_RATE).show();
    }

    /**
     * True once at least 15000 ms have passed since openTime.
     */
    private boolean isOverOpenTime() {
        Date dateOpened = new Date();
        long timeOpened = dateOpened.getTime();
        return (timeOpened - openTime >= 15000L);
    }

    /**
     * True from the third page selection counted since the last reset.
     */
    private boolean isOverSelectedTabs() {
        return (selectedTabs >= 3L);
    }

    /**
     * Shows the interstitial when one is loaded. Otherwise it starts a new load, and a later
     * qualifying selection can show it.
     */
    private void showAds() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                requestNewInterstitial();
            }
        }
    }

    /**
     * Categories 0 and 3 get no interstitial. The ad unit id is picked from the string array by
     * MyApp's category, so the array needs an entry at that index.
     */
    private void initAds() {
        if ((appCategory == 0) || (appCategory == 3)) {
            return;
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        String[] adArray = getResources().getStringArray(R.array.ad_interstitial_1_ids);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(adArray[MyApp.getCategoryType()]);
        // Closing an ad resets the pacing counters and preloads the next interstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                initOverParams();
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void initBanner() {
        // The banner is added only with a network connection, a category other than 0 and 3, the
        // rate dialog not yet shown or a remind interval set, and the ads period active.
        if ((TrackerLab.isInternetConnection(this) && (appCategory != 0) && (appCategory != 3))
                && (!MainPreferences.getInstance(this).getIsDialog("PREF_IS_RATE_DIALOG")
                || (MainPreferences.getInstance(this).getRemindInterval("PREF_REMIND_RATE_INTERVAL") != 0))
                && MainPreferences.getInstance(this).isAdsPeriod()) {
            String[] adArray = getResources().getStringArray(R.array.ad_unit_1_ids);
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(adArray[MyApp.getCategoryType()]);
            AdRequest adRequest = new AdRequest.Builder().build();
            RelativeLayout layout = findViewById(R.id.adPanel);
            layout.addView(mAdView);
            mAdView.loadAd(adRequest);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Restarts the pacing window: the clock is set to now and the selection count to 0.
     */
    private void initOverParams() {
        Date dateOpened = new Date();
        openTime = dateOpened.getTime();
        selectedTabs = 0;
    }

    private void requestAds() {
        // Each qualifying selection is counted. Example: with openTime T, selections at T+5 s,
        // T+10 s and T+16 s make the count 3 at 16 s, which passes both thresholds and shows an ad
        // if the ads period is active.
        if ((TrackerLab.isInternetConnection(this) && (appCategory != 0) && (appCategory != 3))
                && (!MainPreferences.getInstance(this).getIsDialog("PREF_IS_RATE_DIALOG")
                || (MainPreferences.getInstance(this).getRemindInterval("PREF_REMIND_RATE_INTERVAL") != 0))
                ) {
            selectedTabs ++;
            if (isOverOpenTime() && (isOverSelectedTabs())
                    && MainPreferences.getInstance(this).isAdsPeriod()) {
                showAds();
            }
        }
    }

    private void initAppPreferences() {
        // isFirstStartActivity makes the first processData call build the pagers. The three view
        // preferences are snapshotted here so onResume can detect changes, and the launch count
        // grows by one per onCreate.
        isFirstStartActivity = true;
        isPillsCalendarEnabled = MainPreferences.getInstance(this).getPillsCalendarEnabled();
        isOvulationControlEnabled = MainPreferences.getInstance(this).getOvulationControlEnabled();
        isCalendarView = MainPreferences.getInstance(this).getCalendarView();
        MainPreferences.getInstance(this).
                setLaunchTimes(MainPreferences.getInstance(this).getLaunchTimes() + 1);
    }

    public void shareContent() {
        // Categories 0 to 2 share one app name and 3 and 4 the other; any other category shares an
        // empty name. The text is the name plus the link string formatted with the package name.
        String applicationName = "";
        switch (appCategory) {
            case 0:
            case 1:
                applicationName = getResources().getString(R.string.app_vesta_name);
                break;
            case 2:
                applicationName = getResources().getString(R.string.app_vesta_name);
                break;
            case 3:
            case 4:
                applicationName = getResources().getString(R.string.app_pills_name);
                break;
        }
        String appPackageName = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, applicationName
                + "\n" + getResources().getString(R.string.link_http, appPackageName));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName);
        startActivity(Intent.createChooser(sendIntent, getResources()
                .getString(R.string.drawer_item_share)));
    }

    private void rateApp() {
        String appPackageName = getPackageName();
        // The market link is tried first; if no app handles it, the same package opens through the
        // link_http string.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.link_market, appPackageName))));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.link_http, appPackageName))));
        }
    }
}
