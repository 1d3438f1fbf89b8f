/*
 * Wraps the app's default SharedPreferences in one process-wide instance and exposes typed getters
 * and setters, each bound to one fixed key and a fallback value that is returned while the key has
 * never been written. Every setter writes with commit(), which finishes the write to disk before
 * it returns, so a getter called afterwards sees the new value. Besides plain settings, a group of
 * predicates decides whether the rate, follow, protected and remove-ads prompts may appear. They
 * combine the stored launch count, the install timestamp, per-key remind timestamps and per-prompt
 * dialog flags. Those predicates read state written by setInstallDate, setLaunchTimes and
 * setRemindInterval; until those run, the timestamps read as 0 and the count as 0.
 */
package com.soldevio.calendar.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.soldevio.calendar.R;
import com.soldevio.calendar.model.TrackerLab;

import java.util.Date;

/**
 * All access goes through getInstance, since the constructor is private; callers never build their
 * own SharedPreferences wrapper.
 */
public class MainPreferences {

    /**
     * Created lazily on the first getInstance call and never cleared, so it lives for the rest of
     * the process.
     */
    private static MainPreferences INSTANCE;
    /**
     * One handle shared by every getter and setter below; all keys live in this single default
     * preferences file.
     */
    private final SharedPreferences mSharedPrefs;

    /**
     * Order number 0 means no entry from the sound array; getPillsNotificationSoundByOrderNumber
     * only looks into the array for n greater than 0.
     */
    public static final int DEFAULT_SOUND_ORDER_NUMBER = 0;
    /**
     * These defaults have package access, so other classes in the settings package can use the
     * same fallbacks the getters here return.
     */
    static final int DEFAULT_DAYS_IN_PERIOD = 5;
    static final int DEFAULT_PERIOD_LENGTH = 28;
    static final int DEFAULT_DAYS_BEFORE = 2;
    static final int DEFAULT_REPEAT_INTERVAL = 30;
    /**
     * Shared fallback for all three notification time getters; it is returned as a string and is
     * never parsed here.
     */
    public static final String DEFAULT_NOTIFICATION_TIME = "10:00";
    /**
     * Year-month-day string that getBirthday returns until setBirthday has stored a value.
     */
    static final String DEFAULT_BIRTHDAY = "1990-01-01";
    public static final int MAX_PILLS_SCHEDULES = 10;

