/*
 * Shows either a month or a single week of dates in a seven-column grid, with a header naming the
 * months and years covered. The factory stores the start date, mode and current date in the
 * arguments bundle, and onCreate reads them back. onViewCreated calls initElements before
 * updateCalendar because updateCalendar writes into the views and grid that initElements looks up.
 * initElements fills the weekday header in the locale's week order. updateCalendar walks back from
 * the start date to the first day of its week, builds the list of dates and hands it, with the
 * index of the current date, to a new grid adapter.
 */
package com.soldevio.calendar.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.calendar.TestCalendarGridAdapter;
import com.soldevio.calendar.model.TrackerLab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The Calendar fragment
 */
public class TestCalendarFragment extends Fragment
{

    /**
     * Grid whose adapter is replaced on every updateCalendar call.
     */
    private RecyclerView grid;
    private RecyclerView.LayoutManager layoutManager;
    private TestCalendarGridAdapter calendarGridAdapter;

    private static final String ARG_START_DATE = "ARG_START_DATE";
    private static final String ARG_CALENDAR_MODE = "ARG_CALENDAR_MODE";
    private static final String ARG_CURRENT_DATE = "ARG_CURRENT_DATE";

    /**
     * Date the shown period is built around; read from the arguments in onCreate and needed
     * non-null by updateCalendar.
     */
    private Date startDate;
    /**
     * Compared with TrackerLab.MODE_MONTH; any other value gives the week layout.
     */
    private int mode;
    /**
     * Date whose grid index is passed to the adapter; only its value formatted with
     * DATE_TO_INT_FORMAT is compared.
     */
    private Date currentDate;

    private TextView txtMonthFrom, txtYearFrom, txtMonthTo, txtYearTo, txtDateDivider,
            txtWeekDay1, txtWeekDay2, txtWeekDay3, txtWeekDay4, txtWeekDay5, txtWeekDay6, txtWeekDay7;

