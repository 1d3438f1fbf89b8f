/*
 * Holds app-wide constants and the Application subclass that starts the process. Most members are
 * string keys and int codes shared with other classes: Intent extra names, category codes,
 * package-name suffixes, notification channel ids, alarm action strings, and analytics event and
 * value names. Two static methods give the fixed category of this build and map a category to its
 * premium code. onCreate resets the visibility flag and registers one lifecycle handler that
 * receives callbacks for every activity in the process.
 */
package com.soldevio.calendar;

import androidx.multidex.MultiDexApplication;

import com.soldevio.calendar.helper.MyLifecycleHandler;

public class MyApp extends MultiDexApplication {

    /**
     * Key strings for Intent extras. Each one is only a name, so the sender and the receiver must
     * use the same constant for a value to arrive.
     */
    public final static String EXTRA_TITLE_COUNT = "title_count";
    public final static String EXTRA_SCHEDULE_COUNT = "schedule_count";
    public final static String EXTRA_SCHEDULE_DAYS = "schedule_days";
    public final static String EXTRA_SCHEDULE_CYCLES = "schedule_cycles";
    public final static String EXTRA_SCHEDULE_BREAKS = "schedule_breaks";
    public final static String EXTRA_SCHEDULE_DATE = "schedule_date";
    public final static String EXTRA_SCHEDULE_TIMES = "schedule_times";
    public final static String EXTRA_SCHEDULE_IDS = "schedule_ids";
    public final static String EXTRA_SCHEDULE_ID = "schedule_id";
    public final static String EXTRA_NUMBER = "number";
    public final static String EXTRA_TIME_ID = "time_id";
    public final static String EXTRA_BACK = "back";
    public final static String EXTRA_TIME = "time";
    public final static String EXTRA_FLAG = "flag";
    public final static String EXTRA_FLAG_MISSED = "flag_missed";
    public final static String EXTRA_RINGTONE = "ringtone";
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_SOURCE = "source";

    public final static String EXTRA_DATE_FROM = "date_from";
    public final static String EXTRA_DATE_TO = "date_to";

    public final static String EXTRA_FLAG_ALARM = "flag_alarm";
    /**
     * NotesListActivity puts a date under this key as a long of milliseconds, and
     * NotesUpdateActivity reads it back with getLongExtra, so the value has to stay a long on both
     * sides.
     */
    public final static String EXTRA_DATE = "date";

    /**
     * Carries the note text between the two notes screens. NotesUpdateActivity calls equals on the
     * text it reads under this key, so a caller must always supply it, even as an empty string.
     */
    public final static String EXTRA_COMMENT = "comment";

    public final static String EXTRA_ID = "id";

    public final static String EXTRA_MESSAGE_TITLE = "message_title";
    public final static String EXTRA_MESSAGE_TEXT = "message_text";

    public final static String EXTRA_PREGNANCY_TEST = "pregnancy_test";
    public final static String EXTRA_DAYS_GONE = "days_gone";
    public final static String EXTRA_DAYS_LEFT = "days_left";

    public final static String EXTRA_SEX = "sex";
    public final static String EXTRA_TEMPERATURE = "temperature";
    public final static String EXTRA_PERIODS_DAY = "period_day";
    public final static String EXTRA_OVULATION_TEST = "ovulation_test";

    public final static String NEW_LINE = "\n";

    /**
     * App category codes. The values do not follow a simple order: the Dr pills category is 4 and
     * its premium code is 3. Compare against the constants rather than testing ranges.
     */
    public final static int CATEGORY_VESTA_PREMIUM = 0;
    public final static int CATEGORY_VESTA_PERIOD = 1;
    public final static int CATEGORY_VESTA_PILLS = 2;
    public final static int CATEGORY_DR_PILLS = 4;

    public final static int CATEGORY_DR_PILLS_PREMIUM = 3;
    public final static int CATEGORY_INFO_PILLS_LIMIT = 300;

    /**
     * Settings codes sit in the 100 block and parameter codes in the 200 block, so none of them
     * equals a category code from 0 to 4.
     */
    public final static int CATEGORY_SETTINGS = 100;
    public final static int CATEGORY_SETTINGS_PERIOD_LIST = 101;
    public final static int CATEGORY_SETTINGS_NOTIFICATION_PERIOD = 102;
    public final static int CATEGORY_SETTINGS_NOTIFICATION_OVULATION = 103;
    public final static int CATEGORY_SETTINGS_NOTIFICATION_PILLS = 110;
    public final static int CATEGORY_SETTINGS_NOTIFICATION_PILLS_BEFORE = 111;
    public final static int CATEGORY_SETTINGS_SECURITY = 120;

    public final static int CATEGORY_PARAMS_PERSONAL = 200;
    public final static int CATEGORY_PARAMS_PERIOD = 201;
    public final static int CATEGORY_DEFAULT = 10001;

    /**
     * These are suffixes, since each one starts with a dot. PACKAGE_NAME holds the same suffix as
     * PACKAGE_NAME_VESTA_PERIOD, which matches getCategoryType returning the period category.
     */
    public final static String PACKAGE_NAME_VESTA_PREMIUM = ".vesta.premium";
    public final static String PACKAGE_NAME_VESTA_PERIOD = ".vesta.period";
    public final static String PACKAGE_NAME = ".vesta.period";
    public final static String PACKAGE_NAME_VESTA_PILLS = ".vesta.pills";
    public final static String PACKAGE_NAME_DR_PILLS_PREMIUM = ".pills.premium";
    public final static String PACKAGE_NAME_DR_PILLS_LIMIT = ".pills.limit";

    /**
     * Channel ids are strings because the Android notification channel API takes a String id.
     */
    public final static String CHANNEL_MAIN_ID = "10001";
    public final static String CHANNEL_ADDITIONAL_ID = "10002";