    /**
     * Each string is the stored key for one entry. Renaming a value leaves data already saved
     * under the old key unreachable, because reads would then look up the new key.
     */
    static final String
                    PREF_SCREEN = "preferenceScreen",
                    PREF_APP_CATEGORY = "PREF_APP_CATEGORY",
                    PREF_PERSONAL_DATA = "PREF_PERSONAL_DATA",
                    PREF_PERSONAL_SECURITY = "PREF_PERSONAL_SECURITY",
                    PREF_PERSONAL_SECURITY_LOCK = "PREF_PERSONAL_SECURITY_LOCK",
                    PREF_PERSONAL_SECURITY_PASSWORD = "PREF_PERSONAL_SECURITY_PASSWORD",
                    PREF_PERSONAL_NAME = "PREF_PERSONAL_NAME",
                    PREF_PERSONAL_BIRTHDAY = "PREF_PERSONAL_BIRTHDAY",
                    PREF_PERSONAL_SEX = "PREF_PERSONAL_SEX",
                    PREF_IS_DATA_BASE_CHANGE = "PREF_IS_DATA_BASE_CHANGE",
                    PREF_IS_DATA_VALUE_CHANGE = "PREF_IS_DATA_VALUE_CHANGE",
                    PREF_PERIOD_PARAMS = "PREF_PERIOD_PARAMS",
                    PREF_DAYS_IN_PERIOD = "PREF_DAYS_IN_PERIOD",
                    PREF_PERIOD_LENGTH = "PREF_PERIOD_LENGTH",
                    PREF_OVULATION_CONTROL_ENABLED = "PREF_OVULATION_CONTROL_ENABLED",
                    PREF_PILLS_CALENDAR_ENABLED = "PREF_PILLS_CALENDAR_ENABLED",
                    PREF_PERIOD_CATEGORY = "PREF_PERIOD_CATEGORY",
                    PREF_PERIOD_LIST = "PREF_PERIOD_LIST",
                    PREF_CYCLE_LIST = "PREF_CYCLE_LIST",
                    PREF_PERIOD_LIST_DAY = "PREF_PERIOD_LIST_DAY",
                    PREF_PERIOD_LIST_OVULATION = "PREF_PERIOD_LIST_OVULATION",
                    PREF_PERIOD_LIST_PREGNANCY = "PREF_PERIOD_LIST_PREGNANCY",
                    PREF_PERIOD_LIST_SEX = "PREF_PERIOD_LIST_SEX",
                    PREF_PERIOD_LIST_TEMPERATURE = "PREF_PERIOD_LIST_TEMPERATURE",
                    PREF_PERIOD_NOTIFICATION_ENABLE = "PREF_PERIOD_NOTIFICATION_ENABLE",
                    PREF_PERIOD_BEFORE_DAYS = "PREF_PERIOD_BEFORE_DAYS",
                    PREF_PERIOD_NOTIFICATION_TIME = "PREF_PERIOD_NOTIFICATION_TIME",
                    PREF_OVULATION_NOTIFICATION_ENABLE = "PREF_OVULATION_NOTIFICATION_ENABLE",
                    PREF_OVULATION_BEFORE_DAYS = "PREF_OVULATION_BEFORE_DAYS",
                    PREF_OVULATION_NOTIFICATION_TIME = "PREF_OVULATION_NOTIFICATION_TIME",
                    PREF_PILLS_CATEGORY = "PREF_PILLS_CATEGORY",
                    PREF_PILLS_NOTIFICATION_ENABLE = "PREF_PILLS_NOTIFICATION_ENABLE",
                    PREF_PILLS_REPEAT_NOTIFICATION_ENABLE = "PREF_PILLS_REPEAT_NOTIFICATION_ENABLE",
                    PREF_PILLS_REPEAT_INTERVAL = "PREF_PILLS_REPEAT_INTERVAL",
                    PREF_PILLS_NOTIFICATION_AS_ALARM = "PREF_PILLS_NOTIFICATION_AS_ALARM",
                    PREF_PILLS_NOTIFICATION_MESSAGE = "PREF_PILLS_NOTIFICATION_MESSAGE",
                    PREF_PILLS_NOTIFICATION_LOOP = "PREF_PILLS_NOTIFICATION_LOOP",
                    PREF_PILLS_NOTIFICATION_SOUND = "PREF_PILLS_NOTIFICATION_SOUND",
                    PREF_PILLS_BEFORE_NOTIFICATION_ENABLE = "PREF_PILLS_BEFORE_NOTIFICATION_ENABLE",
                    PREF_PILLS_BEFORE_DAYS = "PREF_PILLS_BEFORE_DAYS",
                    PREF_PILLS_BEFORE_NOTIFICATION_TIME = "PREF_PILLS_BEFORE_NOTIFICATION_TIME",
                    PREF_PILLS_BEFORE_NOTIFICATION_SOUND = "PREF_PILLS_BEFORE_NOTIFICATION_SOUND",
                    PREF_UNITS_LIST = "PREF_UNITS_LIST",
                    PREF_THEME_LIST = "PREF_THEME_LIST",
                    PREF_THEME_ID = "PREF_THEME_ID",
                    PREF_BACKUP_CATEGORY = "PREF_BACKUP_CATEGORY",
                    PREF_BACKUP_EXPORT = "PREF_BACKUP_EXPORT",
    PREF_BACKUP_IMPORT = "PREF_BACKUP_IMPORT",
                    PREF_BATTERY_OPTIMIZATION_REQUEST = "PREF_BATTERY_OPTIMIZATION_REQUEST",

            PREF_FIRST_RUN = "PREF_FIRST_RUN",
            PREF_DONE_LIST_SHOW = "PREF_DONE_LIST_SHOW",
            PREF_CALENDAR_VIEW = "PREF_CALENDAR_VIEW",
            PREF_IS_TUTORIAL = "PREF_IS_TUTORIAL",
            PREF_SCHEDULE_DONE = "PREF_SCHEDULE_DONE",
            PREF_PILLS_SCHEDULE = "PREF_PILLS_SCHEDULE",

            PREF_GOOD_MORNING_LAST_DATE = "PREF_GOOD_MORNING_LAST_DATE",
            PREF_GOOD_AFTERNOON_LAST_DATE = "PREF_GOOD_AFTERNOON_LAST_DATE",
            PREF_GOOD_EVENING_LAST_DATE = "PREF_GOOD_EVENING_LAST_DATE",
            PREF_GOOD_NIGHT_LAST_DATE = "PREF_GOOD_NIGHT_LAST_DATE";


