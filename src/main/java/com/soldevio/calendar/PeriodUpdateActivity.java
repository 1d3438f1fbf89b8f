/*
 * Edits the tracked entries for one calendar day: period day, ovulation and pregnancy test
 * results, sex and body temperature. onCreate reads the day's current values from the launching
 * Intent's extras and builds the form. It keeps the form hidden behind a wait view until the
 * in-app billing setup reports back, and that result also decides whether interstitial ads are
 * loaded. onResume reapplies the preference-driven visibility of each section and converts the
 * typed temperature if the unit preference changed meanwhile. The done button writes the form
 * through the ContentResolver, or deletes the day's row when the form is empty; it, the delete
 * menu action and back navigation all leave through finishPeriodActivity, which may show an
 * interstitial first.
 */
package com.soldevio.calendar;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.soldevio.calendar.helper.TextInputHint;
import com.soldevio.calendar.model.TrackerLab;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity that manage period day and period parameters details.
 */

public class PeriodUpdateActivity extends IabActivity implements View.OnClickListener {

    private CoordinatorLayout coordinatorLayout;
    /**
     * waitContainer and dataContainer swap visibility: the wait view is shown from onCreate until
     * a billing setup callback calls showData.
     */
    private FrameLayout waitContainer;
    private ScrollView dataContainer;
    /**
     * Done button, hidden together with the form while waiting; its click is handled by this
     * activity's onClick, which saves the day.
     */
    private FloatingActionButton fabDone;
    private TextView toolbarTitle;
    /**
     * Holds the temperature as typed, always in the unit recorded in previousTemperatureType; it
     * is converted to Celsius only when saved.
     */
    private EditText editTemperature;
    private TextInputHint hintTemperature;
    /**
     * All seven boxes are made non-clickable in initPeriodLayout, so they change only through
     * their surrounding row's click handler or through the initial values from the Intent.
     */
    private CheckBox checkPeriodDay, checkPregnantFalse, checkPregnantTrue,
            checkOvulationFalse, checkOvulationTrue, checkSexProtected, checkSexUnprotected;

    /**
     * Day being edited, built from the "date" extra in milliseconds; a missing extra yields 0, the
     * epoch.
     */
    private Date date;
    private boolean isPeriod;
    /**
     * ovulationTest, pregnancyTest and sex hold initial values from the Intent, using 0 for no
     * entry and 1 or 2 for the two answers, the same encoding updatePeriodData writes back.
     * temperatureType is the unit from preferences; previousTemperatureType is the unit the
     * temperature field currently shows, so updateUnits can tell when a conversion is due.
     */
    private int ovulationTest, pregnancyTest, sex, temperatureType, previousTemperatureType;
    /**
     * Temperature from the Intent, treated as Celsius, with 0 meaning no reading; initPeriodLayout
     * converts it in place when the display unit is Fahrenheit.
     */
    private float temperature;
    private Typeface fontTitle, fontBold, fontLight;
    /**
     * Shared by every checkbox bounce animation; it is created in onCreate before initPeriodLayout
     * uses it.
     */
    private BounceInterpolator interpolator;
    /**
     * Formats every temperature written into editTemperature, both on load and after a unit
     * conversion.
     */
    private DecimalFormat fullFormat;

    /**
     * Each flag is set to true by a row tap just before toggling its box and cleared by that box's
     * change listener. As a result the bounce plays only for taps, not for initial values or for
     * the sibling box being unchecked.
     */
    private boolean isOvulationFalseClick;
    private boolean isOvulationTrueClick;
    private boolean isPregnantFalseClick;
    private boolean isPregnantTrueClick;
    private boolean isSexProtectedClick;
    private boolean isSexUnprotectedClick;

