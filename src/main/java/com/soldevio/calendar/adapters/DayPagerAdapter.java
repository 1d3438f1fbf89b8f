/*
 * Supplies the pages of a day-by-day pager, each a DayFragment for one date. getItem maps the
 * pager position through TrackerLab.getRealPosition to a day counted from startDate and looks that
 * date up in the event history. It builds the pill schedule when the pills calendar is on,
 * computes the cycle state from the period and ovulation sets, and hands everything to
 * DayFragment.getInstance. Each fragment's callbacks are forwarded to this adapter's own
 * listeners. setHistory swaps in new data, and getItemPosition returning POSITION_NONE lets
 * notifyDataSetChanged rebuild the pages with it.
 */
package com.soldevio.calendar.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.soldevio.calendar.fragments.DayFragment;
import com.soldevio.calendar.model.CurrentDayCycle;
import com.soldevio.calendar.model.CurrentDaySchedule;
import com.soldevio.calendar.model.Event;
import com.soldevio.calendar.model.Schedule;
import com.soldevio.calendar.model.TrackerLab;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;

public class DayPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Schedule> pillsSchedule;
    private Date startDate;
    /**
     * Events keyed by date. Lookups use Date.equals, so a key must carry exactly the time value
     * that getDataFromDayPosition produces for that day.
     */
    private Map<Date, Event> history;
    private NavigableSet<Date> menstruationSet, ovulationTrueSet, ovulationFalseSet;
    /**
     * periodLength and initPeriodLength feed the cycle calculation and daysBefore is passed to
     * getNextSchedules. The resource ids, margin and appCategory go to each fragment unchanged.
     */
    private int periodLength, initPeriodLength, lineDividerResourceId, todoBackgroundResourceId, buttonMarginTop,
            daysBefore, appCategory;
    private boolean isPillsCalendarEnabled, isOvulationControlEnabled;
    /**
     * All four listeners are read when a fragment calls back, not when getItem runs, so they must
     * be set before any callback fires.
     */
    private DayPagerAdapter.CheckListener checkListener;
    private DayPagerAdapter.FutureListener futureListener;
    private DayPagerAdapter.ShowListener showListener;
    private DayPagerAdapter.ChangeListener changeListener;

    /**
     * The map, sets and schedule list are kept by reference, so changes made to them later show up
     * in pages built after the change.
     */
    public DayPagerAdapter(FragmentManager fm, Date startDate, Map<Date, Event> history,
                           NavigableSet<Date> menstruationSet, NavigableSet<Date> ovulationTrueSet, NavigableSet<Date> ovulationFalseSet,
                           ArrayList<Schedule> pillsSchedule, int periodLength, int initPeriodLength, int daysBefore, int lineDividerResourceId,
                           int todoBackgroundResourceId, int buttonMarginTop, int appCategory, boolean isPillsCalendarEnabled,
                           boolean isOvulationControlEnabled) {
        super(fm);

        this.startDate = startDate;
        this.history = history;
        this.pillsSchedule = pillsSchedule;
        this.menstruationSet = menstruationSet;
        this.ovulationTrueSet = ovulationTrueSet;
        this.ovulationFalseSet = ovulationFalseSet;
        this.periodLength = periodLength;
        this.initPeriodLength = initPeriodLength;
        this.daysBefore = daysBefore;
        this.lineDividerResourceId = lineDividerResourceId;
        this.todoBackgroundResourceId = todoBackgroundResourceId;
        this.buttonMarginTop = buttonMarginTop;
        this.appCategory = appCategory;
        this.isPillsCalendarEnabled = isPillsCalendarEnabled;
        this.isOvulationControlEnabled = isOvulationControlEnabled;
    }

    @Override
    public Fragment getItem(int position) {
        // The raw pager position is first turned into a day offset by getRealPosition and then
        // into a date relative to startDate.
        position = TrackerLab.getRealPosition(position);
        Date itemDate = TrackerLab.getDataFromDayPosition(startDate, position).getTime();

        // Stays null when there is no history or no event for this date, and the fragment then
        // receives null.
        Event day = null;

        if (history != null) {
            day = history.get(itemDate);
        }

        // Defaults to an empty schedule and an empty map, which the fragment gets whenever the
        // pills calendar is off or there is no schedule list.
        CurrentDaySchedule currentDaySchedule = new CurrentDaySchedule();

        Map<Integer, String> nextSchedules = new HashMap<>();

        if (isPillsCalendarEnabled) {
            if (pillsSchedule != null) {
                currentDaySchedule = TrackerLab.getCurrentDaySchedule(pillsSchedule, itemDate, true);
                nextSchedules = TrackerLab.getNextSchedules(pillsSchedule, itemDate, daysBefore);
            }
        }

        // getCurrentDayPeriod2 derives the cycle, forecast and ovulation data for this date, and
        // all of it is passed as separate arguments below.
        CurrentDayCycle currentDayCycle = TrackerLab.getCurrentDayPeriod2(itemDate, startDate, menstruationSet,
                ovulationTrueSet, ovulationFalseSet, periodLength, initPeriodLength, isOvulationControlEnabled);
        DayFragment dayFragment = DayFragment.getInstance(itemDate, startDate, day,
                currentDaySchedule.getScheduleTimes(), currentDaySchedule.getScheduleTitles(),
                currentDaySchedule.getScheduleIds(), currentDaySchedule.getScheduleComments(), currentDaySchedule.getScheduleTimesList(),
                currentDaySchedule.getScheduleStartDates(), currentDaySchedule.getScheduleDays(), currentDaySchedule.getScheduleCycles(),
                currentDaySchedule.getScheduleBreaks(), currentDaySchedule.getScheduleCounts(),
                currentDayCycle.getCycle(), currentDayCycle.getCycleType(),
                currentDayCycle.getNumberOfDay(), currentDayCycle.getCycleLength(), currentDayCycle.getIsNextPeriodForecast(),
                currentDayCycle.getNextPeriodForecast(), currentDayCycle.getIsOvulation(), currentDayCycle.getOvulation(),
                currentDayCycle.getIsNextOvulationForecast(), currentDayCycle.getNextOvulationForecast(),
                currentDayCycle.getOvulationStartDay(), currentDayCycle.getOvulationFinishDay(), currentDayCycle.getDebugInfo(),
                nextSchedules, lineDividerResourceId, todoBackgroundResourceId, buttonMarginTop, appCategory, isPillsCalendarEnabled);

        // Each forwarder reads the adapter's field at call time, so a listener set after the page
        // was built is still used.
        dayFragment.setOnPeriodCheckListener(new DayFragment.CheckListener() {
            @Override
            public void onPeriodCheck(Date date, boolean checked) {
                checkListener.onPeriodCheck(date, checked);
            }
        });

        dayFragment.setOnItemChangeListener(new DayFragment.ChangeListener() {
            @Override
            public void onItemChange(boolean isAllListDone, Date currentDate, int scheduleTimeId, int scheduleId, boolean formerState) {
                changeListener.onItemChange(isAllListDone, currentDate, scheduleTimeId, scheduleId, formerState);
            }
        });

        dayFragment.setOnItemFutureListener(new DayFragment.FutureListener() {
            @Override
            public void onItemFuture() {
                futureListener.onItemFuture();
            }
        });

        dayFragment.setOnButtonShowListener(new DayFragment.ShowListener() {
            @Override
            public void onButtonShow() {
                showListener.onButtonShow();
            }
        });

        return dayFragment;
    }

    @Override
    public int getCount() {
        // A fixed page count; what date a position shows is decided by getRealPosition in getItem.
        return TrackerLab.PAGE_LIMIT;
    }

    /**
     * Only the fields change. Fragments already built keep the data they were created with until
     * getItem runs for them again.
     */
    public void setHistory(Map<Date, Event> history, NavigableSet<Date> menstruationSet, NavigableSet<Date> ovulationTrueSet,
                           NavigableSet<Date> ovulationFalseSet, ArrayList<Schedule> pillsSchedule, int periodLength,
                           int initPeriodLength, int daysBefore, boolean isPillsCalendarEnabled, boolean isOvulationControlEnabled) {

        this.history = history;
        this.pillsSchedule = pillsSchedule;

        this.menstruationSet = menstruationSet;
        this.ovulationTrueSet = ovulationTrueSet;
        this.ovulationFalseSet = ovulationFalseSet;

        this.periodLength = periodLength;
        this.initPeriodLength = initPeriodLength;
        this.daysBefore = daysBefore;
        this.isPillsCalendarEnabled = isPillsCalendarEnabled;
        this.isOvulationControlEnabled = isOvulationControlEnabled;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void setOnButtonShowListener(DayPagerAdapter.ShowListener listener) {
        this.showListener = listener;
    }

    public void setOnItemChangeListener(DayPagerAdapter.ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnPeriodCheckListener(DayPagerAdapter.CheckListener listener) {
        checkListener = listener;
    }

    public void setOnItemFutureListener(DayPagerAdapter.FutureListener listener) {
        futureListener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public interface ChangeListener {
        /**
         * Reports a schedule item change with whether the whole list is now done and the item's
         * former state.
         */
        void onItemChange(boolean isAllListDone, Date currentDate, int scheduleTimeId, int scheduleId, boolean formerState);
    }

    public interface ShowListener {
        void onButtonShow();
    }

    public interface CheckListener {
        /**
         * Reports a period check change for the given date.
         */
        void onPeriodCheck(Date date, boolean checked);
    }

    public interface FutureListener {
        void onItemFuture();
    }
}