    /**
     * These notification keys have package access and are not read or written anywhere in this
     * class.
     */
    static final String PREF_NOTIFICATION_OVULATION = "PREF_NOTIFICATION_OVULATION";
    static final String PREF_NOTIFICATION_PERIOD = "PREF_NOTIFICATION_PERIOD";
    static final String PREF_NOTIFICATION_PILLS = "PREF_NOTIFICATION_PILLS";
    static final String PREF_NOTIFICATION_PILLS_WHITE_LIST_PERIOD = "PREF_NOTIFICATION_PILLS_WHITE_LIST_PERIOD";
    static final String PREF_NOTIFICATION_PILLS_WHITE_LIST = "PREF_NOTIFICATION_PILLS_WHITE_LIST";
    /**
     * Folder path strings with a leading slash; this class only holds them and does no file work
     * itself.
     */
    public static final String BACKUP_STORAGE_FOLDER = "/MyCalendar/Backups";
    public static final String SCREENSHOT_STORAGE_FOLDER = "/MyCalendar/Screenshots";
    /**
     * Private keys, reached only through the install-date, launch-count and temperature methods
     * here.
     */
    private static final String PREF_INSTALL_DATE = "PREF_INSTALL_DATE";
    private static final String PREF_LAUNCH_TIMES = "PREF_LAUNCH_TIMES";
    private static final String PREF_MEASUREMENT_TEMPERATURE_TYPE = "PREF_MEASUREMENT_TEMPERATURE_TYPE";

    /**
     * Synchronized so two threads making the first call cannot create two instances. The context
     * passed on the first call is the one used; later calls ignore their argument.
     */
    public static synchronized MainPreferences getInstance(Context c) {
        if (INSTANCE ==  null) INSTANCE = new MainPreferences(c);
        return INSTANCE;
    }