    /**
     * All three values go into the arguments bundle rather than fields, so the framework can
     * restore them when it recreates the fragment; both dates are stored as Serializable.
     */
    public static TestCalendarFragment getInstance(Date startDate, int mode, Date currentDate) {
        TestCalendarFragment fragment = new TestCalendarFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_START_DATE, startDate);
        args.putSerializable(ARG_CURRENT_DATE, currentDate);
        args.putInt(ARG_CALENDAR_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null dates and mode 0.
        if (getArguments() != null) {
            startDate = (Date) getArguments().getSerializable(ARG_START_DATE);
            currentDate = (Date) getArguments().getSerializable(ARG_CURRENT_DATE);
            mode = getArguments().getInt(ARG_CALENDAR_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initElements(view);
        updateCalendar();
    }

    private void initElements(View view) {

        // Both typefaces come from the same font asset, and each createFromAsset call loads it
        // again.
        Typeface materialTypeFace = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.custom_font_light));
        Typeface labelTypeFace = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), getString(R.string.custom_font_light));


        txtMonthFrom = (TextView) view.findViewById(R.id.month_from);
        txtMonthFrom.setTypeface(labelTypeFace);
        txtYearFrom = (TextView) view.findViewById(R.id.year_from);
        txtYearFrom.setTypeface(labelTypeFace);
        txtMonthTo = (TextView) view.findViewById(R.id.month_to);
        txtMonthTo.setTypeface(labelTypeFace);
        txtYearTo = (TextView) view.findViewById(R.id.year_to);
        txtYearTo.setTypeface(labelTypeFace);
        txtDateDivider = (TextView) view.findViewById(R.id.date_divider);
        txtDateDivider.setTypeface(labelTypeFace);

        // Moves to the Sunday of the current week, so weekDays[0] holds Sunday's name and each
        // one-day step fills the next index through Saturday.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        CharSequence[] weekDays = new CharSequence[TrackerLab.WEEK_DAYS_COUNT];

        for (int i = 0; i < TrackerLab.WEEK_DAYS_COUNT; i++) {
            // From API 18 the short day name is used; older releases get the full name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                weekDays[i] = TrackerLab.dayOfWeekShortName(calendar.getTime());
            } else {
                weekDays[i] = TrackerLab.dayOfWeekName(calendar.getTime());
            }
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        CharSequence[] localizedWeekDays = new CharSequence[TrackerLab.WEEK_DAYS_COUNT];

        // Reorder week day names so the locale's first day of week comes first
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        // Index i covers one week starting at firstDayOfWeek. Values past WEEK_DAYS_COUNT wrap
        // back, and the final -1 turns the 1-based Calendar day into a weekDays index. Example
        // with Monday first (2) and a count of 7: i = 2..8 reads indices 1..6 and then 8-7-1 = 0,
        // so Sunday ends up last.
        for (int i = firstDayOfWeek; i < TrackerLab.WEEK_DAYS_COUNT + firstDayOfWeek; i++) {
            localizedWeekDays[i - firstDayOfWeek] = weekDays[(i > TrackerLab.WEEK_DAYS_COUNT? i - TrackerLab.WEEK_DAYS_COUNT: i) - 1];
        }

            txtWeekDay1 = (TextView) view.findViewById(R.id.week_day_name_1);
            txtWeekDay1.setText(String.valueOf(localizedWeekDays[0]));
            txtWeekDay1.setTypeface(materialTypeFace);

            txtWeekDay2 = (TextView) view.findViewById(R.id.week_day_name_2);
            txtWeekDay2.setText(String.valueOf(localizedWeekDays[1]));
            txtWeekDay2.setTypeface(materialTypeFace);

            txtWeekDay3 = (TextView) view.findViewById(R.id.week_day_name_3);
            txtWeekDay3.setText(String.valueOf(localizedWeekDays[2]));
            txtWeekDay3.setTypeface(materialTypeFace);

            txtWeekDay4 = (TextView) view.findViewById(R.id.week_day_name_4);
            txtWeekDay4.setText(String.valueOf(localizedWeekDays[3]));
            txtWeekDay4.setTypeface(materialTypeFace);

            txtWeekDay5 = (TextView) view.findViewById(R.id.week_day_name_5);
            txtWeekDay5.setText(String.valueOf(localizedWeekDays[4]));
            txtWeekDay5.setTypeface(materialTypeFace);

            txtWeekDay6 = (TextView) view.findViewById(R.id.week_day_name_6);
            txtWeekDay6.setText(String.valueOf(localizedWeekDays[5]));
            txtWeekDay6.setTypeface(materialTypeFace);

            txtWeekDay7 = (TextView) view.findViewById(R.id.week_day_name_7);
            txtWeekDay7.setText(String.valueOf(localizedWeekDays[6]));
            txtWeekDay7.setTypeface(materialTypeFace);

        // The span count equals the weekday count, so each grid row holds one week under the
        // header labels.
        layoutManager = new GridLayoutManager(getContext(),TrackerLab.WEEK_DAYS_COUNT);

        grid = (RecyclerView) view.findViewById(R.id.calendar_grid);
        grid.setHasFixedSize(true);
        grid.setLayoutManager(layoutManager);

    }

    /**
     * Must run after initElements, since it writes into the header views and the grid found there;
     * calling it again rebuilds the adapter from the current fields.
     */
    public void updateCalendar() {

        SimpleDateFormat monthFormat = new SimpleDateFormat(TrackerLab.MONTH_FORMAT);
        SimpleDateFormat yearFormat = new SimpleDateFormat(TrackerLab.YEAR_FORMAT);
        SimpleDateFormat monthYearFormat = new SimpleDateFormat(TrackerLab.MONTH_TO_INT_FORMAT);

        Calendar firstCalendarDay = Calendar.getInstance();
        firstCalendarDay.setTime(startDate);

        // mode 1 shows a whole month, otherwise a single week
        if (mode == TrackerLab.MODE_MONTH) {
            // In month mode the walk back starts from the first of the month, so the grid begins
            // with the week that contains day 1.
            firstCalendarDay.set(Calendar.DAY_OF_MONTH, 1);
        }

        // Counts the days between the date and the locale's week start; adding the week length
        // first keeps the value non-negative before the modulo. Example with 7, Monday first (2)
        // and a Wednesday (4): 7 + 4 - 2 = 9, and 9 % 7 = 2, so the date moves back two days to
        // Monday. A Monday gives 7 % 7 = 0 and no move.
        int offset = TrackerLab.WEEK_DAYS_COUNT + firstCalendarDay.get(Calendar.DAY_OF_WEEK) - firstCalendarDay.getFirstDayOfWeek();
        int daysOffset = -(offset % TrackerLab.WEEK_DAYS_COUNT);
        firstCalendarDay.add(Calendar.DATE, daysOffset);
        Date firstCalendarDate = firstCalendarDay.getTime();

        Calendar lastCalendarDay = Calendar.getInstance();
        lastCalendarDay.setTime(firstCalendarDate);

        //Add days
        int lastDayIncrement, daysCount;
        String periodTitle = "";
        if (mode == TrackerLab.MODE_MONTH) {
            // The last cell is 41 days after the first, the 42nd day, which fills six rows of
            // seven. This only sets lastCalendarDay; the loop below stops at MONTH_DAYS_COUNT.
            lastDayIncrement = 41;
            daysCount = TrackerLab.MONTH_DAYS_COUNT;
            lastCalendarDay.add(Calendar.DATE, lastDayIncrement);

            Calendar currentCalendarDay = Calendar.getInstance();
            currentCalendarDay.setTime(startDate);
            // Month-mode labels come from startDate itself, not from the first grid date, which
            // may lie in the previous month.
            periodTitle = monthYearFormat.format(currentCalendarDay.getTime());
            txtMonthFrom.setText(monthFormat.format(currentCalendarDay.getTime()));
            txtYearFrom.setText(yearFormat.format(currentCalendarDay.getTime()));
            txtMonthTo.setVisibility(View.GONE);
            txtYearTo.setVisibility(View.GONE);
            txtDateDivider.setVisibility(View.GONE);
        } else {
            // Six days after the first cell is the last day of the same week.
            lastDayIncrement = 6;
            daysCount = TrackerLab.WEEK_DAYS_COUNT;
            lastCalendarDay.add(Calendar.DATE, lastDayIncrement);

            String monthFrom = monthFormat.format(firstCalendarDate);
            String yearFrom = yearFormat.format(firstCalendarDate);
            String monthTo = monthFormat.format(lastCalendarDay.getTime());
            String yearTo = yearFormat.format(lastCalendarDay.getTime());
            txtMonthFrom.setText(monthFrom);
            // The header collapses according to how the week spans months. One month shows a
            // single month and year. Two months in one year hide the first year. A week across a
            // year end shows a month and year on both sides.
            if (monthFrom.equals(monthTo)) {
                txtYearFrom.setText(yearFrom);
                txtMonthTo.setVisibility(View.GONE);
                txtYearTo.setVisibility(View.GONE);
                txtDateDivider.setVisibility(View.GONE);
            } else {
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

        SimpleDateFormat df = new SimpleDateFormat(TrackerLab.DATE_TO_INT_FORMAT);

        Calendar currentCalendarDate = Calendar.getInstance();
        currentCalendarDate.setTime(firstCalendarDate);
        // Stays NO_POSITION when no listed date matches currentDate.
        int currentCalendarDayPosition = RecyclerView.NO_POSITION;

        ArrayList<Date> calendarDates = new ArrayList<>();

        int i = 0;
        // Dates are consecutive days from firstCalendarDate, and i always equals the index of the
        // date just added.
        while (calendarDates.size() < daysCount) {

            Date date = currentCalendarDate.getTime();
            calendarDates.add(date);

            // Both dates are compared as strings in DATE_TO_INT_FORMAT, so any part of the date
            // that pattern leaves out, such as the time of day, does not affect the match.
            String datePresentation = df.format(date);
            String dateComparison = df.format(currentDate);
            if (datePresentation.equals(dateComparison)) {
                currentCalendarDayPosition = i;
            }

            currentCalendarDate.add(Calendar.DATE, 1);
            i++;

        }

        // Each call builds a new adapter from the mode, the dates, the month title (empty in week
        // mode) and the current-day index.
        calendarGridAdapter = new TestCalendarGridAdapter(getContext(), mode, calendarDates, periodTitle, currentCalendarDayPosition);
        grid.setAdapter(calendarGridAdapter);

    }

}
