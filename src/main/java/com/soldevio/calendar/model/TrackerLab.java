/*
 * Static helpers for a paged calendar and a cycle tracker: they convert between pager indexes,
 * month or week pages and cells of a seven-column grid, parse and format dates in fixed patterns,
 * and build the localized info sentences shown for a day. The core is getCurrentDayPeriod2, which
 * groups marked period days into runs, derives the cycle that contains a date (closed by a later
 * run, still open, or projected past today), then narrows an ovulation window from positive and
 * negative test marks. ovulationFormat, nextPeriodFormat and nextOvulationFormat turn the
 * resulting CurrentDayCycle into text. getNextSchedules and getCurrentDaySchedule decide which
 * Schedule entries fall after or on a day, and nextSchedulesFormat renders the map from
 * getNextSchedules. Every field is a static constant; helloFormat(Context) reads and writes
 * greeting dates in MainPreferences, so repeated calls on one day give different results.
 */
package com.soldevio.calendar.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.soldevio.calendar.R;
import com.soldevio.calendar.helper.DialogScreen;
import com.soldevio.calendar.settings.MainPreferences;
import com.google.android.material.snackbar.Snackbar;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Random;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Weeks;

public class TrackerLab {

    /**
     * Page modes for getDataFromCalendarPosition; any value other than MODE_MONTH takes the week
     * branch there.
     */
    public static final int MODE_MONTH = 1;
    public static final int MODE_WEEK = 2;

    public static final int WEEK_DAYS_COUNT = 7;
    /**
     * Cells on a month page, six rows of seven, so any month fits: a 31-day month whose first day
     * sits in column 6 ends in cell 36.
     */
    public static final int MONTH_DAYS_COUNT = 42;

    /**
     * Pager size; positions are shifted by half of it, so position 0 sits at index 50000 and the
     * pager can scroll 50000 pages either way.
     */
    public static final int PAGE_LIMIT = 100000;

    /**
     * Pattern for dates kept as strings, such as the greeting dates stored in MainPreferences and
     * the debug text of getCurrentDayPeriod2.
     */
    public static final String STORE_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DAY_OF_WEEK_FORMAT = "EEE";
    public static final String DAY_OF_WEEK_SHORT_FORMAT = "EEEEE";
    public static final String DAY_OF_WEEK_FORMAT_FULL = "EEEE";
    public static final String DISPLAY_DATE_FORMAT = "d MMM yyyy";
    public static final String STORE_TIME_FORMAT = "HH:mm";
    public static final String D_FORMAT = "d";
    public static final String MONTH_FORMAT = "LLLL";
    public static final String YEAR_FORMAT = "yyyy";
    public static final String OF_MONTH_FORMAT = "MMMM";
    public static final String MONTH_TO_INT_FORMAT = "yyyyMM";
    /**
     * Digits-only day key; getCurrentDayPeriod2 formats dates with it to compare calendar days
     * while ignoring time of day.
     */
    public static final String DATE_TO_INT_FORMAT = "yyyyMMdd";

    public static final String FULL_FORMAT = "########0.##";

    public static final int TEMPERATURE_TYPE_FAHRENHEIT = 0;
    public static final int TEMPERATURE_TYPE_CELSIUS = 1;

    /**
     * Marked days whose day difference is at most 10, that is with up to 9 unmarked days between
     * them, belong to one period run; a difference of 11 or more starts a new run and closes the
     * previous cycle.
     */
    public static final int PERIOD_MAX_DAYS_PAUSE_IN_PERIOD = 9;
    /**
     * With OVULATION_START_DAYS_FROM_END_OF_CYCLE this fixes the calendar-based window: for a
     * 28-day cycle getOvulationCalendarCalc accepts days 13 to 17.
     */
    public static final int OVULATION_FINISH_DAYS_FROM_END_OF_CYCLE = 12;
    public static final int OVULATION_START_DAYS_FROM_END_OF_CYCLE = 16;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private TrackerLab() {
    }

    /**
     * Maps a signed page offset to a pager index around the centre, e.g. position -3 gives 49997;
     * getRealPosition reverses it.
     */
    public static int getIndexPosition(int position) {
        return position + PAGE_LIMIT / 2;
    }

    /**
     * Inverse of getIndexPosition: index 50002 gives position 2.
     */
    public static int getRealPosition(int index) {
        return index - PAGE_LIMIT / 2;
    }