    private MainPreferences(Context c) {
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * Returns 10001 from getAppCategory while this has never been called.
     */
    public void setAppCategory(int t) { mSharedPrefs.edit().putInt(PREF_APP_CATEGORY, t).commit();
    }

    public int getAppCategory() {
        return mSharedPrefs.getInt(PREF_APP_CATEGORY, 10001);
    }

    /**
     * getFirstRun reports true until this stores false, so first-run handling repeats on every
     * launch until a caller clears the flag.
     */
    public void setFirstRun(boolean b) { mSharedPrefs.edit().putBoolean(PREF_FIRST_RUN, b).commit(); }

    /**
     * Defaults to true; this class has no matching setter, so any other value comes from a write
     * under the same key made elsewhere.
     */
    public boolean getCalendarView() { return mSharedPrefs.getBoolean(PREF_CALENDAR_VIEW, true); }

    public void setIsTutorial(boolean b) { mSharedPrefs.edit().putBoolean(PREF_IS_TUTORIAL, b).commit();
    }

    /**
     * Defaults to true, so the tutorial counts as pending until setIsTutorial(false) is stored.
     */
    public boolean getIsTutorial() {
        return mSharedPrefs.getBoolean(PREF_IS_TUTORIAL, true);
    }

    public boolean getFirstRun() { return mSharedPrefs.getBoolean(PREF_FIRST_RUN, true); }

    public void setLock(boolean b) { mSharedPrefs.edit().putBoolean(PREF_PERSONAL_SECURITY_LOCK, b).commit(); }

    /**
     * False until setLock(true) has been stored.
     */
    public boolean getLock() { return mSharedPrefs.getBoolean(PREF_PERSONAL_SECURITY_LOCK, false); }

    public void setPassword(String s) {
        mSharedPrefs.edit().putString(PREF_PERSONAL_SECURITY_PASSWORD, s).commit();
    }

    public String getPassword() {
        return mSharedPrefs.getString(PREF_PERSONAL_SECURITY_PASSWORD, "");
    }

    public void setName(String s) {
        mSharedPrefs.edit().putString(PREF_PERSONAL_NAME, s).commit();
    }

    public String getName() {
        return mSharedPrefs.getString(PREF_PERSONAL_NAME, "");
    }

    public void setBirthday(String b) {
        mSharedPrefs.edit().putString(PREF_PERSONAL_BIRTHDAY, b).commit();
    }

    /**
     * Falls back to DEFAULT_BIRTHDAY rather than an empty string, so callers always get a
     * date-shaped value.
     */
    public String getBirthday() {
        return mSharedPrefs.getString(PREF_PERSONAL_BIRTHDAY, DEFAULT_BIRTHDAY);
    }

    public void setSex(boolean s) {
        mSharedPrefs.edit().putBoolean(PREF_PERSONAL_SEX, s).commit();
    }

    /**
     * Defaults to true while nothing has been stored.
     */
    public boolean getSex() {
        return mSharedPrefs.getBoolean(PREF_PERSONAL_SEX, true);
    }

    public void setTemperatureType(int t) {
        mSharedPrefs.edit().putInt(PREF_MEASUREMENT_TEMPERATURE_TYPE, t).commit();
    }

    /**
     * Falls back to the Fahrenheit constant from TrackerLab when no unit has been stored.
     */
    public int getTemperatureType() {
        return mSharedPrefs.getInt(PREF_MEASUREMENT_TEMPERATURE_TYPE, TrackerLab.TEMPERATURE_TYPE_FAHRENHEIT);
    }

    /**
     * This flag and the value-changed flag below start false and keep whatever was stored last, so
     * callers set and clear them themselves.
     */
    public void setDataBaseChanged(boolean b) {
        mSharedPrefs.edit().putBoolean(PREF_IS_DATA_BASE_CHANGE, b).commit();
    }

    public boolean getDataBaseChanged() {
        return mSharedPrefs.getBoolean(PREF_IS_DATA_BASE_CHANGE, false);
    }

    public void setDataValueChanged(boolean b) {
        mSharedPrefs.edit().putBoolean(PREF_IS_DATA_VALUE_CHANGE, b).commit();
    }

    public boolean getDataValueChanged() {
        return mSharedPrefs.getBoolean(PREF_IS_DATA_VALUE_CHANGE, false);
    }

    public void setDaysInPeriod(int i) { mSharedPrefs.edit().putInt(PREF_DAYS_IN_PERIOD, i).commit(); }

    /**
     * Returns 5 until setDaysInPeriod stores another count.
     */
    public int getDaysInPeriod() {
        return mSharedPrefs.getInt(PREF_DAYS_IN_PERIOD, DEFAULT_DAYS_IN_PERIOD);
    }

    public void setPeriodLength(int i) { mSharedPrefs.edit().putInt(PREF_PERIOD_LENGTH, i).commit(); }

    /**
     * Returns 28 until setPeriodLength stores another length.
     */
    public int getPeriodLength() {
        return mSharedPrefs.getInt(PREF_PERIOD_LENGTH, DEFAULT_PERIOD_LENGTH);
    }

    /**
     * Defaults to true, so ovulation control counts as on until it is switched off.
     */
    public boolean getOvulationControlEnabled() {
        return mSharedPrefs.getBoolean(PREF_OVULATION_CONTROL_ENABLED, true);
    }

    public void setOvulationControlEnabled(boolean b) { mSharedPrefs.edit().putBoolean(PREF_OVULATION_CONTROL_ENABLED, b).commit(); }

    public boolean getPillsCalendarEnabled() {
        return mSharedPrefs.getBoolean(PREF_PILLS_CALENDAR_ENABLED, true);
    }

    public void setPillsCalendarEnabled(boolean b) { mSharedPrefs.edit().putBoolean(PREF_PILLS_CALENDAR_ENABLED, b).commit(); }

    /**
     * These five list toggles all default to true and have no setters in this class.
     */
    public boolean getPeriodDayEnabled() {
        return mSharedPrefs.getBoolean(PREF_PERIOD_LIST_DAY, true);
    }

    public boolean getPeriodOvulationEnabled() {
        return mSharedPrefs.getBoolean(PREF_PERIOD_LIST_OVULATION, true);
    }

    public boolean getPeriodPregnancyEnabled() {
        return mSharedPrefs.getBoolean(PREF_PERIOD_LIST_PREGNANCY, true);
    }

    public boolean getPeriodSexEnabled() {
        return mSharedPrefs.getBoolean(PREF_PERIOD_LIST_SEX, true);
    }

    public boolean getPeriodTemperatureEnabled() {
        return mSharedPrefs.getBoolean(PREF_PERIOD_LIST_TEMPERATURE, true);
    }

    public boolean getPeriodNotificationEnable() {
        return mSharedPrefs.getBoolean(PREF_PERIOD_NOTIFICATION_ENABLE, true);
    }

    /**
     * The period and ovulation lead times share DEFAULT_DAYS_BEFORE, so both read 2 until changed.
     */
    public int getPeriodBeforeDays() {
        return mSharedPrefs.getInt(PREF_PERIOD_BEFORE_DAYS, DEFAULT_DAYS_BEFORE);
    }

    public boolean getOvulationNotificationEnable() {
        return mSharedPrefs.getBoolean(PREF_OVULATION_NOTIFICATION_ENABLE, true);
    }

    public int getOvulationBeforeDays() {
        return mSharedPrefs.getInt(PREF_OVULATION_BEFORE_DAYS, DEFAULT_DAYS_BEFORE);
    }

    public boolean getPillsNotificationEnable() { return mSharedPrefs.getBoolean(PREF_PILLS_NOTIFICATION_ENABLE, true); }

    public boolean getPillsRepeatNotificationEnable() {
        return mSharedPrefs.getBoolean(PREF_PILLS_REPEAT_NOTIFICATION_ENABLE, true);
    }

    public void setPillsRepeatNotificationEnable(boolean b) { mSharedPrefs.edit().putBoolean(PREF_PILLS_REPEAT_NOTIFICATION_ENABLE, b).commit(); }

    /**
     * Returns 30 while no interval has been stored.
     */
    public int getPillsRepeatInterval() { return mSharedPrefs.getInt(PREF_PILLS_REPEAT_INTERVAL, DEFAULT_REPEAT_INTERVAL); }

    public boolean getNotificationAsAlarm() { return mSharedPrefs.getBoolean(PREF_PILLS_NOTIFICATION_AS_ALARM, false); }

    /**
     * The caller supplies the fallback, so each call site decides what text is used before a
     * message has been saved.
     */
    public String getPillsNotificationMessage(String s) { return mSharedPrefs.getString(PREF_PILLS_NOTIFICATION_MESSAGE, s); }

    public void setPillsNotificationMessage(String s) {
        mSharedPrefs.edit().putString(PREF_PILLS_NOTIFICATION_MESSAGE, s).commit();
    }

    /**
     * The primitive result of getBoolean is autoboxed, so the returned Boolean is never null.
     */
    public Boolean getPillsNotificationLoop() { return mSharedPrefs.getBoolean(PREF_PILLS_NOTIFICATION_LOOP, false); }

    public int getPillsNotificationSound() { return mSharedPrefs.getInt(PREF_PILLS_NOTIFICATION_SOUND, DEFAULT_SOUND_ORDER_NUMBER); }

    /**
     * Works out a fallback from the sound order number n, then lets any stored sound override it.
     * For n = 3 it reads the resource id at index 2 of sound_res_array, and 0 if that slot holds
     * no resource. For n of 0 or less, the fallback stays 0 without touching resources.
     */
    public int getPillsNotificationSoundByOrderNumber(Context context, int n) {
        int r = DEFAULT_SOUND_ORDER_NUMBER;
        if (n > 0) {
            TypedArray sounds = context.getResources().obtainTypedArray(R.array.sound_res_array);
            r = sounds.getResourceId((n - 1), DEFAULT_SOUND_ORDER_NUMBER);
            // The TypedArray must be recycled once the id has been read; the id itself stays
            // usable afterwards.
            sounds.recycle();
        }
        // A stored PREF_PILLS_NOTIFICATION_SOUND takes priority, so the array lookup only matters
        // while that key is unset.
        r = mSharedPrefs.getInt(PREF_PILLS_NOTIFICATION_SOUND, r);
        return r;
    }

    /**
     * This value is what both getPillsNotificationSound and the lookup above return once set.
     */
    public void setPillsNotificationSound(int i) { mSharedPrefs.edit().putInt(PREF_PILLS_NOTIFICATION_SOUND, i).commit(); }

    public boolean getPillsBeforeNotificationEnable() { return mSharedPrefs.getBoolean(PREF_PILLS_BEFORE_NOTIFICATION_ENABLE, true); }

    /**
     * Reads 2 by default, the same as the period and ovulation lead times.
     */
    public int getPillsBeforeDays() { return mSharedPrefs.getInt(PREF_PILLS_BEFORE_DAYS, DEFAULT_DAYS_BEFORE); }

    /**
     * Returns "10:00" until a time string has been stored under this key; the same holds for the
     * two getters below.
     */
    public String getPeriodNotificationTime() { return mSharedPrefs.getString(PREF_PERIOD_NOTIFICATION_TIME, DEFAULT_NOTIFICATION_TIME); }

    public String getOvulationNotificationTime() { return mSharedPrefs.getString(PREF_OVULATION_NOTIFICATION_TIME, DEFAULT_NOTIFICATION_TIME); }

    public String getPillsBeforeNotificationTime() { return mSharedPrefs.getString(PREF_PILLS_BEFORE_NOTIFICATION_TIME, DEFAULT_NOTIFICATION_TIME); }


    public void setThemeId(int i) { mSharedPrefs.edit().putInt(PREF_THEME_ID, i).commit(); }

    /**
     * Returns 0 while no theme id has been stored.
     */
    public int getThemeId() {
        return mSharedPrefs.getInt(PREF_THEME_ID, 0);
    }

    /**
     * Starts true; callers store false through the setter below.
     */
    public boolean getBatteryOptimizationRequest() {
        return mSharedPrefs.getBoolean(PREF_BATTERY_OPTIMIZATION_REQUEST, true);
    }

    public void setBatteryOptimizationRequest(boolean b) { mSharedPrefs.edit().putBoolean(PREF_BATTERY_OPTIMIZATION_REQUEST, b).commit(); }

    //Advertisement
    private static final long PREF_INSTALL_DAYS_RATE_VALUE = 0;
    /**
     * Install-day thresholds are counted in days, because isOverDate multiplies them by
     * milliseconds per day. Launch thresholds are raw counts compared with >=.
     */
    private static final long PREF_INSTALL_DAYS_RATE_VALUE_MAX = 1;
    private static final long PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE = 1000000;
    private static final long PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE_MAX = 2000000;
    private static final long PREF_INSTALL_DAYS_PROTECTED_FOLLOW_VALUE = 0;
    private static final long PREF_INSTALL_DAYS_PROTECTED_FOLLOW_VALUE_MAX = 2;
    private static final long PREF_INSTALL_DAYS_REMOVE_ADS_VALUE_MAX = 3;
    private static final long PREF_INSTALL_DAYS_ADS_VALUE = 0;

    private static final long PREF_LAUNCH_TIMES_RATE_VALUE = 0;
    private static final long PREF_LAUNCH_TIMES_RATE_VALUE_MAX = 0;
    /**
     * The follow-prompt launch thresholds reuse the install-day numbers, so the same values act as
     * counts here rather than days.
     */
    private static final long PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE = PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE;
    private static final long PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE_MAX = PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE_MAX;
    /**
     * A launch threshold of 0 passes whenever the stored count is 0 or more, and that includes a
     * count that was never written.
     */
    private static final long PREF_LAUNCH_TIMES_PROTECTED_FOLLOW_VALUE = 0;
    private static final long PREF_LAUNCH_TIMES_PROTECTED_FOLLOW_VALUE_MAX = 0;
    private static final long PREF_LAUNCH_TIMES_REMOVE_ADS_VALUE_MAX = 0;
    private static final long PREF_LAUNCH_TIMES_ADS_VALUE = 0;

    /**
     * Public values that no method in this class reads.
     */
    public static final long PREF_TIME_OPEN_VALUE = 15;
    public static final long PREF_TAB_CHANGE_VALUE = 3;

    /**
     * Key under which setRemindInterval stores the time of the last rate reminder; isRateDialog
     * checks it through isOverRemindDate.
     */
    public static final String PREF_REMIND_RATE_INTERVAL = "PREF_REMIND_RATE_INTERVAL";
    /**
     * The remind window is one day, which isOverDate turns into 86,400,000 ms.
     */
    private static final long PREF_REMIND_INTERVAL_VALUE = 1;



    /**
     * Unlike the dialog variants, this does not check any dialog flag; it needs only a launch
     * count of 0 or more and at least one day since install.
     */
    public boolean isRateMessage() {
        return (isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE_MAX));
    }
    /**
     * All four checks must pass: the rate flag is still true, the launch count is at least 0, at
     * least 0 days have passed since install, and a day has passed since the last reminder. With
     * no reminder stored, the timestamp reads 0, so that last check passes at once.
     */
    public boolean isRateDialog() {
        return (getIsDialog(PREF_IS_RATE_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE) &&
                isOverRemindDate(PREF_REMIND_RATE_INTERVAL));
    }

