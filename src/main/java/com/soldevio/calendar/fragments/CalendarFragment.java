/*
 * Shows one page of a paged calendar, either a seven-day week or a month grid, built from dates
 * and day-marking data passed in at creation. getInstance packs every value into the argument
 * Bundle, and onCreate unpacks it. onViewCreated then binds the views, fills the grid through
 * updateCalendar and loads the bounce animations. updateCalendar lists the page's dates from
 * firstDate, finds which cells hold currentDate and startDate, and hands everything to a
 * CalendarGridAdapter. The adapter's clicks go to one ClickListener shared by all instances, and
 * the update methods restyle or check cells already on screen.
 */
package com.soldevio.calendar.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.calendar.CalendarGridAdapter;
import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.model.TrackerLab;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CalendarFragment extends Fragment {
    private static final String ARG_FIRST_DATE = "ARG_FIRST_DATE";
    private static final String ARG_CURRENT_DATE = "ARG_CURRENT_DATE";
    private static final String ARG_START_DATE = "ARG_START_DATE";
    private static final String ARG_CALENDAR_MODE = "ARG_CALENDAR_MODE";
    private static final String ARG_PAGE_POSITION = "ARG_PAGE_POSITION";
    private static final String ARG_HISTORY_PERIOD_DAYS = "ARG_HISTORY_PERIOD_DAYS";
    private static final String ARG_FORECAST_PERIOD_DAYS = "ARG_FORECAST_PERIOD_DAYS";
    private static final String ARG_HISTORY_BACKGROUND_DAYS = "ARG_HISTORY_BACKGROUND_DAYS";
    private static final String ARG_HISTORY_OVULATION_DAYS = "ARG_HISTORY_OVULATION_DAYS";
    private static final String ARG_HISTORY_PILLS_TAKEN = "ARG_HISTORY_PILLS_TAKEN";
    private static final String ARG_HISTORY_SEX = "ARG_HISTORY_SEX";
    private static final String ARG_CALENDAR_VIEW = "ARG_CALENDAR_VIEW";
    private static final String ARG_BACKGROUND_RES = "ARG_BACKGROUND_RES";
    private static final String ARG_BACKGROUND_FORECAST_RES = "ARG_BACKGROUND_FORECAST_RES";
    private boolean isCalendarView;
    /**
     * Background drawable for cells given period style 1 in updatePeriodDays; it is also passed to
     * the adapter along with the forecast drawable that style 3 uses.
     */
    private int backgroundDrawableResourceId;
    private int backgroundForecastDrawableResourceId;
    private BounceInterpolator interpolator;
    private Animation animationPeriodStart;
    private Animation animationTodoItem;
    private Date firstDate;
    private Date startDate;
    private Date currentDate;
    /**
     * Page index. In month mode it is the number of months added to the first day of startDate's
     * month to choose the month named in the header.
     */
    private int position;
    /**
     * Compared against TrackerLab.MODE_MONTH; any other value is treated as a week page.
     */
    private int mode;
    private TextView txtWeekDay1;
    private TextView txtWeekDay2;
    private TextView txtWeekDay3;
    private TextView txtWeekDay4;
    private TextView txtWeekDay5;
    private TextView txtWeekDay6;
    private TextView txtWeekDay7;
    private TextView txtMonthFrom;
    private TextView txtYearFrom;
    private TextView txtMonthTo;
    private TextView txtYearTo;
    private TextView txtDateDivider;
    private CalendarGridAdapter calendarGridAdapter;
    /**
     * Static, so the listener set through any instance receives the clicks of every fragment's
     * grid, and a later call replaces it for all pages.
     */
    private static ClickListener clickListener;
    private ArrayList<Date> forecastPeriodDays;
    private ArrayList<Date> historyOvulationDays;
    /**
     * These maps and lists are only stored and passed on by this class; the adapter decides how
     * each marks a day.
     */
    private Map<Date, Integer> backgroundMap;
    private Map<Date, Boolean> historyPeriodDays;
    private Map<Date, Boolean> historyPillsTaken;
    private Map<Date, Boolean> historySex;
    private RecyclerView grid;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Keeps all of the fragment's state in its arguments, so the system can recreate the page with
     * the same data. The maps are cast to Serializable, so callers must pass a Serializable
     * implementation such as HashMap, or the cast throws ClassCastException.
     */
    public static CalendarFragment getInstance(
        Date startDate,
        Date currentDate,
        Date firstDate,
        int position,
        int mode,
        Map<Date, Boolean> historyPeriodDays,
        Map<Date, Boolean> historyPillsTaken,
        Map<Date, Boolean> historySex,
        ArrayList<Date> forecastPeriodDays,
        ArrayList<Date> historyOvulationDays,
        Map<Date, Integer> backgroundMap,
        int backgroundDrawableResourceId,
        int backgroundForecastDrawableResourceId,
        boolean isCalendarView) {
        CalendarFragment f = new CalendarFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_HISTORY_PERIOD_DAYS, (Serializable) historyPeriodDays);
        bundle.putSerializable(ARG_HISTORY_PILLS_TAKEN, (Serializable) historyPillsTaken);
        bundle.putSerializable(ARG_HISTORY_SEX, (Serializable) historySex);
        bundle.putSerializable(ARG_FORECAST_PERIOD_DAYS, forecastPeriodDays);
        bundle.putSerializable(ARG_HISTORY_OVULATION_DAYS, historyOvulationDays);
        bundle.putSerializable(ARG_HISTORY_BACKGROUND_DAYS, (Serializable) backgroundMap);
        bundle.putSerializable(ARG_START_DATE, startDate);
        bundle.putSerializable(ARG_CURRENT_DATE, currentDate);
        bundle.putSerializable(ARG_FIRST_DATE, firstDate);
        bundle.putInt(ARG_PAGE_POSITION, position);
        bundle.putInt(ARG_CALENDAR_MODE, mode);
        bundle.putInt(ARG_BACKGROUND_RES, backgroundDrawableResourceId);
        bundle.putInt(ARG_BACKGROUND_FORECAST_RES, backgroundForecastDrawableResourceId);
        bundle.putBoolean(ARG_CALENDAR_VIEW, isCalendarView);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: the dates and maps stay null and the
        // ints stay 0.
        if (getArguments() != null) {
            historyPeriodDays = (Map<Date, Boolean>) getArguments().getSerializable(ARG_HISTORY_PERIOD_DAYS);
            historyPillsTaken = (Map<Date, Boolean>) getArguments().getSerializable(ARG_HISTORY_PILLS_TAKEN);
            historySex = (Map<Date, Boolean>) getArguments().getSerializable(ARG_HISTORY_SEX);
            forecastPeriodDays = (ArrayList<Date>) getArguments().getSerializable(ARG_FORECAST_PERIOD_DAYS);
            historyOvulationDays = (ArrayList<Date>) getArguments().getSerializable(ARG_HISTORY_OVULATION_DAYS);
            backgroundMap = (Map<Date, Integer>) getArguments().getSerializable(ARG_HISTORY_BACKGROUND_DAYS);
            startDate = (Date) getArguments().getSerializable(ARG_START_DATE);
            currentDate = (Date) getArguments().getSerializable(ARG_CURRENT_DATE);
            firstDate = (Date) getArguments().getSerializable(ARG_FIRST_DATE);
            position = getArguments().getInt(ARG_PAGE_POSITION);
            mode = getArguments().getInt(ARG_CALENDAR_MODE);
            isCalendarView = getArguments().getBoolean(ARG_CALENDAR_VIEW);
            backgroundDrawableResourceId = getArguments().getInt(ARG_BACKGROUND_RES);
            backgroundForecastDrawableResourceId = getArguments().getInt(ARG_BACKGROUND_FORECAST_RES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        // When isRTL reports true, the whole page is turned 180 degrees around its vertical axis,
        // which mirrors its layout left to right.
        if (TrackerLab.isRTL()) {
            view.setRotationY(180f);
        }
        return view;
    }

    public void updateTodoDay(int todoItemPosition, boolean done, boolean animation) {
        if (grid != null) {
            if (grid.getChildCount() > 0) {
                FrameLayout layout = (FrameLayout) grid.getChildAt(todoItemPosition).findViewById(R.id.layout_pills);
                if (done) {
                    layout.setBackgroundResource(R.drawable.todo_done);
                    if (animation) {
                        layout.startAnimation(animationTodoItem);
                    }
                } else {
                    layout.setBackgroundResource(R.drawable.todo_need);
                    if (animation) {
                        layout.startAnimation(animationTodoItem);
                    }
                }
            }
        }
    }

    /**
     * Each key is a child index in the grid and each value a style code: 0 the plain date
     * background, 1 the period background, 2 the ovulation selector, 3 the forecast background.
     * Any other code leaves the cell's look unchanged but still plays the animation if requested.
     */
    public void updatePeriodDays(Map<Integer, Integer> dayMap, boolean animation) {
        if (grid != null) {
            if (grid.getChildCount() > 0) {
                for (Map.Entry<Integer, Integer> pair : dayMap.entrySet()) {
                    RadioButton radioDayItem = (RadioButton) grid.getChildAt(pair.getKey()).findViewById(R.id.radio_day_item);

                    switch (pair.getValue()) {
                        case 0:
                            radioDayItem.setBackgroundResource(R.drawable.radio_background_date);
                            radioDayItem.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text_primary));
                            break;
                        case 1:
                            radioDayItem.setBackgroundResource(backgroundDrawableResourceId);
                            radioDayItem.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text_title));
                            break;
                        case 2:
                            radioDayItem.setBackgroundResource(R.drawable.ovulation_selector);
                            radioDayItem.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text_primary));
                            break;
                        case 3:
                            radioDayItem.setBackgroundResource(backgroundForecastDrawableResourceId);
                            radioDayItem.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text_primary));
                            break;
                    }
                    // One Animation instance is started on each restyled cell in turn.
                    if (animation)
                        radioDayItem.startAnimation(animationPeriodStart);
                }
            }
        }
    }

    /**
     * Checks the radio button in cell cellNumber and unchecks every other one. Passing -1, which
     * updateCalendar uses for a date not on the page, therefore clears the selection.
     */
    public void updateCurrentDate(int cellNumber) {
        if (grid != null) {
            int cellCount = grid.getChildCount();
            if (cellCount > 0) {
                for (int i = 0; i < cellCount; i++) {
                    View element = grid.getChildAt(i).findViewById(R.id.radio_day_item);
                    // Cells that have no radio_day_item view are skipped.
                    if (element != null)
                        if (element instanceof RadioButton) {
                            // Check only the selected cell
                            if (i == cellNumber)
                                ((RadioButton) element).setChecked(true);
                            else
                                ((RadioButton) element).setChecked(false);
                        }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initElements(view);

        // updateCalendar writes to the header views and the grid that initElements binds, so it
        // must run after it.
        updateCalendar();

        //animation for period start
        interpolator = new BounceInterpolator(0.2, 15);
        // The animations are loaded only after the grid is filled; the update methods start them,
        // so they rely on onViewCreated having finished.
        animationPeriodStart = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        animationPeriodStart.setInterpolator(interpolator);

        //animation for todo items
        animationTodoItem = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        // Both animations share the same interpolator instance.
        animationTodoItem.setInterpolator(interpolator);
    }

    private void initElements(View view) {
        // All three typefaces are loaded from the same font asset, the one named by
        // custom_font_light.
        Typeface weekDayTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        Typeface yearTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        Typeface monthTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.custom_font_light));

        txtMonthFrom = (TextView) view.findViewById(R.id.month_from);
        txtMonthFrom.setTypeface(monthTypeface);
        txtYearFrom = (TextView) view.findViewById(R.id.year_from);
        txtYearFrom.setTypeface(yearTypeface);
        txtMonthTo = (TextView) view.findViewById(R.id.month_to);
        txtMonthTo.setTypeface(monthTypeface);
        txtYearTo = (TextView) view.findViewById(R.id.year_to);
        txtYearTo.setTypeface(yearTypeface);
        txtDateDivider = (TextView) view.findViewById(R.id.date_divider);
        txtDateDivider.setTypeface(yearTypeface);

        Calendar cal = Calendar.getInstance();
        // Starting from Sunday makes weekDays indexes 0 to 6 run Sunday to Saturday, so each
        // Calendar day constant minus one is its index.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        CharSequence[] weekDays = new CharSequence[TrackerLab.WEEK_DAYS_COUNT];
        CharSequence[] dispWeekDays = new CharSequence[TrackerLab.WEEK_DAYS_COUNT];
        for (int i = 0; i < TrackerLab.WEEK_DAYS_COUNT; i++) {
            // From Jelly Bean MR2 on, the short day name is used; older systems get the name from
            // dayOfWeekName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                weekDays[i] = TrackerLab.dayOfWeekShortName(cal.getTime());
            else
                weekDays[i] = TrackerLab.dayOfWeekName(cal.getTime());
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }
        int startDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        // Rotates the names so the first column is the locale's first day of the week. Example:
        // with a Monday start, i runs 2 to 8. i = 2..7 take weekDays[1..6] (Monday to Saturday),
        // and i = 8 exceeds SATURDAY, so it takes weekDays[8 - 7 - 1] = weekDays[0], Sunday, for
        // the last column.
        for (int i = startDayOfWeek; i < startDayOfWeek + TrackerLab.WEEK_DAYS_COUNT; i++) {
            if (i > Calendar.SATURDAY)
                dispWeekDays[i - startDayOfWeek] = weekDays[i - TrackerLab.WEEK_DAYS_COUNT - 1];
            else
                dispWeekDays[i - startDayOfWeek] = weekDays[i - 1];
        }

        txtWeekDay1 = (TextView) view.findViewById(R.id.week_day_name_1);
        txtWeekDay1.setText(String.valueOf(dispWeekDays[0]));
        txtWeekDay1.setTypeface(weekDayTypeface);
        txtWeekDay2 = (TextView) view.findViewById(R.id.week_day_name_2);
        txtWeekDay2.setText(String.valueOf(dispWeekDays[1]));
        txtWeekDay2.setTypeface(weekDayTypeface);
        txtWeekDay3 = (TextView) view.findViewById(R.id.week_day_name_3);
        txtWeekDay3.setText(String.valueOf(dispWeekDays[2]));
        txtWeekDay3.setTypeface(weekDayTypeface);
        txtWeekDay4 = (TextView) view.findViewById(R.id.week_day_name_4);
        txtWeekDay4.setText(String.valueOf(dispWeekDays[3]));
        txtWeekDay4.setTypeface(weekDayTypeface);
        txtWeekDay5 = (TextView) view.findViewById(R.id.week_day_name_5);
        txtWeekDay5.setText(String.valueOf(dispWeekDays[4]));
        txtWeekDay5.setTypeface(weekDayTypeface);
        txtWeekDay6 = (TextView) view.findViewById(R.id.week_day_name_6);
        txtWeekDay6.setText(String.valueOf(dispWeekDays[5]));
        txtWeekDay6.setTypeface(weekDayTypeface);
        txtWeekDay7 = (TextView) view.findViewById(R.id.week_day_name_7);
        txtWeekDay7.setText(String.valueOf(dispWeekDays[6]));
        txtWeekDay7.setTypeface(weekDayTypeface);

        // One column per weekday, so the adapter's consecutive dates fill the grid one week per
        // row, under the rotated day names.
        layoutManager = new GridLayoutManager(getContext(), TrackerLab.WEEK_DAYS_COUNT);
        grid = (RecyclerView) view.findViewById(R.id.calendar_grid);
        grid.setHasFixedSize(true);
        grid.setLayoutManager(layoutManager);
    }

    public void updateCalendar() {
        // Built with the default locale, so month and year text follow the device language.
        SimpleDateFormat monthFormat = new SimpleDateFormat(TrackerLab.MONTH_FORMAT);
        SimpleDateFormat yearFormat = new SimpleDateFormat(TrackerLab.YEAR_FORMAT);
        SimpleDateFormat dayFormatShort = new SimpleDateFormat(TrackerLab.DATE_TO_INT_FORMAT);
        SimpleDateFormat monthYearFormat = new SimpleDateFormat(TrackerLab.MONTH_TO_INT_FORMAT);

        // firstDateCalLast becomes the last date on the page: firstDate plus offset days.
        Calendar firstDateCalLast = Calendar.getInstance();
        firstDateCalLast.setTime(firstDate);

        int cellNumber = 0;
        // -1 means the date is not on this page, and the adapter receives -1 in that case.
        int currentDateNumber = -1;
        int startDateNumber = -1;
        boolean findDate = true;
        boolean findStartDate = true;
        boolean isMonthMode = false;
        String currentMonthString = "";
        int maxDays = TrackerLab.WEEK_DAYS_COUNT;
        // offset is the gap in days from the first cell to the last: 6 for a seven-cell week, 41
        // in month mode.
        int offset = 6;

        // mode 1 shows a whole month (6 weeks), otherwise a single week
        if (mode == TrackerLab.MODE_MONTH) {
            maxDays = TrackerLab.MONTH_DAYS_COUNT;
            offset = 41;
            isMonthMode = true;
        }
        // Example: a week page starting on the 29th of a 31-day month ends on the 4th of the next
        // month, and the header then shows two months.
        firstDateCalLast.add(Calendar.DAY_OF_MONTH, offset);

        Calendar cal = Calendar.getInstance();
        cal.setTime(firstDate);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);

        // monthCal starts on the first of startDate's month and moves forward position months.
        // With position 2, the header names the month two after startDate's, even when firstDate
        // falls in the month before it.
        if (isMonthMode) {
            Calendar monthCal = Calendar.getInstance();
            monthCal.setTime(startDate);
            monthCal.set(Calendar.DAY_OF_MONTH, 1);
            monthCal.add(Calendar.MONTH, position);

            // Passed to the adapter as the page's month key; week pages pass an empty string.
            currentMonthString = monthYearFormat.format(monthCal.getTime());

            txtMonthFrom.setText(monthFormat.format(monthCal.getTime()));
            txtYearFrom.setText(yearFormat.format(monthCal.getTime()));

            txtMonthTo.setVisibility(View.GONE);
            txtYearTo.setVisibility(View.GONE);
            txtDateDivider.setVisibility(View.GONE);
        } else {
            String monthFrom = monthFormat.format(firstDate);
            String yearFrom = yearFormat.format(firstDate);
            String monthTo = monthFormat.format(firstDateCalLast.getTime());
            String yearTo = yearFormat.format(firstDateCalLast.getTime());
            currentMonthString = "";

            txtMonthFrom.setText(monthFrom);

            // Only the formatted month names are compared. When they match, the header shows one
            // month and year; otherwise the second month is shown too.
            if (monthFrom.equals(monthTo)) {
                txtYearFrom.setText(yearFrom);
                txtMonthTo.setVisibility(View.GONE);
                txtYearTo.setVisibility(View.GONE);
                txtDateDivider.setVisibility(View.GONE);
            } else { // monthFrom is not equal to monthTo
                // Same year: yearFrom is hidden and the year appears once after the second month.
                // Different years, as in a week spanning the new year, show both years.
                if (yearFrom.equals(yearTo)) {
                    txtYearFrom.setVisibility(View.GONE);
                    txtMonthTo.setText(monthTo);
                    txtYearTo.setText(yearTo);
                } else {
                    txtYearFrom.setText(yearFrom);
                    txtMonthTo.setText(monthTo);
                    txtYearTo.setText(yearTo);
                }
            }
        }

        // This range check only skips the per-day search below. A date outside the page keeps its
        // index at -1. The last day is compared as a yyyyMMdd string, so any clock time on it
        // passes.
        String lastDay = dayFormatShort.format(firstDateCalLast.getTime());
        if (currentCal.before(cal) || dayFormatShort.format(currentDate).compareTo(lastDay) > 0)
            findDate = false;

        // The same bounds decide whether startDate's cell is searched for.
        if (startCal.before(cal) || dayFormatShort.format(startDate).compareTo(lastDay) > 0)
            findStartDate = false;

        ArrayList<Date> aDate = new ArrayList<>();

        // Adds one date per cell, from firstDate, until maxDays cells exist. Comparing day strings
        // ignores the clock time, and only the first matching cell is recorded for each date.
        while (aDate.size() < maxDays) {
            Date nextDate = cal.getTime();
            aDate.add(nextDate);

            if (findDate)
                if (dayFormatShort.format(nextDate).equals(dayFormatShort.format(currentDate))) {
                    currentDateNumber = cellNumber;
                    findDate = false;
                }

            if (findStartDate)
                if (dayFormatShort.format(nextDate).equals(dayFormatShort.format(startDate))) {
                    startDateNumber = cellNumber;
                    findStartDate = false;
                }
            // Calendar rolls the month and year over when the day passes the end of the month.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            cellNumber++;
        }

        // A new adapter is built on every call, so updateCalendar can be called again to rebuild
        // the page from the current fields.
        calendarGridAdapter = new CalendarGridAdapter(getContext(), mode, aDate, startDateNumber, currentDateNumber, currentMonthString,
            historyPeriodDays, historyPillsTaken, historySex, forecastPeriodDays, historyOvulationDays, backgroundMap,
            backgroundDrawableResourceId, backgroundForecastDrawableResourceId , isCalendarView);

        grid.setAdapter(calendarGridAdapter);
        // The listener is attached to each new adapter and forwards the reported mode and cell
        // number to the shared static listener.
        calendarGridAdapter.setOnItemClickListener(new CalendarGridAdapter.ClickListener() {
            @Override
            public void onItemClick(int mode, int position) {
                clickListener.onItemClick(mode, position);
            }
        });
    }

    /**
     * Writes the static field, so the listener applies to every CalendarFragment instance, not
     * only this one.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        CalendarFragment.clickListener = clickListener;
    }


    /**
     * Receives the mode and the cell number the grid adapter reports for a clicked day.
     */
    public interface ClickListener {
        void onItemClick(int mode, int position);
    }
}