    public static final String EXTRA_APP_CATEGORY = "app_category";
    public static final String EXTRA_CATEGORY = "category";

    /**
     * Each action string equals its own constant name, so whatever receives the alarm Intent can
     * tell the cases apart by comparing getAction with these constants.
     */
    public static final String ALARM_ACTION_PILLS_BUY = "ALARM_ACTION_PILLS_BUY";
    public static final String ALARM_ACTION_PILLS_REPEAT = "ALARM_ACTION_PILLS_REPEAT";
    public static final String ALARM_ACTION_PILLS = "ALARM_ACTION_PILLS";
    public static final String ALARM_ACTION_SYSTEM = "ALARM_ACTION_SYSTEM";
    public static final String ALARM_ACTION_PERIOD = "ALARM_ACTION_PERIOD";
    public static final String ALARM_ACTION_OVULATION = "ALARM_ACTION_OVULATION";
    public static final String ALARM_ACTION_MISSED = "ALARM_ACTION_MISSED";
    public static final String ALARM_ACTION_TAKEN = "ALARM_ACTION_TAKEN";
    public static final String ALARM_ACTION_STOP_RINGTONE = "ALARM_ACTION_STOP_RINGTONE";

    /**
     * Global mutable flag with no synchronisation. onCreate sets it to false at process start, and
     * it stays false until other code writes it.
     */
    public static boolean isApplicationVisible;

    public static final String ANALYTICS_EVENT_SCHEDULE_NEW = "schedule_new";
    public static final String ANALYTICS_EVENT_SCHEDULE_EDIT = "schedule_edit";
    public static final String ANALYTICS_EVENT_SCHEDULE_DELETE = "schedule_delete";

    public static final String ANALYTICS_EVENT_PERIOD_UPDATE = "period_update";
    public static final String ANALYTICS_VALUE_TYPE_PERIOD_UPDATE_SIMPLE = "simple";
    public static final String ANALYTICS_VALUE_TYPE_PERIOD_UPDATE_DETAILS = "details";

    /**
     * NotesUpdateActivity logs this event with an empty bundle each time its save button is
     * pressed, both when it saves text and when it deletes the note.
     */
    public static final String ANALYTICS_EVENT_NOTES_UPDATE = "notes_update";

    public static final String ANALYTICS_EVENT_NOTIFICATION = "notification";

    public static final String ANALYTICS_EVENT_UNLIMITED_START = "premium_start";
    public static final String ANALYTICS_EVENT_UNLIMITED_CLICK = "subs_click";
    public static final String ANALYTICS_EVENT_UNLIMITED_DONE = "subs_done";
    public static final String ANALYTICS_PARAMETER_TYPE = "type";

    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_ADS_MENU = "ads_menu";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_UNLIMITED_MENU = "unlimited_menu";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_PERIOD_MENU = "period_menu";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_SCHEDULES_MENU = "schedules_menu";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_NOTES_MENU = "notes_menu";

    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_SCHEDULES_LIMIT = "schedules_limit";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_SCHEDULES_KNOW_MORE = "schedules_know_more";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_PERIOD_MAIN = "period_main";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_SCHEDULES_MAIN = "schedules_main";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_NOTES_MAIN = "notes_main";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_ADS_MESSAGE = "ads_message";
    public static final String ANALYTICS_VALUE_TYPE_UNLIMITED_SUBSCRIPTION_OVER = "subscription_over";

    public static final String ANALYTICS_PARAMETER_PERIOD = "period";
    public static final String ANALYTICS_VALUE_PERIOD_1 = "sub_1";
    public static final String ANALYTICS_VALUE_PERIOD_2 = "sub_2";

    public static final String ANALYTICS_VALUE_TYPE_SCHEDULE_NEW_USUAL = "usual";
    public static final String ANALYTICS_VALUE_TYPE_SCHEDULE_NEW_INIT = "init";

    public static final String ANALYTICS_VALUE_TYPE_NOTIFICATION_PILLS_TIME = "pills_time";
    public static final String ANALYTICS_VALUE_TYPE_NOTIFICATION_PILLS_REPEAT = "pills_repeat";
    public static final String ANALYTICS_VALUE_TYPE_NOTIFICATION_PILLS_BUY = "pills_buy";
    public static final String ANALYTICS_VALUE_TYPE_NOTIFICATION_PERIOD_TIME = "period_time";
    public static final String ANALYTICS_VALUE_TYPE_NOTIFICATION_OVULATION_TIME = "ovulation_time";

    /**
     * Returns the period category unconditionally, so callers that branch on it always take the
     * period path. For example, getPremiumCategoryType(getCategoryType()) is
     * getPremiumCategoryType(1), which returns 0.
     */
    public static int getCategoryType() {
        return CATEGORY_VESTA_PERIOD;
    }

    /**
     * Maps a category to its premium code. Period (1) and pills (2) both give 0, and Dr pills (4)
     * gives 3. Any other value, including a premium code passed back in, falls through to the
     * default 0.
     */
    public static int getPremiumCategoryType(int category) {
        switch (category) {
            case CATEGORY_VESTA_PERIOD:
                return CATEGORY_VESTA_PREMIUM;
            case CATEGORY_VESTA_PILLS:
                return CATEGORY_VESTA_PREMIUM;
            case CATEGORY_DR_PILLS:
                return CATEGORY_DR_PILLS_PREMIUM;
            default:
                return CATEGORY_VESTA_PREMIUM;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isApplicationVisible = false;
        // Application.onCreate runs before any activity is created, so registering here lets the
        // handler see lifecycle events from the very first activity. The handler is registered
        // once per process.
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

    }

}