    /**
     * Same flag and launch check as isRateDialog, but it uses the larger install threshold of one
     * day and ignores the remind timestamp.
     */
    public boolean isRateMail() {
        return (getIsDialog(PREF_IS_RATE_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_RATE_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_RATE_VALUE_MAX));
    }

    /**
     * Needs a launch count of at least 1,000,000 and at least 2,000,000 days since install, and
     * returns false unless both hold.
     */
    public boolean isFacebookMessage() {
        return (isOverLaunchTimes(PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE_MAX));
    }

    /**
     * The follow dialog needs its flag still true, plus the lower launch and day thresholds.
     */
    public boolean isFacebookDialog() {
        return (getIsDialog(PREF_IS_FACEBOOK_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE));
    }

    /**
     * Uses the MAX pair for both checks, so it can only pass at or after the point where
     * isFacebookDialog passes, given the flag is the same.
     */
    public boolean isFacebookMail() {
        return (getIsDialog(PREF_IS_FACEBOOK_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_FACEBOOK_FOLLOW_VALUE_MAX) &&
                isOverInstallDate(PREF_INSTALL_DAYS_FACEBOOK_FOLLOW_VALUE_MAX));
    }

    /**
     * Needs a launch count of 0 or more and at least two days since install.
     */
    public boolean isProtectedMessage() {
        return (isOverLaunchTimes(PREF_LAUNCH_TIMES_PROTECTED_FOLLOW_VALUE) &&
                isOverInstallDate(PREF_INSTALL_DAYS_PROTECTED_FOLLOW_VALUE_MAX));
    }