    /**
     * Column of the day in a week that starts at the calendar's first day of week, 0 to 6. With
     * Monday first (value 2), Monday gives (2 + 7 - 2) % 7 = 0 and Sunday (value 1) gives 6;
     * adding 7 keeps the dividend positive.
     */
    public static int getCurrentDayOfWeek(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_WEEK) + WEEK_DAYS_COUNT - calendar.getFirstDayOfWeek()) % WEEK_DAYS_COUNT;
    }

    /**
     * Returns the date shown in column dayOfWeek of the first grid row of a page; the input
     * calendar is cloned and left unchanged.
     */
    public static Calendar getDataFromCalendarPosition(Calendar staticCalendar, int position, int dayOfWeek, int mode) {
        Calendar calendar = (Calendar) staticCalendar.clone();
        if (mode == MODE_MONTH) {
            // Day 1 is set before adding months so that a static day such as the 31st cannot roll
            // into a later month during the add.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, position);
            // Steps from the 1st back to the start of its grid row, then forward to the wanted
            // column: with the 1st in column 2 and dayOfWeek 0 the result is two days before the
            // 1st.
            calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek - getCurrentDayOfWeek(calendar));
        } else {
            // The column is read before the add runs, so the shift is relative to the static day's
            // own week: static in column 3, position 1 and dayOfWeek 0 give +7 - 3 = +4 days, the
            // first day of the following week.
            calendar.add(Calendar.DATE, position * WEEK_DAYS_COUNT + dayOfWeek - getCurrentDayOfWeek(calendar));
        }

        return calendar;
    }

    /**
     * Months between the two calendars counted as year × 12 + month, ignoring days; November to
     * the following February gives 3, and earlier data gives a negative value.
     */
    public static int getMonthPositionFromData(Calendar staticCalendar, Calendar data) {
        return (data.get(Calendar.MONTH) + data.get(Calendar.YEAR) * 12) - (staticCalendar.get(Calendar.MONTH) + staticCalendar.get(Calendar.YEAR) * 12);
    }

    public static int getWeekPositionFromData(Calendar staticCalendar, Calendar data) {
        Calendar staticCalendarWeek = (Calendar) staticCalendar.clone();
        // Both dates are moved back to the first day of their own week before counting, so
        // Weeks.weeksBetween always sees an exact multiple of seven days and any two days in the
        // same week give 0.
        staticCalendarWeek.add(Calendar.DAY_OF_YEAR, -((staticCalendarWeek.get(Calendar.DAY_OF_WEEK) + WEEK_DAYS_COUNT - staticCalendarWeek.getFirstDayOfWeek()) % WEEK_DAYS_COUNT));
        LocalDate staticDateAtWeek = new LocalDate(staticCalendarWeek.getTime());
        Calendar dataCalendarWeek = (Calendar) data.clone();
        dataCalendarWeek.add(Calendar.DAY_OF_YEAR, -((dataCalendarWeek.get(Calendar.DAY_OF_WEEK) + WEEK_DAYS_COUNT - dataCalendarWeek.getFirstDayOfWeek()) % WEEK_DAYS_COUNT));
        LocalDate currentDateAtWeek = new LocalDate(dataCalendarWeek.getTime());
        return Weeks.weeksBetween(staticDateAtWeek, currentDateAtWeek).getWeeks();
    }


    /**
     * Index of the static day within the 42-cell grid of the month page at position: days from
     * that month's 1st to the static day plus the 1st's column. For position 0, a static 10th and
     * the 1st in column 2 give 9 + 2 = 11; static days outside the page fall below 0 or past 41.
     */
    public static int getMonthItemPositionFromData(Calendar staticCalendarMonth, int position) {
        Calendar calendarMonth = (Calendar) staticCalendarMonth.clone();
        calendarMonth.set(Calendar.DAY_OF_MONTH, 1);
        calendarMonth.add(Calendar.MONTH, position);
        LocalDate staticCalendarAtMonth = new LocalDate(calendarMonth.getTime());

        Calendar staticCalendarDay = (Calendar) staticCalendarMonth.clone();
        LocalDate staticCalendarAtDay = new LocalDate(staticCalendarDay.getTime());
        int dayOfWeek = (calendarMonth.get(Calendar.DAY_OF_WEEK) + WEEK_DAYS_COUNT - calendarMonth.getFirstDayOfWeek()) % WEEK_DAYS_COUNT;
        return (Days.daysBetween(staticCalendarAtMonth, staticCalendarAtDay).getDays() + dayOfWeek);
    }

    /**
     * Offset of the static day from the start of the week page at position, which equals its
     * column minus 7 × position: static in column 3 gives 3 for position 0 and 10 for position -1.
     */
    public static int getWeekItemPositionFromData(Calendar staticCalendarWeek, int position) {
        Calendar calendarWeek = (Calendar) staticCalendarWeek.clone();
        calendarWeek.add(Calendar.DATE, position * WEEK_DAYS_COUNT);
        // Moves the shifted day back to the first day of its week, the first cell of that page.
        calendarWeek.add(Calendar.DAY_OF_MONTH, -((calendarWeek.get(Calendar.DAY_OF_WEEK) + WEEK_DAYS_COUNT - calendarWeek.getFirstDayOfWeek()) % WEEK_DAYS_COUNT));
        LocalDate staticCalendarAtMonth = new LocalDate(calendarWeek.getTime());

        Calendar staticCalendarDay = (Calendar) staticCalendarWeek.clone();
        LocalDate staticCalendarAtDay = new LocalDate(staticCalendarDay.getTime());

        return (Days.daysBetween(staticCalendarAtMonth, staticCalendarAtDay).getDays());
    }

    /**
     * Column of the given day within its own week, computed as in getCurrentDayOfWeek.
     */
    public static int getWeekItemPositionFromData(Calendar data) {
        int dayOfWeek = (data.get(Calendar.DAY_OF_WEEK) + WEEK_DAYS_COUNT - data.getFirstDayOfWeek()) % WEEK_DAYS_COUNT;
        return dayOfWeek;
    }

    /**
     * Months from the month of calendar to the month of the page at position, both taken at their
     * 1st; the result is positive when the page lies after calendar's month.
     */
    public static int getMonthDistance(Calendar staticCalendarPosition, Calendar calendar, int position) {
        Calendar currentCalendarMonthPosition = (Calendar) calendar.clone();
        currentCalendarMonthPosition.set(Calendar.DAY_OF_MONTH, 1);
        LocalDate currentDateAtMonth = new LocalDate(currentCalendarMonthPosition.getTime());

        Calendar staticCalendarMonthPosition = (Calendar) staticCalendarPosition.clone();
        staticCalendarMonthPosition.set(Calendar.DAY_OF_MONTH, 1);
        staticCalendarMonthPosition.add(Calendar.MONTH, position);
        LocalDate staticDateAtMonth = new LocalDate(staticCalendarMonthPosition.getTime());

        return (Months.monthsBetween(currentDateAtMonth, staticDateAtMonth).getMonths());
    }

    /**
     * Weeks from calendar's week to the week page at position; both sides receive the same
     * DAY_OF_WEEK setting before counting, and the page side is then moved by whole weeks.
     */
    public static int getWeekDistance(Calendar staticCalendarPosition, Calendar calendar, int position) {
        Calendar currentCalendarWeekPosition = (Calendar) calendar.clone();
        currentCalendarWeekPosition.set(Calendar.DAY_OF_WEEK, 0);
        LocalDate currentDateAtWeek = new LocalDate(currentCalendarWeekPosition.getTime());

        Calendar staticCalendarWeekPosition = (Calendar) staticCalendarPosition.clone();
        staticCalendarWeekPosition.set(Calendar.DAY_OF_WEEK, 0);
        staticCalendarWeekPosition.add(Calendar.DATE, position * WEEK_DAYS_COUNT);
        LocalDate staticDateAtWeek = new LocalDate(staticCalendarWeekPosition.getTime());

        return (Weeks.weeksBetween(currentDateAtWeek, staticDateAtWeek).getWeeks());
    }

    /**
     * Parses a float, returning -1 for text Float.parseFloat rejects, so an input of "-1" cannot
     * be told apart from a parse failure.
     */
    public static float checkFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Parses an int, returning -1 when Integer.parseInt throws NumberFormatException, which
     * includes null and empty input.
     */
    public static int checkInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Whole days between the date parts in the default zone, time of day ignored; the result is
     * negative when date lies before startDate.
     */
    public static int getDaysBetweenTwoDates(Date startDate, Date date) {
        LocalDate startDateAtDays = new LocalDate(startDate);
        LocalDate currentDateAtDays = new LocalDate(date);
        return (Days.daysBetween(startDateAtDays, currentDateAtDays).getDays());
    }

    /**
     * Builds a fresh calendar in the default zone and locale from staticDate and moves it by
     * position days, which may be negative.
     */
    public static Calendar getDataFromDayPosition(Date staticDate, int position) {
        Calendar calendarDayPosition = Calendar.getInstance();
        calendarDayPosition.setTime(staticDate);
        calendarDayPosition.add(Calendar.DAY_OF_MONTH, position);
        return calendarDayPosition;
    }

    /**
     * Same as the Date overload but keeps the static calendar's zone and settings; the clone
     * leaves the argument untouched.
     */
    public static Calendar getDataFromDayPosition(Calendar staticCalendar, int position) {
        Calendar calendarDayPosition = (Calendar) staticCalendar.clone();
        calendarDayPosition.add(Calendar.DAY_OF_MONTH, position);
        return calendarDayPosition;
    }

    /**
     * Expects "HH:mm" text such as "07:30" and returns today at that time with seconds and
     * milliseconds cleared; text without a colon or with non-numeric parts throws.
     */
    public static Calendar getTodayCalendarFromTimeString(String time) {
        String[] timeList = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeList[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeList[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Hour and minute are joined without zero padding, so 9:05 gives "9:5"; this is not the
     * STORE_TIME_FORMAT pattern.
     */
    public static String getStringTimeFromCalendar(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }

    /**
     * Signed day count from the static calendar's date to calendar's date, time of day ignored.
     */
    public static int getDayPositionFromDate(Calendar staticCalendar, Calendar calendar) {
        LocalDate currentDate = new LocalDate(calendar.getTime());
        LocalDate staticDate = new LocalDate(staticCalendar.getTime());
        return Days.daysBetween(staticDate, currentDate).getDays();
    }

    /**
     * Day name in the default locale using the abbreviated DAY_OF_WEEK_FORMAT pattern.
     */
    public static String dayOfWeekName(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_OF_WEEK_FORMAT);
        return sdf.format(date);
    }

    /**
     * Day name using DAY_OF_WEEK_SHORT_FORMAT in the default locale.
     */
    public static String dayOfWeekShortName(Date date) {
        SimpleDateFormat s = new SimpleDateFormat(DAY_OF_WEEK_SHORT_FORMAT);
        return s.format(date);
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * callers.
     */
    public static String calendarToString(Calendar calendar, String format) {
        SimpleDateFormat s = new SimpleDateFormat(format);
        return s.format(calendar.getTime());
    }

    public static String dateToString(Date date, String format) {
        SimpleDateFormat s = new SimpleDateFormat(format);
        return s.format(date.getTime());
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Parses "HH:mm" into a Date whose date part is the formatter's default day; returns null when
     * the text does not match.
     */
    public static Date storeToTime(String storeTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STORE_TIME_FORMAT);
        try {
            return simpleDateFormat.parse(storeTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses a stored "yyyy-MM-dd" string at midnight in the default zone, or returns null when it
     * cannot be parsed.
     */
    public static Date storeToDate(String storeDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STORE_DATE_FORMAT);
        try {
            return simpleDateFormat.parse(storeDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Inverse of storeToDate; any time of day in date is dropped from the text.
     */
    public static String dateToStore(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(STORE_DATE_FORMAT);
        return sdf.format(date);
    }

    /**
     * Parses dateTime with the localized pattern of format and rewrites it with newFormat; format
     * must be a SimpleDateFormat or the cast throws, and unparseable text yields null.
     */
    public static String dateTimeFormat(String dateTime, Format format, String newFormat) {
        String formatPattern = ((SimpleDateFormat) format).toLocalizedPattern();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatPattern);
        Date date;
        try {
            date = simpleDateFormat.parse(dateTime);
            return (new SimpleDateFormat(newFormat)).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Turns stored "HH:mm" text into the device's time format, such as 12- or 24-hour form, taken
     * from DateFormat.getTimeFormat.
     */
    public static String localeTimeFormat(String dateTime, Context context) {
        Calendar c = Calendar.getInstance();
        // Hour and minute are cut out by reparsing; text that does not match "HH:mm" makes
        // dateFormatByPattern return null, and Integer.parseInt then throws.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateFormatByPattern(dateTime, "HH", STORE_TIME_FORMAT)));
        c.set(Calendar.MINUTE, Integer.parseInt(dateFormatByPattern(dateTime, "mm", STORE_TIME_FORMAT)));
        Format format = DateFormat.getTimeFormat(context);
        return format.format(c.getTime());
    }

    /**
     * Parses with the localized pattern of format, which must be a SimpleDateFormat; returns null
     * on unparseable text.
     */
    public static Date dateTimeFormatToDate(String dateTime, Format format) {
        String formatPattern = ((SimpleDateFormat) format).toLocalizedPattern();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatPattern);
        try {
            return simpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The input pattern is the third argument and the output pattern the second: ("14:05", "HH",
     * "HH:mm") gives "14". Unparseable text yields null.
     */
    public static String dateFormatByPattern(String dateTime, String newFormat, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = simpleDateFormat.parse(dateTime);
            return (new SimpleDateFormat(newFormat)).format(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same day at midnight in the default zone.
     */
    public static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    /**
     * Direction is judged from the first character of the locale's display name, which is itself
     * shown in the default locale.
     */
    public static boolean isRTL(Locale locale) {
        final byte directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * Shows the message as a long Toast rather than a snackbar.
     */
    public static void showSnackBar(int messageId, Context context) {
        Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a long snackbar in the given coordinator layout with snackBarFont applied to its text
     * view.
     */
    public static void showSnackBar(int messageId, CoordinatorLayout coordinatorLayout, Typeface snackBarFont, Typeface snackBarFontMenu, int caller) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, messageId,
                Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTypeface(snackBarFont);
        // The listener removes itself on its first call, so the layout change runs once, just
        // before the snackbar's first draw, and returning true lets that draw go ahead.
        snackbar.getView().getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        snackbar.getView().getViewTreeObserver().removeOnPreDrawListener(this);
                        ((CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams())
                                .setBehavior(null);
                        return true;
                    }
                });

        snackbar.show();
    }

    /**
     * Builds the ovulation sentence for a day from a CurrentDayCycle filled by
     * getCurrentDayPeriod2. OVULATION_FALSE gives one fixed string; otherwise the text is the
     * prefix, the day's place within the window, the window length when days remain, and the state
     * phrase.
     */
    public static String ovulationFormat(Context context, CurrentDayCycle currentDayCycle, boolean currentDay) {
        String resultStr;
        if (currentDayCycle.getOvulation() == CurrentDayCycle.OVULATION_FALSE)
            resultStr = context.getString(R.string.info_ovulation_false);
        else {
            if (currentDay)
                resultStr = context.getString(R.string.info_today) + " ";
            else
                resultStr = context.getString(R.string.info_the);

            // Only a window longer than one day gets an ordinal: with start 14 and numberOfDay 16
            // the day is 16 - 14 + 1 = 3, rendered by ordinalFormat with the third-form suffix.
            if (currentDayCycle.getOvulationFinishDay() > currentDayCycle.getOvulationStartDay()) {
                int currentOvulationNumOfDay = currentDayCycle.getNumberOfDay() - currentDayCycle.getOvulationStartDay() + 1;
                resultStr += ordinalFormat(currentOvulationNumOfDay, context.getString(R.string.info_end_first), context.getString(R.string.info_end_second), context.getString(R.string.info_end_third), context.getString(R.string.info_end_th)) + " ";
                // The last day of the window is marked as such in place of the window length added
                // below.
                if (currentDayCycle.getNumberOfDay() == currentDayCycle.getOvulationFinishDay())
                    resultStr += context.getString(R.string.info_and_last) + " ";
            } else
                resultStr += context.getString(R.string.info_the);

            resultStr += context.getString(R.string.info_day);

            // Before the finish day the window length is appended: start 14 and finish 18 give 5.
            if (currentDayCycle.getNumberOfDay() < currentDayCycle.getOvulationFinishDay())
                resultStr += context.getString(R.string.info_from) + (currentDayCycle.getOvulationFinishDay() - currentDayCycle.getOvulationStartDay() + 1);

            resultStr += " ";

            // OVULATION_TRUE and FERTILITY_WINDOW get a state phrase; the fertility phrase is
            // chosen by the cycle type set in getCurrentDayPeriod2.
            if (currentDayCycle.getOvulation() == CurrentDayCycle.OVULATION_TRUE)
                resultStr += context.getString(R.string.info_ovulation_true);
            else if (currentDayCycle.getOvulation() == CurrentDayCycle.FERTILITY_WINDOW) {
                if (currentDayCycle.getCycleType() == CurrentDayCycle.CYCLE_PAST)
                    resultStr += context.getString(R.string.info_of_fertility_window, context.getString(R.string.info_of_past_fertility_window));
                else if (currentDayCycle.getCycleType() == CurrentDayCycle.CYCLE_CURRENT)
                    resultStr += context.getString(R.string.info_of_fertility_window, context.getString(R.string.info_of_current_fertility_window));
                else if (currentDayCycle.getCycleType() == CurrentDayCycle.CYCLE_NEXT)
                    resultStr += context.getString(R.string.info_of_fertility_window, context.getString(R.string.info_of_next_fertility_window));
            }
        }

        return resultStr;
    }

    /**
     * Days until the expected ovulation start, pluralized by multiFormat; callers are expected to
     * check the forecast flag first.
     */
    public static String nextOvulationFormat(Context context, CurrentDayCycle currentDayCycle) {
        String resultStr;
        resultStr = context.getString(R.string.info_expected_ovulation_in) + " ";
        resultStr += multiFormat(currentDayCycle.getNextOvulationForecast(), context.getString(R.string.info_day), context.getString(R.string.info_days), context.getString(R.string.info_days_ex_1), context.getString(R.string.info_days_ex_2));

        return resultStr;
    }

    /**
     * Positive forecasts read as a count of days until the period, e.g. 5 gives "5" with the
     * plural form multiFormat picks for 5.
     */
    public static String nextPeriodFormat(Context context, CurrentDayCycle currentDayCycle) {
        String resultStr;
        if (currentDayCycle.getNextPeriodForecast() > 0) {
            resultStr = context.getString(R.string.info_expected_period_in) + " ";
            resultStr += multiFormat(currentDayCycle.getNextPeriodForecast(), context.getString(R.string.info_day), context.getString(R.string.info_days), context.getString(R.string.info_days_ex_1), context.getString(R.string.info_days_ex_2));
        } else {
            // A forecast of 0 or less means the expected period is already due. A forecast of 0
            // reads as the 1st day and -2 as the 3rd.
            resultStr = ordinalFormat(1 - currentDayCycle.getNextPeriodForecast(), context.getString(R.string.info_end_first), context.getString(R.string.info_end_second), context.getString(R.string.info_end_third), context.getString(R.string.info_end_th));
            resultStr += " ";
            resultStr += context.getString(R.string.info_day);
            resultStr += " ";
            resultStr += context.getString(R.string.info_of_cycle, context.getString(R.string.info_of_expected_period));
        }

        return resultStr;
    }

    /**
     * Renders getNextSchedules output as "N days titles" parts joined by ", " in the map's
     * iteration order.
     */
    public static String nextSchedulesFormat(Context context, Map<Integer, String> scheduleMap) {
        String resultStr = "";
        boolean firstShow = true;
        for (Map.Entry<Integer, String> schedule : scheduleMap.entrySet()) {
            if (!firstShow)
                resultStr += ", ";
            else
                firstShow = false;
            resultStr += multiFormat(schedule.getKey(), context.getString(R.string.info_day), context.getString(R.string.info_days), context.getString(R.string.info_days_ex_1), context.getString(R.string.info_days_ex_2));
            resultStr += " ";
            resultStr += context.getString(R.string.info_next_days_pills, schedule.getValue());
        }
        // The reminder is appended after ", " in every case, including an empty map.
        resultStr += ", " + context.getString(R.string.info_dont_forget_buy_pills);

        return resultStr;
    }

    /**
     * Greets by time of day: 5 to 10 morning, 11 to 15 afternoon, 16 to 21 evening, 22 to 4 night.
     * Each of the four greetings appears at most once per day; after that a random hello or hi is
     * used, followed by the stored name when one is set.
     */
    public static String helloFormat(Context context) {
        String resultStr = "";
        boolean greeting = false;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Today's date in store format is the key compared with, and then saved as, the last date
        // of the greeting.
        String currentDateStr = calendarToString(calendar, STORE_DATE_FORMAT);

        if (hour >= 5 && hour < 11) {
            resultStr = context.getString(R.string.info_good_morning);
            // Saving the date on the first match means a second call in the same band on the same
            // day falls through to the random greeting.
            if (!MainPreferences.getInstance(context).getGoodMorningLastDate().equals(currentDateStr)) {
                MainPreferences.getInstance(context).setGoodMorningLastDate(currentDateStr);
                greeting = true;
            }
        } else if (hour >= 11 && hour < 16) {
            resultStr = context.getString(R.string.info_good_afternoon);
            if (!MainPreferences.getInstance(context).getGoodAfternoonLastDate().equals(currentDateStr)) {
                MainPreferences.getInstance(context).setGoodAfternoonLastDate(currentDateStr);
                greeting = true;
            }
        } else if (hour >= 16 && hour < 22) {
            resultStr = context.getString(R.string.info_good_evening);
            if (!MainPreferences.getInstance(context).getGoodEveningLastDate().equals(currentDateStr)) {
                MainPreferences.getInstance(context).setGoodEveningLastDate(currentDateStr);
                greeting = true;
            }
        } else if (hour >= 22 || hour < 5) {
            resultStr = context.getString(R.string.info_good_night);
            if (!MainPreferences.getInstance(context).getGoodNightLastDate().equals(currentDateStr)) {
                MainPreferences.getInstance(context).setGoodNightLastDate(currentDateStr);
                greeting = true;
            }
        }

        // Either string is picked with equal chance by nextInt(2).
        if (!greeting) {
            resultStr = "";
            Random random = new Random();
            switch (random.nextInt(2)) {
                case 0:
                    resultStr = context.getString(R.string.info_hello);
                    break;
                case 1:
                    resultStr = context.getString(R.string.info_hi);
                    break;
            }
        }

        // The name is added with its separator only when non-empty, so an unnamed user gets the
        // bare greeting.
        resultStr += !MainPreferences.getInstance(context).getName().equals("") ? context.getString(R.string.info_hello_space) + MainPreferences.getInstance(context).getName() : "";
        return resultStr;
    }

    /**
     * Time bands differ from the Context overload: 0 to 11 morning, 12 to 15 afternoon, 16 to 20
     * evening, 21 to 23 night. space and userName are appended even when userName is empty.
     */
    public static String helloFormat(String language, String morning, String afternoon, String evening, String night, String space, String userName) {
        String resultStr = "";
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 0 && hour < 12) {
            resultStr = morning;
        } else if (hour >= 12 && hour < 16) {
            resultStr = afternoon;
        } else if (hour >= 16 && hour < 21) {
            resultStr = evening;
        } else if (hour >= 21 && hour < 24) {
            resultStr = night;
        }

        resultStr += space + userName;
        return resultStr;
    }

    /**
     * Suffix chosen from the decimal text: 1, 21 and 101 take first, 2 and 22 second, 3 and 23
     * third, while 11, 12, 13, 112 and all other endings take th.
     */
    public static String ordinalFormat(int value, String first, String second, String third, String th) {
        String out;
        String strValue = Integer.toString(value);
        if (strValue.endsWith("1") && !strValue.endsWith("11"))
            out = first;
        else if (strValue.endsWith("2") && !strValue.endsWith("12"))
            out = second;
        else if (strValue.endsWith("3") && !strValue.endsWith("13"))
            out = third;
        else
            out = th;

        return strValue + out;
    }

    /**
     * Value 1 or less, including 0 and negatives, takes the singular day form. Above 1, endings in
     * 1 except 11 take days1 (21), endings in 2, 3 or 4 except 12 to 14 take days2 (3, 22), and
     * the rest take days (5, 11, 12).
     */
    public static String multiFormat(int value, String day, String days, String days1, String days2) {
        String out = day;
        String strValue = Integer.toString(value);

        if (value > 1) {
            if (strValue.endsWith("1") && !strValue.endsWith("11"))
                out = days1;
            else if ((strValue.endsWith("2") && !strValue.endsWith("12"))
                    || (strValue.endsWith("3") && !strValue.endsWith("13"))
                    || (strValue.endsWith("4") && !strValue.endsWith("14")))
                out = days2;
            else
                out = days;
        }

        return strValue + " " + out;
    }

    /**
     * Older variant of the cycle lookup. It sets only day number, cycle length and the period
     * forecast. A currentDate before any mark yields day 0 with no forecast.
     */
    public static CurrentDayCycle getCurrentDayPeriod(Date currentDate, Date today, NavigableSet<Date> periodSet, int averagePeriodDays) {
        CurrentDayCycle currentDayCycle = new CurrentDayCycle();

        // The last mark on or before currentDate; without one no cycle can hold the date.
        Date floor = periodSet.floor(currentDate);
        if (floor != null) {
            Date startCycleDate = floor;
            // Walks back while consecutive marks are at most 10 days apart: marks on days 1, 2, 3
            // and 20 stop at 20, since 3 is 17 days earlier, so day 20 starts the cycle.
            while (true) {
                Date lower = periodSet.lower(startCycleDate);
                if (lower == null)
                    break;
                if (Days.daysBetween(new LocalDate(lower), new LocalDate(startCycleDate)).getDays() > PERIOD_MAX_DAYS_PAUSE_IN_PERIOD + 1)
                    break;
                startCycleDate = lower;
            }

            // Inclusive count, so the cycle's first day is day 1.
            int daysFromStartCycleToCurrentDate = Days.daysBetween(new LocalDate(startCycleDate), new LocalDate(currentDate)).getDays() + 1;
            currentDayCycle.setNumberOfDay(daysFromStartCycleToCurrentDate);

            // Walks forward through the run; the first mark more than 10 days on closes the cycle,
            // and running out of marks leaves it open.
            while (true) {
                Date higher = periodSet.higher(floor);
                if (higher == null) {
                    currentDayCycle.setIsNextPeriodForecast(true);
                    // Inclusive length of the open cycle so far, raised below to at least the
                    // average.
                    int cycleDays = Days.daysBetween(new LocalDate(startCycleDate), new LocalDate(today)).getDays() + 1;

                    cycleDays = Math.max(cycleDays, averagePeriodDays);

                    // While today is within the average, the forecast points at the day after the
                    // average cycle: average 28 on day 11 gives 28 - 11 + 1 = 18. Past the average
                    // the period counts as due today: on day 31 with today as day 31 the forecast
                    // is 0.
                    if (cycleDays > averagePeriodDays)
                        currentDayCycle.setNextPeriodForecast(cycleDays - daysFromStartCycleToCurrentDate);
                    else
                        currentDayCycle.setNextPeriodForecast(cycleDays - daysFromStartCycleToCurrentDate + 1);

                    // Past today and beyond one average cycle, day 0 is returned so no
                    // cycle is shown.
                    if (currentDate.after(today) && daysFromStartCycleToCurrentDate > averagePeriodDays) {
                        currentDayCycle.setNumberOfDay(0);
                        return currentDayCycle;
                    }

                    currentDayCycle.setCycleLength(cycleDays);
                    return currentDayCycle;
                }

                if (Days.daysBetween(new LocalDate(floor), new LocalDate(higher)).getDays() > PERIOD_MAX_DAYS_PAUSE_IN_PERIOD + 1) {
                    currentDayCycle.setIsNextPeriodForecast(false);
                    // Exclusive count, so a next run starting 28 days after the start gives a
                    // 28-day cycle.
                    currentDayCycle.setCycleLength(Days.daysBetween(new LocalDate(startCycleDate), new LocalDate(higher)).getDays());
                    return currentDayCycle;
                }
                floor = higher;
            }
        } else {
            // No mark on or before currentDate: day 0 and no forecast.
            currentDayCycle.setNumberOfDay(0);
            currentDayCycle.setIsNextPeriodForecast(false);
            return currentDayCycle;
        }
    }

    /**
     * Works out the state of currentDate from the marked period days in periodSet. The cycle type is 1
     * when a later period run closes the cycle, 2 for the still-open last cycle, and 3 for a cycle
     * projected past today by repeating averagePeriodDays. Positive and negative test marks then
     * decide the ovulation state and window.
     */
    public static CurrentDayCycle getCurrentDayPeriod2(Date currentDate, Date today, NavigableSet<Date> periodSet, NavigableSet<Date> positiveTestSet, NavigableSet<Date> negativeTestSet, int averagePeriodDays, int averagePeriodLengthDays, boolean isShowOvulationInfo) {
        // Every field is left at CurrentDayCycle's defaults until a branch below sets it;
        // isOvulation records whether an ovulation state has been decided yet.
        CurrentDayCycle currentDayCycle = new CurrentDayCycle();

        // After the forward walk this holds the last mark of the run containing currentDate; the
        // ovulation step later compares currentDate against it.
        Date stopPeriodDate = periodSet.floor(currentDate);
        if (stopPeriodDate != null) {
            currentDayCycle.setCycle(true);

            // NavigableSet lookups compare exact Date values, so marks and currentDate must share
            // the same time of day to match.
            if (periodSet.contains(currentDate))
                currentDayCycle.setPeriod(true);
            else
                currentDayCycle.setPeriod(false);

            // Same backward walk as getCurrentDayPeriod: the run's first mark becomes the cycle
            // start, and gaps above 10 days stop it.
            Date startCycleDateTemp = stopPeriodDate;
            while (true) {
                Date startCycleDate = periodSet.lower(startCycleDateTemp);
                if (startCycleDate == null)
                    break;
                if (Days.daysBetween(new LocalDate(startCycleDate), new LocalDate(startCycleDateTemp)).getDays() > PERIOD_MAX_DAYS_PAUSE_IN_PERIOD + 1)
                    break;
                startCycleDateTemp = startCycleDate;
            }

            int daysFromStartCycleToCurrentDate = Days.daysBetween(new LocalDate(startCycleDateTemp), new LocalDate(currentDate)).getDays() + 1;


            // Walks forward from the last mark on or before currentDate. Marks after currentDate in
            // the same run therefore still extend the period, and the first mark past the gap ends
            // the cycle.
            while (true) {
                Date stopCycleDate = periodSet.higher(stopPeriodDate);
                if (stopCycleDate == null) {
                    // Inclusive count up to today, raised to at least the average so a
                    // short open cycle is not reported shorter than usual.
                    int cycleDays = Days.daysBetween(new LocalDate(startCycleDateTemp), new LocalDate(today)).getDays() + 1;

                    cycleDays = Math.max(cycleDays, averagePeriodDays);

                    // Past today and beyond one average cycle, the day is placed in a
                    // repeated cycle of averagePeriodDays instead of stretching the last real one.
                    if (currentDate.after(today) && daysFromStartCycleToCurrentDate > averagePeriodDays) {
                        // Maps the day into a repeated average-length cycle. With average 28 and
                        // today within the average (cycleDays 28), day 30 gives 2 and day 56 gives
                        // 0, shown as 28. When today is day 31 (cycleDays 31) the +1 makes today
                        // day 1 of the projection, so day 33 gives 2 % 28 + 1 = 3.
                        int numberOfDay = Math.abs(cycleDays - daysFromStartCycleToCurrentDate) % averagePeriodDays;
                        if (cycleDays > averagePeriodDays)
                            numberOfDay += 1;
                        numberOfDay = numberOfDay == 0 ? averagePeriodDays : numberOfDay;
                        currentDayCycle.setCycleLength(averagePeriodDays);
                        currentDayCycle.setNumberOfDay(numberOfDay);
                        currentDayCycle.setCycleType(CurrentDayCycle.CYCLE_NEXT);
                        currentDayCycle.setPeriodLength(averagePeriodLengthDays);
                        Calendar cal = dateToCalendar(currentDate);
                        // The projected cycle start lies numberOfDay - 1 days before currentDate.
                        cal.add(Calendar.DATE, -(numberOfDay - 1));
                        currentDayCycle.setCycleStart(cal.getTime());
                    } else {
                        currentDayCycle.setCycleLength(cycleDays);
                        currentDayCycle.setNumberOfDay(daysFromStartCycleToCurrentDate);
                        currentDayCycle.setCycleType(CurrentDayCycle.CYCLE_CURRENT);
                        // Inclusive span from the cycle start to the last mark of its run.
                        currentDayCycle.setPeriodLength(Days.daysBetween(new LocalDate(startCycleDateTemp), new LocalDate(stopPeriodDate)).getDays() + 1);
                        currentDayCycle.setCycleStart(startCycleDateTemp);
                        // Forecast arithmetic matches getCurrentDayPeriod: days to the day after
                        // the average cycle, or 0 when the cycle already exceeds the average and
                        // currentDate is today.
                        currentDayCycle.setIsNextPeriodForecast(true);
                        if (cycleDays > averagePeriodDays)
                            currentDayCycle.setNextPeriodForecast(cycleDays - daysFromStartCycleToCurrentDate);
                        else
                            currentDayCycle.setNextPeriodForecast(cycleDays - daysFromStartCycleToCurrentDate + 1);
                    }

                    break;
                }

                if (Days.daysBetween(new LocalDate(stopPeriodDate), new LocalDate(stopCycleDate)).getDays() > PERIOD_MAX_DAYS_PAUSE_IN_PERIOD + 1) {
                    // Closed cycle: exclusive count from its start to the next run's first mark,
                    // so that next mark would be day length + 1.
                    currentDayCycle.setCycleLength(Days.daysBetween(new LocalDate(startCycleDateTemp), new LocalDate(stopCycleDate)).getDays());
                    currentDayCycle.setNumberOfDay(daysFromStartCycleToCurrentDate);
                    currentDayCycle.setCycleType(CurrentDayCycle.CYCLE_PAST);
                    currentDayCycle.setPeriodLength(Days.daysBetween(new LocalDate(startCycleDateTemp), new LocalDate(stopPeriodDate)).getDays() + 1);
                    currentDayCycle.setCycleStart(startCycleDateTemp);
                    break;
                }
                stopPeriodDate = stopCycleDate;
            }
        } else
            currentDayCycle.setCycle(false);

        String debugMessage = "";
        if (isShowOvulationInfo) {

            // A negative test on the day itself settles the state as not ovulating before any
            // other rule runs.
            if (negativeTestSet.contains(currentDate)) {
                currentDayCycle.setOvulation(CurrentDayCycle.OVULATION_FALSE);
                currentDayCycle.setIsOvulation(true);
            } else {
                // Latest positive test on or before currentDate.
                Date floor = positiveTestSet.floor(currentDate);
                if (floor != null) {
                    // A difference below 2 means the latest test falls on currentDate or the day
                    // before it.
                    if (Days.daysBetween(new LocalDate(floor), new LocalDate(currentDate)).getDays() < 2) {
                        // && binds tighter than ||: a recent positive counts as ovulation outside
                        // a cycle, or inside one only after its period days.
                        if (currentDayCycle.getCycle() && currentDayCycle.getNumberOfDay() > currentDayCycle.getPeriodLength() || !currentDayCycle.getCycle()) {
                            currentDayCycle.setOvulation(CurrentDayCycle.OVULATION_TRUE);
                            currentDayCycle.setIsOvulation(true);
                        }
                    } else if (currentDayCycle.getCycle() && !floor.before(currentDayCycle.getCycleStart()) || !currentDayCycle.getCycle()) {
                        // An older positive test inside the current cycle, or any older positive
                        // when there is no cycle, marks the day as not ovulating.
                        currentDayCycle.setOvulation(CurrentDayCycle.OVULATION_FALSE);
                        currentDayCycle.setIsOvulation(true);
                    }
                }
            }

            // getCycle is tested before stopPeriodDate, which is null when no mark exists, so the
            // after call is reached only inside a cycle; the calendar estimate then applies to
            // undecided days after the run's last mark.
            if (!currentDayCycle.getIsOvulation() && currentDayCycle.getCycle() && currentDate.after(stopPeriodDate)) {
                if (getOvulationCalendarCalc(currentDayCycle.getCycleLength(), currentDayCycle.getNumberOfDay())) {
                    currentDayCycle.setOvulation(CurrentDayCycle.FERTILITY_WINDOW);
                    currentDayCycle.setIsOvulation(true);
                }
            }

            if (currentDayCycle.getCycle()) {
                // Window start offset from the cycle start, never inside the period: a 28-day
                // cycle with a 5-day period gives max(12, 5) = 12, the date of day 13.
                int startDayStartByDays = Math.max(currentDayCycle.getCycleLength() - OVULATION_START_DAYS_FROM_END_OF_CYCLE, currentDayCycle.getPeriodLength());
                Calendar tempDate = dateToCalendar(currentDayCycle.getCycleStart());
                tempDate.add(Calendar.DATE, startDayStartByDays);
                Date startDate = tempDate.getTime();

                // Window finish offset: max(28 - 12, 5) = 16, the date of day 17, matching
                // getOvulationCalendarCalc.
                int startDayFinishByDays = Math.max(currentDayCycle.getCycleLength() - OVULATION_FINISH_DAYS_FROM_END_OF_CYCLE, currentDayCycle.getPeriodLength());
                tempDate = dateToCalendar(currentDayCycle.getCycleStart());
                tempDate.add(Calendar.DATE, startDayFinishByDays);
                Date finishDate = tempDate.getTime();

                // Positive tests are looked for strictly after this date: a 5-day period gives 5 -
                // min(4, 3) = 2, so tests from day 4 count, and a 1-day period gives 1 - 0 = 1, so
                // tests from day 3 count.
                int startToCheckDayByDays = currentDayCycle.getPeriodLength() - Math.min(currentDayCycle.getPeriodLength() - 1, 3);
                tempDate = dateToCalendar(currentDayCycle.getCycleStart());
                tempDate.add(Calendar.DATE, startToCheckDayByDays);
                Date startToCheckDate = tempDate.getTime();

                // First day after the period; negative tests strictly after it can trim the
                // window.
                tempDate = dateToCalendar(currentDayCycle.getCycleStart());
                tempDate.add(Calendar.DATE, currentDayCycle.getPeriodLength());
                Date finishToCheckDate = tempDate.getTime();

                // Last day of the cycle; tests after it belong to the next cycle and end both
                // scans.
                tempDate = dateToCalendar(currentDayCycle.getCycleStart());
                tempDate.add(Calendar.DATE, currentDayCycle.getCycleLength() - 1);
                Date finishCycleDate = tempDate.getTime();

                Date tempFloor = startToCheckDate;
                Date positiveTest;
                boolean isTestOvulation = false;
                // higher returns tests in ascending order: the first one in range becomes the
                // window start and tempFloor ends on the last one.
                while (true) {
                    positiveTest = positiveTestSet.higher(tempFloor);
                    if (positiveTest == null)
                        break;

                    if (positiveTest.after(finishCycleDate))
                        break;

                    if (!isTestOvulation) {
                        startDate = positiveTest;
                        isTestOvulation = true;
                    }

                    tempFloor = positiveTest;
                }

                if (isTestOvulation) {
                    // With tests present the window runs from the first positive test to the day
                    // after the last one.
                    tempDate = dateToCalendar(tempFloor);
                    tempDate.add(Calendar.DATE, 1);
                    finishDate = tempDate.getTime();

                    // This result is written even when an earlier rule already decided the day.
                    if (currentDate.before(startDate) || currentDate.after(finishDate)) {
                        currentDayCycle.setOvulation(CurrentDayCycle.OVULATION_FALSE);
                        currentDayCycle.setIsOvulation(true);
                    }
                }

                // Shrink the ovulation window by the days already marked with a negative test
                tempFloor = finishToCheckDate;
                // Window ends are compared as yyyyMMdd strings, so a test matches a day regardless
                // of time of day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TO_INT_FORMAT);
                while (true) {

                    Date negativeTest = negativeTestSet.higher(tempFloor);
                    if (negativeTest == null)
                        break;

                    if (negativeTest.after(finishCycleDate))
                        break;

                    String negativeTestStr = simpleDateFormat.format(negativeTest);

                    String startDateStr = simpleDateFormat.format(startDate);
                    // Ascending order lets consecutive negatives push the start repeatedly:
                    // negatives on days 13 and 14 move a day-13 start to day 15.
                    if (negativeTestStr.equals(startDateStr)) {
                        tempDate = dateToCalendar(startDate);
                        tempDate.add(Calendar.DATE, 1);
                        startDate = tempDate.getTime();
                    } else {
                        String finishDateStr = simpleDateFormat.format(finishDate);
                        // A negative on the finish moves it back past every directly preceding day
                        // that also has a negative mark; negatives strictly inside the window
                        // change nothing.
                        if (negativeTestStr.equals(finishDateStr)) {
                            tempDate = dateToCalendar(finishDate);
                            do {
                                tempDate.add(Calendar.DATE, -1);
                            } while (negativeTestSet.contains(tempDate.getTime()));

                            finishDate = tempDate.getTime();
                        }
                    }

                    tempFloor = negativeTest;

                    // Start after finish means the negatives covered the whole window, so scanning
                    // stops.
                    if (startDate.after(finishDate))
                        break;
                }

                // Stored as 1-based day numbers of the cycle: a window dated from day 13 to day 17
                // stores 13 and 17.
                if (!startDate.after(finishDate)) {
                    currentDayCycle.setOvulationStartDay(Days.daysBetween(new LocalDate(currentDayCycle.getCycleStart()), new LocalDate(startDate)).getDays() + 1);
                    currentDayCycle.setOvulationFinishDay(Days.daysBetween(new LocalDate(currentDayCycle.getCycleStart()), new LocalDate(finishDate)).getDays() + 1);

                    // An ovulation forecast is given only in the open real cycle and only while
                    // the window is still ahead, as a count of days to its start.
                    if (currentDate.before(startDate) && currentDayCycle.getCycleType() == CurrentDayCycle.CYCLE_CURRENT) {
                        currentDayCycle.setIsNextOvulationForecast(true);
                        currentDayCycle.setNextOvulationForecast(Days.daysBetween(new LocalDate(currentDate), new LocalDate(startDate)).getDays());
                    }
                }

                // Window dates for the debug text, written even when the window ended up empty.
                debugMessage = dateToStore(startDate) + " - " + dateToStore(finishDate);
            }
        }

        // cycleStart is read only in the cycle branch, where a start date has been set.
        if (currentDayCycle.getCycle())
            currentDayCycle.setDebugInfo("cycle: " + currentDayCycle.getCycle() + "\n" +
                    "cycleType: " + currentDayCycle.getCycleType() + "\n" +
                    "cycleStart: " + dateToStore(currentDayCycle.getCycleStart()) + "\n" +
                    "periodLength: " + currentDayCycle.getPeriodLength() + "\n" +
                    "numberOfDay: " + currentDayCycle.getNumberOfDay() + "\n" +
                    "cycleLength: " + currentDayCycle.getCycleLength() + "\n" +
                    "isPeriodForecast: " + currentDayCycle.getIsNextPeriodForecast() + "\n" +
                    "periodForecastDays: " + (currentDayCycle.getIsNextPeriodForecast() ? currentDayCycle.getNextPeriodForecast() : "-") + "\n" +
                    "isOvulation: " + currentDayCycle.getIsOvulation() + "\n" +
                    "ovulation: " + (currentDayCycle.getIsOvulation() ? currentDayCycle.getOvulation() : "-") + "\n" +
                    "isOvulationForecast: " + currentDayCycle.getIsNextOvulationForecast() + "\n" +
                    "ovulationForecastDays: " + (currentDayCycle.getIsNextOvulationForecast() ? currentDayCycle.getNextOvulationForecast() : "-") + "\n" +
                    "period: " + currentDayCycle.getPeriod() + "\n" +
                    "ovulationPeriod: " + debugMessage);
        else
            currentDayCycle.setDebugInfo("cycle: " + currentDayCycle.getCycle() + "\n" +
                    "isForecast: " + currentDayCycle.getIsNextPeriodForecast() + "\n" +
                    "forecast: " + (currentDayCycle.getIsNextPeriodForecast() ? currentDayCycle.getNextPeriodForecast() : "-") + "\n" +
                    "isOvulation: " + currentDayCycle.getIsOvulation() + "\n" +
                    "ovulation: " + (currentDayCycle.getIsOvulation() ? currentDayCycle.getOvulation() : "-"));


        return currentDayCycle;
    }

    /**
     * Groups schedules starting strictly after currentDate and at most furthestScheduleDate days
     * ahead by day distance; titles on the same distance are joined with ", " in list order.
     */
    public static Map<Integer, String> getNextSchedules(ArrayList<Schedule> schedules, Date currentDate, int furthestScheduleDate) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        for (Schedule s : schedules) {
            Date startDate = s.getDate();
            if (!startDate.after(currentDate))
                continue;

            // Date-only distance, so a schedule later on the same calendar day gets key 0.
            int days = Days.daysBetween(new LocalDate(currentDate), new LocalDate(startDate)).getDays();

            if (days > furthestScheduleDate)
                continue;

            String titles = map.get(days);
            if (titles == null)
                titles = s.getTitle();
            else
                titles += ", " + s.getTitle();

            map.put(days, titles);
        }

        return map;
    }

    /**
     * Collects schedules active on currentDate. With show, every time entry of a schedule is added
     * under its time key together with the schedule's details; without it only the schedule id is
     * added.
     */
    public static CurrentDaySchedule getCurrentDaySchedule(ArrayList<Schedule> schedules, Date currentDate, boolean show) {
        CurrentDaySchedule currentDaySchedule = new CurrentDaySchedule();
        for (Schedule s : schedules) {
            Date startDate = s.getDate();
            if (startDate.after(currentDate))
                continue;

            int days = s.getDays();
            // Zero active days means no on and off pattern: the schedule applies every day from
            // its start.
            if (days == 0) {
                if (show)
                    for (Map.Entry<Integer, String> m : s.getTimes().entrySet()) {
                        currentDaySchedule.addScheduleTimeId(m.getKey());
                        currentDaySchedule.addScheduleTime(m.getKey(), m.getValue());
                        currentDaySchedule.addScheduleTitle(m.getKey(), s.getTitle());
                        currentDaySchedule.addScheduleId(m.getKey(), s.getId());
                        currentDaySchedule.addScheduleComment(m.getKey(), s.getComment());
                        currentDaySchedule.addScheduleTimesList(m.getKey(), s.getTimesSerializable());
                        currentDaySchedule.addScheduleStartDates(m.getKey(), TrackerLab.dateToStore(s.getDate()));
                        currentDaySchedule.addScheduleDays(m.getKey(), s.getDays());
                        currentDaySchedule.addScheduleCycles(m.getKey(), s.getCycles());
                        currentDaySchedule.addScheduleBreaks(m.getKey(), s.getBreaks());
                        currentDaySchedule.addScheduleCounts(m.getKey(), s.getCounts());
                    }
                else
                    currentDaySchedule.addScheduleTimeId(s.getId());
            } else {
                // One period is the active days plus the break days, e.g. 21 on and 7 off gives
                // 28.
                int period = days + s.getBreaks();
                int cycle = s.getCycles();
                int day = TrackerLab.getDaysBetweenTwoDates(startDate, currentDate);

                // A positive cycle count ends the schedule after that many periods: 2 cycles of 28
                // days cover day indexes 0 to 55, and day 56 fails 56 < 57 and is skipped.
                if (cycle > 0)
                    if (cycle * period < day + 1)
                        continue;

                // Active in the first days of each period: with 21 on and 7 off, day 30 gives 30 %
                // 28 = 2 and is active while day 50 gives 22 and is not.
                if (day % period < days) {
                    if (show)
                        for (Map.Entry<Integer, String> m : s.getTimes().entrySet()) {
                            currentDaySchedule.addScheduleTimeId(m.getKey());
                            currentDaySchedule.addScheduleTime(m.getKey(), m.getValue());
                            currentDaySchedule.addScheduleTitle(m.getKey(), s.getTitle());
                            currentDaySchedule.addScheduleId(m.getKey(), s.getId());
                            currentDaySchedule.addScheduleComment(m.getKey(), s.getComment());
                            currentDaySchedule.addScheduleTimesList(m.getKey(), s.getTimesSerializable());
                            currentDaySchedule.addScheduleStartDates(m.getKey(), TrackerLab.dateToStore(s.getDate()));
                            currentDaySchedule.addScheduleDays(m.getKey(), s.getDays());
                            currentDaySchedule.addScheduleCycles(m.getKey(), s.getCycles());
                            currentDaySchedule.addScheduleBreaks(m.getKey(), s.getBreaks());
                            currentDaySchedule.addScheduleCounts(m.getKey(), s.getCounts());
                        }
                    else
                        currentDaySchedule.addScheduleTimeId(s.getId());
                }
            }
        }

        return currentDaySchedule;
    }

    /**
     * Returns a new map ordered by ascending value; the sort is stable, so equal values keep the
     * input's iteration order, and LinkedHashMap preserves the result order.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }


    /**
     * Decodes a resource scaled down by a power of two so that neither side drops below the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads dimensions into options; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Scaling happens only when both sides exceed the request; otherwise the image decodes at
        // full size.
        if (height > reqHeight && width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // For 4000×3000 with a 500×500 request the halves are 2000×1500: the factor doubles to
            // 2, then to 4 (1000×750), and stops when 500 is no longer above 500, giving a
            // 1000×750 bitmap.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Null or empty input gives an empty list.
     */
    public static ArrayList<String> integerListToStringList(ArrayList<Integer> input) {
        ArrayList<String> result = new ArrayList<>();
        if (canLoopList(input)) {
            for (int v : input)
                result.add(Integer.toString(v));
        }

        return result;
    }

    /**
     * Null or empty input gives an empty list; an element that is not an integer makes
     * Integer.parseInt throw.
     */
    public static ArrayList<Integer> stringListToIntegerList(ArrayList<String> input) {
        ArrayList<Integer> result = new ArrayList<>();
        if (canLoopList(input)) {
            for (String v : input)
                result.add(Integer.parseInt(v));
        }

        return result;
    }

    public static boolean canLoopList(List<?> list) {
        if (list == null || list.isEmpty()) return false;
        return true;
    }

    /**
     * Returns true whenever the system reports an active network, without checking its connection
     * state.
     */
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) return true;
        return false;
    }

    /**
     * Shows the dialog built by DialogScreen for dialogId at once.
     */
    public static void showDialog(Activity activity, int dialogId) {
        DialogScreen.getDialog(activity, dialogId).show();
    }

    /**
     * Preview of a note: its first non-empty line, followed by the two_dots string when the input
     * has more than one line.
     */
    public static String getPreviewNote(Context context, String input) {
        if (input.equals(""))
            return input;

        String note = "";
        // split drops trailing empty strings, so "Hello\n" counts as one line and gets no suffix,
        // while "\nHello" counts as two lines and does.
        String[] noteList = input.split("\n");
        for (String n : noteList) {
            if (n.equals(""))
                continue;
            else {
                note = n;
                break;
            }
        }

        // When every line is empty the result is "" with no suffix.
        return (!note.equals("") && noteList.length > 1) ? note + context.getString(R.string.two_dots) : note;
    }

    /**
     * 37 °C gives 98.6 °F and 100 °C gives 212 °F.
     */
    public static float celsiusToFahrenheit(float celsius) {
        return celsius * 9 / 5 + 32;
    }

    /**
     * 212 °F gives 100 °C and 32 °F gives 0 °C.
     */
    public static float fahrenheitToCelsius(float fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }


    /**
     * Inclusive range of days cycleLength - 15 to cycleLength - 11: a 28-day cycle accepts days 13
     * to 17, and a 14-day cycle gives a range from -1 to 3.
     */
    public static boolean getOvulationCalendarCalc(int cycleLength, int numberOfDay) {
        return numberOfDay <= cycleLength - OVULATION_FINISH_DAYS_FROM_END_OF_CYCLE + 1 && numberOfDay >= cycleLength - OVULATION_START_DAYS_FROM_END_OF_CYCLE + 1;
    }
}