    /**
     * Used only to log an event after each save.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null when initAds skips ads; showInterstitial checks for that case.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Order matters here. The fonts and the interpolator must exist before the init methods use
     * them. initExtraParams must run before initPeriodLayout reads date and the initial values.
     * initFab and initPeriodLayout must assign fabDone and the containers before waitData touches
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // apply style before super.onCreate()
        TypedArray styles = getResources().obtainTypedArray(R.array.theme_style_array);
        // The theme preference indexes theme_style_array; setTheme has to come before
        // super.onCreate and setContentView for the inflated views to use the theme.
        setTheme(styles.getResourceId(MainPreferences.getInstance(this).getThemeId(), 0));
        styles.recycle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_period_update);

        fontTitle = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_title));
        fontLight = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_light));
        fontBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                getString(R.string.custom_font_bold));
        interpolator = new BounceInterpolator(0.2, 20);

        coordinatorLayout = (CoordinatorLayout) this.findViewById(R.id.coordinatorLayout);

        temperatureType = MainPreferences.getInstance(this).getTemperatureType();
        // Both start equal, so the first onResume finds no unit change; initPeriodLayout already
        // shows the temperature in this unit.
        previousTemperatureType = temperatureType;

        fullFormat = new DecimalFormat(TrackerLab.FULL_FORMAT);

        initFab();
        initToolBar();
        initExtraParams();
        initPeriodLayout();
        // The form stays hidden until one of the billing setup callbacks below calls showData.
        waitData();
        initIabHelper();
    }

    /**
     * init {@link IabHelper}
     */
    private void initIabHelper() {
        // appCategory is inherited from IabActivity; initAds and finishPeriodActivity both test it
        // to decide whether ads are used at all.
        appCategory = MyApp.getCategoryType();
        setupIabHelper(false, new ArrayList<String>());
    }

    @Override
    void onIabSetupFailed(IabHelper result) {
        // When billing setup fails, initAds is still called, so ads then depend only on
        // appCategory; the form is shown afterwards.
        super.onIabSetupFailed(result);
        initAds();
        showData();
    }

    @Override
    void onIabSetupSucceeded(IabHelper result, IabResult putResult, Inventory inventory) {
        super.onIabSetupSucceeded(result, putResult, inventory);

        // Ads are prepared only when neither a premium purchase nor a subscription is active; the
        // form is shown either way.
        if (!mPremiumPurchased && !mSubscribed) {
            initAds();
        }
        showData();
    }