    /**
     * Adds the protected-dialog flag to the same thresholds as isProtectedMessage, since the MAX
     * launch value is also 0.
     */
    public boolean isProtectedMail() {
        return (getIsDialog(PREF_IS_PROTECTED_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_PROTECTED_FOLLOW_VALUE_MAX) &&
                isOverInstallDate(PREF_INSTALL_DAYS_PROTECTED_FOLLOW_VALUE_MAX));
    }

    /**
     * Passes once three days have passed since install, given a launch count of 0 or more.
     */
    public boolean isRemoveAdsMessage() {
        return (isOverLaunchTimes(PREF_LAUNCH_TIMES_REMOVE_ADS_VALUE_MAX) &&
                isOverInstallDate(PREF_INSTALL_DAYS_REMOVE_ADS_VALUE_MAX));
    }

    /**
     * Same thresholds as isRemoveAdsMessage, and it also needs the remove-ads flag to still be
     * true.
     */
    public boolean isRemoveAdsMail() {
        return (getIsDialog(PREF_IS_REMOVE_ADS_DIALOG) &&
                isOverLaunchTimes(PREF_LAUNCH_TIMES_REMOVE_ADS_VALUE_MAX) &&
                isOverInstallDate(PREF_INSTALL_DAYS_REMOVE_ADS_VALUE_MAX));
    }

