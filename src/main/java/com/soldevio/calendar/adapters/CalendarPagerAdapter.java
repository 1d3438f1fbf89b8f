/*
 * Supplies the pages of a swipeable calendar, one CalendarFragment per week or per month depending
 * on mode. For each page, getItem works out the first grid date and walks the page's days. From
 * the history, pill schedules and date sets, it builds per-date maps of period flags, sex markers,
 * pill completion and cycle type. These inputs come from the constructor or setHistory and are
 * shared by every page built afterwards. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged rebuilds every page. Day clicks on any page go to the listener set with
 * setOnItemClickListener.
 */
package com.soldevio.calendar.adapters;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldevio.calendar.fragments.CalendarFragment;
import com.soldevio.calendar.model.CurrentDaySchedule;
import com.soldevio.calendar.model.Event;
import com.soldevio.calendar.model.Schedule;
import com.soldevio.calendar.model.TrackerLab;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * TrackerLab.MODE_WEEK gives week pages; any other value takes the month branch in getItem.
     */
    private int mode;
    /**
     * Anchor that page offsets are counted from. Its time of day carries into every page date, so
     * history keys must share it.
     */
    private Date startDate;
    private Date currentDate;
    /**
     * May be null, in which case pages get empty maps and no cycle types.
     */
    private Map<Date, Event> history;
    private NavigableSet<Date> menstruationSet;
    private NavigableSet<Date> ovulationTrueSet;
    private NavigableSet<Date> ovulationFalseSet;
    private ArrayList<Schedule> pillsSchedule;
    private int periodLength;
    private int backgroundDrawableResourceId;
    private int backgroundForecastDrawableResourceId;
    private ClickListener clickListener;
    FragmentManager fragmentManager;

    private int initPeriodLength;
    private boolean isPillsCalendarEnabled;
    private boolean isOvulationControlEnabled;
    private boolean isCalendarView;

    public CalendarPagerAdapter(FragmentManager fragmentManager, int mode, Date startDate, Date currentDate,
                                Map<Date, Event> history, NavigableSet<Date> menstruationSet, NavigableSet<Date> ovulationTrueSet,
                                NavigableSet<Date> ovulationFalseSet, ArrayList<Schedule> pillsSchedule,
                                int periodLength, int initPeriodLength, int backgroundDrawableResourceId, int backgroundForecastDrawableResourceId,
                                boolean isPillsCalendarEnabled, boolean isOvulationControlEnabled, boolean isCalendarView) {
        super(fragmentManager);

        this.mode = mode;
        this.startDate = startDate;
        this.currentDate = currentDate;
        this.fragmentManager = fragmentManager;
        this.history = history;
        this.pillsSchedule = pillsSchedule;
        this.menstruationSet = menstruationSet;
        this.ovulationTrueSet = ovulationTrueSet;
        this.ovulationFalseSet = ovulationFalseSet;
        this.periodLength = periodLength;
        this.initPeriodLength = initPeriodLength;
        this.backgroundDrawableResourceId = backgroundDrawableResourceId;
        this.backgroundForecastDrawableResourceId = backgroundForecastDrawableResourceId;
        this.isPillsCalendarEnabled = isPillsCalendarEnabled;
        this.isOvulationControlEnabled = isOvulationControlEnabled;
        this.isCalendarView = isCalendarView;
    }

    @Override
    public Fragment getItem(int i) {
        // Turns the pager index into an offset from startDate, counted in weeks or months.
        int relativePosition = TrackerLab.getRealPosition(i);
        Map<Date, Boolean> pillsTakenMap = new HashMap<>();
        Map<Date, Boolean> sexMap = new HashMap<>();
        Map<Date, Boolean> periodsMap = new HashMap<>();
        ArrayList<Date> forecastPeriodDays = new ArrayList<>();
        ArrayList<Date> historyOvulationDays = new ArrayList<>();
        Map<Date, Integer> typeMap = new HashMap<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        int daysCount = TrackerLab.WEEK_DAYS_COUNT;
        if (mode == TrackerLab.MODE_WEEK) {
            calendar.add(Calendar.DATE, relativePosition * TrackerLab.WEEK_DAYS_COUNT);
        } else {
            daysCount = TrackerLab.MONTH_DAYS_COUNT;
            // Month pages start from the 1st, so the grid begins with the week that holds the
            // first of the month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, relativePosition);
        }
        // Steps back to the locale's first day of the week. Example: for a Wednesday (DAY_OF_WEEK
        // 4) with Sunday first (1), (4 + 7 - 1) % 7 = 3 days back; with Monday first (2), it is 2
        // days back, landing on Monday.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 7 - calendar.getFirstDayOfWeek()) % 7));
        Date firstDate = calendar.getTime();

        // With no history the loop is skipped, and the fragment gets empty maps and only its
        // firstDate.
        if (history != null) {

            // calendar moves one day per pass, so the loop covers daysCount consecutive dates from
            // firstDate.
            for (int j = 0; j < daysCount; j++) {
                Date date = calendar.getTime();

                CurrentDaySchedule currentDaySchedule;
                // With the pill calendar off, the day's schedule is a default CurrentDaySchedule
                // rather than one looked up in pillsSchedule.
                if (!isPillsCalendarEnabled) {
                    currentDaySchedule = new CurrentDaySchedule();
                } else {
                    currentDaySchedule = TrackerLab.getCurrentDaySchedule(pillsSchedule, date, true);
                }

                // Date equality compares exact milliseconds, so a day matches only when its
                // history key has the same time of day as the dates built from startDate.
                Event event = history.get(date);
                if (event != null) {

                    periodsMap.put(date, event.getIsPeriod());

                    // A sex value of 2 maps to true and 1 to false; any other value leaves the day
                    // out of sexMap.
                    if (event.getSex() == 2) {
                        sexMap.put(date, true);
                    } else if (event.getSex() == 1) {
                        sexMap.put(date, false);
                    }

                    if (currentDaySchedule.getScheduleTimesIds().size() > 0) {
                        int deletedPillsCount = 0;
                        int takenPillsCount = 0;
                        for (Integer timeId : currentDaySchedule.getScheduleTimesIds()) {
                            if (event.getPillsTakenIdList().contains(timeId)) {
                                takenPillsCount++;
                            }
                            if (event.getPillsDeletedIdList().contains(timeId)) {
                                deletedPillsCount++;
                            }
                        }
                        // A day counts as taken when every scheduled time is either taken or
                        // deleted, and it gets no entry when all times were deleted. Example: with
                        // three times, one deleted and two taken gives 1 + 2 = 3, so true; one
                        // deleted and one taken gives 2, so false; three deleted adds no entry.
                        if (currentDaySchedule.getScheduleTimesIds().size() > deletedPillsCount) {
                            if (takenPillsCount + deletedPillsCount == currentDaySchedule.getScheduleTimesIds().size()) {
                                pillsTakenMap.put(date, true);
                            } else {
                                pillsTakenMap.put(date, false);
                            }
                        }
                    }
                } else {
                    // A day with scheduled pills but no event is marked as not taken.
                    if (currentDaySchedule.getScheduleTimesIds().size() > 0) {
                        pillsTakenMap.put(date, false);
                    }
                }

                // Every day in the range gets a cycle type, whether or not it has an event.
                typeMap.put(date, TrackerLab.getCurrentDayPeriod2(date, startDate, menstruationSet, ovulationTrueSet, ovulationFalseSet,
                        periodLength, initPeriodLength, isOvulationControlEnabled).getCalendarType());

                calendar.add(Calendar.DATE, 1);
            }
        }

        CalendarFragment calendarFragment = CalendarFragment.getInstance(startDate, currentDate, firstDate, relativePosition, mode,
                periodsMap, pillsTakenMap, sexMap, forecastPeriodDays, historyOvulationDays, typeMap,
                backgroundDrawableResourceId, backgroundForecastDrawableResourceId, isCalendarView);

        // Forwards to this adapter's listener, read when the click comes.
        calendarFragment.setOnItemClickListener(new CalendarFragment.ClickListener() {
            @Override
            public void onItemClick(int mode, int position) {
                clickListener.onItemClick(mode, position);
            }
        });
        return calendarFragment;
    }

    @Override
    public int getCount() {
        // Fixed page count from TrackerLab, independent of the data.
        return TrackerLab.PAGE_LIMIT;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no fragment state, so pages are always built fresh by getItem.
        return null;
    }

    public void updateCurrentDate(Date date) {
        // Only pages built after this call see the new date; existing pages keep theirs until they
        // are rebuilt.
        currentDate = date;
    }

    public void setHistory(Map<Date, Event> history, NavigableSet<Date> menstruationSet, NavigableSet<Date> ovulationTrueSet,
                           NavigableSet<Date> ovulationFalseSet, ArrayList<Schedule> pillsSchedule, int periodLength, int initPeriodLength,
                           boolean isPillsCalendarEnabled, boolean isOvulationControlEnabled, boolean isCalendarView) {
        // Replaces all data inputs at once, and pages pick them up when getItem next runs. mode,
        // startDate and the background resources stay as given to the constructor.
        this.history = history;
        this.pillsSchedule = pillsSchedule;
        this.menstruationSet = menstruationSet;
        this.ovulationTrueSet = ovulationTrueSet;
        this.ovulationFalseSet = ovulationFalseSet;
        this.periodLength = periodLength;
        this.initPeriodLength = initPeriodLength;
        this.isPillsCalendarEnabled = isPillsCalendarEnabled;
        this.isOvulationControlEnabled = isOvulationControlEnabled;
        this.isCalendarView = isCalendarView;
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ClickListener clickListener) {
        // Must be set before the user taps a day, since the forwarding listener in getItem calls
        // it directly.
        this.clickListener = clickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys and
        // recreates all of them through getItem.
        return POSITION_NONE;
    }

    /**
     * Receives the page mode and the position the fragment reports.
     */
    public interface ClickListener {
        void onItemClick(int mode, int position);
    }
}