    /**
     * initiate google ads
     */
    private void initAds() {
        // Ads are used only for categories other than 0, 2, 3 and 4; finishPeriodActivity repeats
        // the same test before trying to show one.
        if (!((appCategory == 0)
                || (appCategory == 3)
                || (appCategory == 4)
                || (appCategory == 2))) {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            String[] interstitialIds = getResources().getStringArray(R.array.ad_interstitial_2_ids);
            mInterstitialAd = new InterstitialAd(this);
            // The category value also indexes ad_interstitial_2_ids to pick the interstitial unit
            // id.
            mInterstitialAd.setAdUnitId(interstitialIds[MyApp.getCategoryType()]);
            // Closing the ad is what finishes the activity after showInterstitial.
            // super.onBackPressed bypasses this class's override, which would otherwise re-enter
            // finishPeriodActivity.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    PeriodUpdateActivity.super.onBackPressed();
                }
            });
            // Loading starts right away, so the ad may be ready by the time the user leaves.
            requestNewInterstitial();
        }
    }

    /**
     * request new InterstitialAd
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * show InterstitialAd
     */
    private void showInterstitial() {
        // Leaves immediately when ads were never set up or the ad has not finished loading, so
        // leaving never waits on a network load.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * show wait state while data is not ready
     */
    private void waitData() {
        // Hides the done button as well as the form, so nothing can be saved before the form is
        // shown.
        fabDone.setVisibility(View.INVISIBLE);
        dataContainer.setVisibility(View.INVISIBLE);
        waitContainer.setVisibility(View.VISIBLE);
    }

    /**
     * show data
     */
    private void showData() {
        // Runs from whichever billing callback fires.
        waitContainer.setVisibility(View.INVISIBLE);
        fabDone.setVisibility(View.VISIBLE);
        dataContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // Runs on every return, for example from SettingsActivity or UnitsActivity opened from the
        // menu, so section visibility and the temperature unit follow any preference changed
        // there.
        initPeriodList();
        updateUnits();
        super.onResume();
    }

    /**
     * init activity parameters
     */
    private void initExtraParams() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Every extra has a default, so a missing value reads as empty: date 0, not a period day,
        // no test results, no sex entry and temperature 0.
        date = new Date(getIntent().getLongExtra("date", 0));
        isPeriod = getIntent().getBooleanExtra("period_day", false);
        ovulationTest = getIntent().getIntExtra("ovulation_test", 0);
        pregnancyTest = getIntent().getIntExtra("pregnancy_test", 0);
        temperature = getIntent().getFloatExtra("temperature", 0);
        sex = getIntent().getIntExtra("sex", 0);
    }

    /**
     * initialize {@link FloatingActionButton}
     */
    private void initFab() {
        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        fabDone.setOnClickListener(this);
    }

    /**
     * initialize {@link Toolbar}
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);

        Drawable arrowDrawable;
        // In right-to-left layouts the forward arrow is used, so the up arrow follows the layout
        // direction.
        if (TrackerLab.isRTL()) {
            arrowDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_forward_white_24dp);
        } else {
            arrowDrawable = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        }
        // Tints the arrow to the title text colour.
        arrowDrawable.setColorFilter(ContextCompat.getColor(this, R.color.color_text_title), PorterDuff.Mode.SRC_IN);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(arrowDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is cleared, leaving the toolbarTitle view, which receives the
        // title font below.
        getSupportActionBar().setTitle("");
        // Up navigation goes through this class's onBackPressed, and so through
        // finishPeriodActivity, instead of the default up behaviour.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbarTitle.setTypeface(fontTitle);
    }

    /**
     * initialize date section
     */
    private void initDateSection() {

        // Day number and month text form the base label; a year is appended only for older dates.
        String shortDescription = TrackerLab.dateToString(date, TrackerLab.D_FORMAT) + " "
                + TrackerLab.dateToString(date, TrackerLab.OF_MONTH_FORMAT);

        // last day of the previous year
        Calendar cal = Calendar.getInstance();
        // The cutoff is 31 December of last year at the current time of day. A date on or before
        // it gets the year appended, while any later date shows only day and month. For example,
        // with today in year Y, a date in March of Y shows no year and a date in March of Y-1
        // shows it.
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        cal.add(Calendar.YEAR, -1);
        Date endOfLastYear = cal.getTime();

        if (!date.after(endOfLastYear)) {
            shortDescription += (" " + TrackerLab.dateToString(date, TrackerLab.YEAR_FORMAT));
        }

        TextView textDate = (TextView) findViewById(R.id.text_date);
        textDate.setTypeface(fontLight);
        textDate.setText(shortDescription);

        TextView textDayWeek = (TextView) findViewById(R.id.text_day_week);
        textDayWeek.setTypeface(fontLight);
        // A second label shows the full weekday name for the same date.
        textDayWeek.setText(TrackerLab.dateToString(date, TrackerLab.DAY_OF_WEEK_FORMAT_FULL));
    }

    /**
     * initialize {@link LinearLayout} with events fields
     */
    private void initPeriodLayout() {

        // The containers are assigned here, which is why initPeriodLayout must run before waitData
        // in onCreate.
        waitContainer = (FrameLayout) findViewById(R.id.wait_container);
        dataContainer = (ScrollView) findViewById(R.id.data_container);

        initDateSection();

        ((TextView) findViewById(R.id.sectionNamePeriod)).setTypeface(fontBold);
        ((TextView) findViewById(R.id.sectionNameOvulation)).setTypeface(fontBold);
        ((TextView) findViewById(R.id.sectionNamePregnant)).setTypeface(fontBold);
        ((TextView) findViewById(R.id.sectionNameSex)).setTypeface(fontBold);
        ((TextView) findViewById(R.id.sectionNameTemperature)).setTypeface(fontBold);

        ((TextView) findViewById(R.id.textPeriodStart)).setTypeface(fontLight);
        ((TextView) findViewById(R.id.textOvulationFalse)).setTypeface(fontLight);
        ((TextView) findViewById(R.id.textOvulationTrue)).setTypeface(fontLight);
        ((TextView) findViewById(R.id.textPregnantFalse)).setTypeface(fontLight);
        ((TextView) findViewById(R.id.textPregnantTrue)).setTypeface(fontLight);
        ((TextView) findViewById(R.id.textSexProtected)).setTypeface(fontLight);
        ((TextView) findViewById(R.id.textSexUnprotected)).setTypeface(fontLight);

        hintTemperature = (TextInputHint) findViewById(R.id.hintTemperature);
        hintTemperature.setTypeface(fontLight);
        editTemperature = (EditText) findViewById(R.id.editTemperature);
        editTemperature.setTypeface(fontLight);

        // switch temperature hint according temperature type (0 - fahrenheit, 1 - celsius)
        if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
            // The incoming value is Celsius, so only the Fahrenheit branch converts. A value of 0
            // is left as 0, so the field stays blank.
            hintTemperature.setHint(getString(R.string.pref_temperature_fahrenheit));
            if (temperature != 0) {
                temperature = TrackerLab.celsiusToFahrenheit(temperature);
            }
        } else if (temperatureType == TrackerLab.TEMPERATURE_TYPE_CELSIUS) {
            hintTemperature.setHint(getString(R.string.pref_temperature_celsius));
        }

        // set temperature if exist
        if (temperature != 0) {
            // A blank field is what updatePeriodData later treats as no temperature.
            editTemperature.setText(fullFormat.format(temperature));
        }

        // period day
        checkPeriodDay = (CheckBox) findViewById(R.id.checkPeriodStart);
        // The box itself ignores taps and the whole row toggles it. Unlike the other boxes, it
        // animates on every toggle and needs no flag, because it has no sibling to clear.
        checkPeriodDay.setClickable(false);
        final Animation animationPeriodStart = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationPeriodStart.setInterpolator(interpolator);
        ((LinearLayout) findViewById(R.id.layoutPeriodStart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPeriodDay.setChecked(!checkPeriodDay.isChecked());
                checkPeriodDay.startAnimation(animationPeriodStart);
            }
        });
        // Set after the row listener is attached; the animation only starts from the row click, so
        // this initial check does not bounce.
        if (isPeriod) {
            checkPeriodDay.setChecked(true);
        }

        // ovulation true
        isOvulationTrueClick = false;
        // Ovulation and pregnancy each use a pair of boxes that work as an optional single choice:
        // false, true or neither.
        checkOvulationTrue = (CheckBox) findViewById(R.id.checkOvulationTrue);
        checkOvulationTrue.setClickable(false);
        final Animation animationOvulationTrue = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationOvulationTrue.setInterpolator(interpolator);
        // The listener fires for every state change, whether from a tap or from a programmatic
        // setChecked, and the flag tells the two apart. Clearing it afterwards means one tap
        // animates at most once.
        checkOvulationTrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isOvulationTrueClick) {
                    checkOvulationTrue.startAnimation(animationOvulationTrue);
                }
                isOvulationTrueClick = false;
            }
        });

        // ovulation false
        isOvulationFalseClick = false;
        checkOvulationFalse = (CheckBox) findViewById(R.id.checkOvulationFalse);
        checkOvulationFalse.setClickable(false);
        final Animation animationOvulationFalse = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationOvulationFalse.setInterpolator(interpolator);
        checkOvulationFalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isOvulationFalseClick) {
                    checkOvulationFalse.startAnimation(animationOvulationFalse);
                }
                isOvulationFalseClick = false;
            }
        });

        ((LinearLayout) findViewById(R.id.layoutOvulationFalse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row toggles its box and always clears the other box, so at most one
                // answer is checked, and tapping a checked row leaves none. For example, with True
                // checked, tapping False checks False with a bounce and unchecks True without one,
                // because True's flag is false.
                isOvulationFalseClick = true;
                checkOvulationFalse.setChecked(!checkOvulationFalse.isChecked());
                checkOvulationTrue.setChecked(false);
            }
        });

        ((LinearLayout) findViewById(R.id.layoutOvulationTrue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the false row: toggles True and always clears False.
                isOvulationTrueClick = true;
                checkOvulationTrue.setChecked(!checkOvulationTrue.isChecked());
                checkOvulationFalse.setChecked(false);
            }
        });

        // set test ovulation result if exist
        if (ovulationTest == 2) {
            // 2 selects the true box and 1 the false box; any other value, including the default
            // 0, leaves both unchecked. The flags are false here, so the initial state plays no
            // animation.
            checkOvulationTrue.setChecked(true);
        }
        if (ovulationTest == 1) {
            checkOvulationFalse.setChecked(true);
        }

        // pregnant true
        isPregnantTrueClick = false;
        // Pregnancy rows follow the same exclusive-toggle pattern and flag handling as the
        // ovulation rows.
        checkPregnantTrue = (CheckBox) findViewById(R.id.checkPregnantTrue);
        checkPregnantTrue.setClickable(false);
        final Animation animationPregnantTrue = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationPregnantTrue.setInterpolator(interpolator);
        checkPregnantTrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isPregnantTrueClick) {
                    checkPregnantTrue.startAnimation(animationPregnantTrue);
                }
                isPregnantTrueClick = false;
            }
        });

        // pregnant false
        isPregnantFalseClick = false;
        checkPregnantFalse = (CheckBox) findViewById(R.id.checkPregnantFalse);
        checkPregnantFalse.setClickable(false);
        final Animation animationPregnantFalse = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationPregnantFalse.setInterpolator(interpolator);
        checkPregnantFalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isPregnantFalseClick) {
                    checkPregnantFalse.startAnimation(animationPregnantFalse);
                }
                isPregnantFalseClick = false;
            }
        });

        ((LinearLayout) findViewById(R.id.layoutPregnantFalse)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the false answer and always clears the true one.
                isPregnantFalseClick = true;
                checkPregnantFalse.setChecked(!checkPregnantFalse.isChecked());
                checkPregnantTrue.setChecked(false);
            }
        });

        ((LinearLayout) findViewById(R.id.layoutPregnantTrue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPregnantTrueClick = true;
                checkPregnantTrue.setChecked(!checkPregnantTrue.isChecked());
                checkPregnantFalse.setChecked(false);
            }
        });

        // set test pregnancy result if exist
        if (pregnancyTest == 2) {
            // Same encoding as ovulation: 2 is the true box, 1 the false box.
            checkPregnantTrue.setChecked(true);
        }
        if (pregnancyTest == 1) {
            checkPregnantFalse.setChecked(true);
        }

        // sex protected
        isSexProtectedClick = false;
        // Sex rows follow the same exclusive-toggle pattern, with protected and unprotected as the
        // pair.
        checkSexProtected = (CheckBox) findViewById(R.id.checkSexProtected);
        checkSexProtected.setClickable(false);
        final Animation animationSexProtected = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationSexProtected.setInterpolator(interpolator);
        checkSexProtected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isSexProtectedClick) {
                    checkSexProtected.startAnimation(animationSexProtected);
                }
                isSexProtectedClick = false;
            }
        });

        // sex unprotected
        isSexUnprotectedClick = false;
        checkSexUnprotected = (CheckBox) findViewById(R.id.checkSexUnprotected);
        checkSexUnprotected.setClickable(false);
        final Animation animationSexUnprotected = AnimationUtils.loadAnimation(this, R.anim.bounce);
        animationSexUnprotected.setInterpolator(interpolator);
        checkSexUnprotected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isSexUnprotectedClick) {
                    checkSexUnprotected.startAnimation(animationSexUnprotected);
                }
                isSexUnprotectedClick = false;
            }
        });

        ((LinearLayout) findViewById(R.id.layoutSexProtected)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles protected and always clears unprotected.
                isSexProtectedClick = true;
                checkSexProtected.setChecked(!checkSexProtected.isChecked());
                checkSexUnprotected.setChecked(false);
            }
        });

        ((LinearLayout) findViewById(R.id.layoutSexUnprotected)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSexUnprotectedClick = true;
                checkSexUnprotected.setChecked(!checkSexUnprotected.isChecked());
                checkSexProtected.setChecked(false);
            }
        });

        // set test sex result if exist
        if (sex == 2) {
            // The order is reversed relative to the tests: 2 means protected and 1 unprotected,
            // matching what updatePeriodData writes.
            checkSexProtected.setChecked(true);
        }
        if (sex == 1) {
            checkSexUnprotected.setChecked(true);
        }
    }

    /**
     * show / hide data option categories
     */
    private void initPeriodList() {

        // period day
        if (MainPreferences.getInstance(this).getPeriodDayEnabled()) {
            ((LinearLayout) findViewById(R.id.containerEdge)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.containerEdge)).setVisibility(View.GONE);
        }

        // ovulation
        if (MainPreferences.getInstance(this).getPeriodOvulationEnabled()) {
            ((LinearLayout) findViewById(R.id.containerOvulation)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.containerOvulation)).setVisibility(View.GONE);
        }

        // pregnancy
        if (MainPreferences.getInstance(this).getPeriodPregnancyEnabled()) {
            ((LinearLayout) findViewById(R.id.containerPregnancy)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.containerPregnancy)).setVisibility(View.GONE);
        }

        // sex
        if (MainPreferences.getInstance(this).getPeriodSexEnabled()) {
            ((LinearLayout) findViewById(R.id.containerSex)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.containerSex)).setVisibility(View.GONE);
        }

        // temperature
        if (MainPreferences.getInstance(this).getPeriodTemperatureEnabled()) {
            ((LinearLayout) findViewById(R.id.containerTemperature)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.containerTemperature)).setVisibility(View.GONE);
        }
    }

    /**
     * update temperature units according current preferences
     */
    private void updateUnits() {
        // Re-read on each resume; previousTemperatureType still holds the unit the field's text is
        // in.
        temperatureType = MainPreferences.getInstance(this).getTemperatureType();

        // Nothing happens when the unit is unchanged, so the first resume after onCreate leaves
        // the field alone.
        if (temperatureType != previousTemperatureType) {
            // convert temperature
            String value = editTemperature.getText().toString();
            // Empty text needs no conversion, and text that checkFloat does not turn into a
            // positive number is left as typed. For example, if the field shows a Celsius value
            // and the preference is now Fahrenheit, the text is replaced by celsiusToFahrenheit of
            // that value, formatted with fullFormat.
            if (!value.equals("")) {
                float temperature = TrackerLab.checkFloat(value);
                if (temperature > 0) {
                    if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
                        temperature = TrackerLab.celsiusToFahrenheit(temperature);
                    } else if (temperatureType == TrackerLab.TEMPERATURE_TYPE_CELSIUS) {
                        temperature = TrackerLab.fahrenheitToCelsius(temperature);
                    }
                    editTemperature.setText(fullFormat.format(temperature));
                }
            }

            // switch temperature hint according temperature type
            if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
                // The hint is switched whenever the unit changed, even if the field was empty.
                hintTemperature.setHint(getString(R.string.pref_temperature_fahrenheit));
            } else if (temperatureType == TrackerLab.TEMPERATURE_TYPE_CELSIUS) {
                hintTemperature.setHint(getString(R.string.pref_temperature_celsius));
            }

            // Recorded even when the text was empty or not converted, so the field counts as being
            // in the new unit from now on.
            previousTemperatureType = temperatureType;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update_period, menu);
        // Each menu title gets the three-dots string appended to the base text.
        menu.findItem(R.id.action_delete).setTitle(getString(R.string.delete_title) + getString(R.string.three_dots));
        menu.findItem(R.id.action_period_list).setTitle(getString(R.string.pref_params_list) + getString(R.string.three_dots));
        menu.findItem(R.id.action_units_list).setTitle(getString(R.string.pref_units_list_description) + getString(R.string.three_dots));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete:
                showDeleteDialog();
                return true;

            case R.id.action_period_list:
                Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                // Opens SettingsActivity with the category extra 101; onResume applies any section
                // visibility changed there.
                settingsIntent.putExtra("category", 101);
                startActivity(settingsIntent);
                return true;

            case R.id.action_units_list:
                // Unit changes made in UnitsActivity are picked up by updateUnits in onResume.
                Intent unitsIntent = new Intent(getApplicationContext(), UnitsActivity.class);
                startActivity(unitsIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Dates after the present moment cannot be saved: a snackbar is shown and the form stays
        // open. after() compares full instants, time of day included.
        Date currentDate = new Date();
        if (date.after(currentDate)) {
            TrackerLab.showSnackBar(R.string.data_future, this);
        } else {

            // dateToStore produces the key used as the date column for both insert and delete.
            String dbDate = TrackerLab.dateToStore(date);
            updatePeriodData(dbDate);
            // Marks stored data as changed before leaving.
            MainPreferences.getInstance(this).setDataBaseChanged(true);
            finishPeriodActivity();
        }
    }

    /**
     * Show delete dialog
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.delete_title);
        dialog.setMessage(R.string.delete_message);
        dialog.setCancelable(true);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming removes the day's row and leaves through finishPeriodActivity;
                // cancelling only closes the dialog.
                deleteData();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Delete all data in selected date
     */
    private void deleteData() {
        // Uses the same date key as saving, so it removes the row saving would have written.
        String dbDate = TrackerLab.dateToStore(date);
        deletePeriodsData(dbDate);
        MainPreferences.getInstance(this).setDataBaseChanged(true);
        finishPeriodActivity();
    }

    /**
     * delete event data in selected date
     */
    private void deletePeriodsData(String dbDate) {
        // Deletes the Periods rows whose date column equals dbDate.
        getContentResolver().delete(ContractClass.Periods.CONTENT_URI,
                "date=?",
                new String[]{dbDate});
    }

    /**
     * Get data from views and save in database
     */
    private void updatePeriodData(String dbDate) {

        // Raw text of the field; its emptiness is part of the empty-form test below.
        String temperature = editTemperature.getText().toString();

        // check empty state
        if (!checkPeriodDay.isChecked() && !checkOvulationTrue.isChecked()
                && !checkOvulationFalse.isChecked() && !checkPregnantTrue.isChecked()
                && !checkPregnantFalse.isChecked() && !checkSexProtected.isChecked()
                && !checkSexUnprotected.isChecked() && temperature.equals("")) {
            // A form with every box unchecked and no temperature text removes the day's row
            // instead of storing an empty one. This test reads every box, including those in
            // sections hidden by preferences.
            deletePeriodsData(dbDate);   // delete empty state

        } else {

            // Only enabled sections contribute columns: a disabled section's column is left out of
            // values rather than set to null, so the insert does not set it.
            ContentValues values = new ContentValues();

            // set data
            if (MainPreferences.getInstance(this).getPeriodDayEnabled()) {
                if (checkPeriodDay.isChecked()) {
                    // An enabled but unchecked item is written as an explicit null, so the insert
                    // carries a null for it.
                    values.put("is_period", 1);
                } else {
                    values.putNull("is_period");
                }
            }
            if (MainPreferences.getInstance(this).getPeriodOvulationEnabled()) {
                // Same 1 and 2 encoding as the Intent extras; null when neither box is checked.
                if (checkOvulationFalse.isChecked()) {
                    values.put("ovulation_test", 1);
                } else if (checkOvulationTrue.isChecked()) {
                    values.put("ovulation_test", 2);
                } else {
                    values.putNull("ovulation_test");
                }
            }
            if (MainPreferences.getInstance(this).getPeriodPregnancyEnabled()) {
                if (checkPregnantFalse.isChecked()) {
                    values.put("pregnancy_test", 1);
                } else if (checkPregnantTrue.isChecked()) {
                    values.put("pregnancy_test", 2);
                } else {
                    values.putNull("pregnancy_test");
                }
            }
            if (MainPreferences.getInstance(this).getPeriodSexEnabled()) {
                if (checkSexUnprotected.isChecked()) {
                    // For sex, 1 is unprotected and 2 protected, matching initPeriodLayout.
                    values.put("sex", 1);
                } else if (checkSexProtected.isChecked()) {
                    values.put("sex", 2);
                } else {
                    values.putNull("sex");
                }
            }
            if (MainPreferences.getInstance(this).getPeriodTemperatureEnabled()) {
                if (!temperature.equals("")) {
                    // The column is kept in Celsius, so a Fahrenheit entry is converted before it
                    // is put.
                    float temperatureValue = TrackerLab.checkFloat(temperature);
                    if (temperatureValue > 0) {
                        // temperature is stored in celsius
                        if (temperatureType == TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT) {
                            temperatureValue = TrackerLab.fahrenheitToCelsius(temperatureValue);
                        }
                        values.put("temperature", temperatureValue);
                    } else {
                        TrackerLab.showSnackBar(R.string.correct_fields, this);
                    }
                } else {
                    values.putNull("temperature");
                }
            }

            // The date key is always added, whichever sections are enabled, so every insert
            // identifies its day.
            values.put("date", dbDate);
            getContentResolver().insert(ContractClass.Periods.CONTENT_URI, values);
        }


        // Logged after both the insert and the delete-on-empty path.
        Bundle params = new Bundle();
        params.putString(MyApp.ANALYTICS_PARAMETER_TYPE, MyApp.ANALYTICS_VALUE_TYPE_PERIOD_UPDATE_DETAILS);
        mFirebaseAnalytics.logEvent(MyApp.ANALYTICS_EVENT_PERIOD_UPDATE, params);
    }

    /**
     * finish activity by user action
     */
    private void finishPeriodActivity() {

        // isRemindInterval is true when the rate dialog flag is false or the remind interval is
        // non-zero.
        boolean isRemindInterval = !MainPreferences.getInstance(this).getIsDialog("PREF_IS_RATE_DIALOG")
                || (MainPreferences.getInstance(this).getRemindInterval("PREF_REMIND_RATE_INTERVAL") != 0);
        // An interstitial is tried only with an internet connection, an ad category,
        // isRemindInterval and isAdsPeriod all true; otherwise the activity leaves at once.
        boolean isInterstitial = TrackerLab.isInternetConnection(this) && ((appCategory != 0)
                && (appCategory != 3) && (appCategory != 4)
                && (appCategory != 2)) && isRemindInterval
                && MainPreferences.getInstance(this).isAdsPeriod();

        if (isInterstitial) {
            showInterstitial();
        } else {
            // super.onBackPressed is called directly because this class's onBackPressed calls back
            // into this method.
            super.onBackPressed();
        }
    }

    /**
     * Hardware back and the toolbar's up arrow both leave through finishPeriodActivity, so they
     * may show an interstitial too.
     */
    @Override
    public void onBackPressed() {
        finishPeriodActivity();
    }
}