    /**
     * Both thresholds are 0, so this holds whenever the launch count is 0 or more and the clock is
     * not earlier than the stored install time.
     */
    public boolean isAdsPeriod() {
        return (
                isOverLaunchTimes(PREF_LAUNCH_TIMES_ADS_VALUE) &&
                        isOverInstallDate(PREF_INSTALL_DAYS_ADS_VALUE));
    }


    /**
     * Keys for the per-prompt flags read by getIsDialog; storing false under one blocks every
     * predicate that checks it.
     */
    public static final String PREF_IS_PROTECTED_DIALOG = "PREF_IS_PROTECTED_DIALOG";
    public static final String PREF_IS_FACEBOOK_DIALOG = "PREF_IS_FACEBOOK_DIALOG";
    public static final String PREF_IS_REMOVE_ADS_DIALOG = "PREF_IS_REMOVE_ADS_DIALOG";
    public static final String PREF_IS_RATE_DIALOG = "PREF_IS_RATE_DIALOG";
    public static final String PREF_IS_IMPORTANT_INFORMATION_DIALOG = "PREF_IS_IMPORTANT_INFORMATION_DIALOG";

    /**
     * Takes any key, so a mistyped key creates a new entry instead of changing an existing flag.
     */
    public void setIsDialog(String key, boolean b) {
        SharedPreferences.Editor preferencesEditor =  mSharedPrefs.edit();
        preferencesEditor.putBoolean(key, b);
        preferencesEditor.commit();
    }

    /**
     * Defaults to true, so every prompt stays allowed until its key is explicitly stored as false.
     */
    public boolean getIsDialog(String key) {
        return mSharedPrefs.getBoolean(key, true);
    }

    /**
     * Compares inclusively: a threshold of 5 passes at the fifth launch.
     */
    private boolean isOverLaunchTimes(long value) {
        return (getLaunchTimes() >= value);
    }

    /**
     * While setInstallDate has never run, the install time reads 0, so the difference is the whole
     * time since the epoch and passes every realistic day threshold.
     */
    private boolean isOverInstallDate(long value) {
        return isOverDate(getInstallDate(), value);
    }

    /**
     * The remind key is passed in, so each prompt can keep its own reminder timestamp with the
     * same one-day window.
     */
    private boolean isOverRemindDate(String key) {
        return isOverDate(getRemindInterval(key), PREF_REMIND_INTERVAL_VALUE);
    }

    /**
     * Compares the milliseconds since t against d whole days. For example, with t at 36 hours ago
     * and d = 1, the difference of 129,600,000 is at least 86,400,000, so it returns true. The
     * product is computed in long, so d = 2,000,000 gives 172,800,000,000,000 without overflow. If
     * t lies in the future, the difference is negative and the result is false.
     */
    private static boolean isOverDate(long t, long d) {
        long diff = (new Date().getTime() - t);
        return ((diff) >= (d * 24 * 60 * 60 * 1000));
    }

    /**
     * Overwrites on every call, so calling it again restarts every install-day threshold from now.
     */
    public void setInstallDate() {
        SharedPreferences.Editor preferencesEditor =  mSharedPrefs.edit();
        preferencesEditor.putLong(PREF_INSTALL_DATE, new Date().getTime());
        preferencesEditor.commit();
    }
    private long getInstallDate() {
        return mSharedPrefs.getLong(PREF_INSTALL_DATE, 0);
    }

    /**
     * Stores the given number as is; counting launches means reading getLaunchTimes, adding one
     * and writing the result back here.
     */
    public void setLaunchTimes(int launchTimes) {
        SharedPreferences.Editor preferencesEditor =  mSharedPrefs.edit();
        preferencesEditor.putInt(PREF_LAUNCH_TIMES, launchTimes);
        preferencesEditor.commit();
    }

    public int getLaunchTimes() {
        return mSharedPrefs.getInt(PREF_LAUNCH_TIMES, 0);
    }

    /**
     * Stores the current time under the key, which restarts that key's one-day remind window.
     */
    public void setRemindInterval(String key) {
        SharedPreferences.Editor preferencesEditor =  mSharedPrefs.edit();
        preferencesEditor.putLong(key, new Date().getTime());
        preferencesEditor.commit();
    }

    /**
     * Returns 0 for a key never written, which isOverRemindDate treats as long ago.
     */
    public long getRemindInterval(String key) {
        return mSharedPrefs.getLong(key, 0);
    }

    public void setDoneListShow(boolean b) { mSharedPrefs.edit().putBoolean(PREF_DONE_LIST_SHOW, b).commit(); }
    /**
     * Defaults to true until setDoneListShow stores false.
     */
    public boolean getDoneListShow() { return mSharedPrefs.getBoolean(PREF_DONE_LIST_SHOW, true); }

    //Good morning
    public String getGoodMorningLastDate() { return mSharedPrefs.getString(PREF_GOOD_MORNING_LAST_DATE, ""); }
    /**
     * The last-date strings for the four greetings are stored as the caller formats them and read
     * back as "" until set; this class never compares or parses them.
     */
    public void setGoodMorningLastDate(String s) { mSharedPrefs.edit().putString(PREF_GOOD_MORNING_LAST_DATE, s).commit(); }

    //Good afternoon
    public String getGoodAfternoonLastDate() { return mSharedPrefs.getString(PREF_GOOD_AFTERNOON_LAST_DATE, ""); }
    /**
     * Same contract as the morning entry, under its own key.
     */
    public void setGoodAfternoonLastDate(String s) { mSharedPrefs.edit().putString(PREF_GOOD_AFTERNOON_LAST_DATE, s).commit(); }

    //Good evening
    public String getGoodEveningLastDate() { return mSharedPrefs.getString(PREF_GOOD_EVENING_LAST_DATE, ""); }
    /**
     * Same contract as the morning entry, under its own key.
     */
    public void setGoodEveningLastDate(String s) { mSharedPrefs.edit().putString(PREF_GOOD_EVENING_LAST_DATE, s).commit(); }

    //Good night
    public String getGoodNightLastDate() { return mSharedPrefs.getString(PREF_GOOD_NIGHT_LAST_DATE, ""); }
    /**
     * Same contract as the morning entry, under its own key.
     */
    public void setGoodNightLastDate(String s) { mSharedPrefs.edit().putString(PREF_GOOD_NIGHT_LAST_DATE, s).commit(); }

}
