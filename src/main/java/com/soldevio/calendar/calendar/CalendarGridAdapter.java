/*
 * Binds a list of dates to day cells in a RecyclerView grid, one calendar_day layout per date.
 * Each bind looks up the date's background code in backgroundMap and checks whether the date falls
 * in the month given by currentMonthString. It also reads the pills and sex maps, then sets the
 * day text, font, text color, background drawable and the two marker layouts. Clicks go to one
 * ClickListener held in a static field, so every instance of this adapter shares it, and it must
 * be set before a day is tapped.
 */
package com.soldevio.calendar.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.model.TrackerLab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CalendarGridAdapter extends RecyclerView.Adapter<CalendarGridAdapter.ViewHolder> {
    private int mode;
    private Context context;
    private ArrayList<Date> days;
    private Map<Date, Boolean> historyPeriodDays;
    private Map<Date, Boolean> historyPillsTaken;
    private Map<Date, Boolean> historySex;
    private ArrayList<Date> forecastPeriodDays;

    private ArrayList<Date> historyOvulationDays;

    private String currentMonthString;
    /**
     * Position in days whose radio is checked when bound; the setter only changes this field, so
     * cells already on screen keep their old state until they are bound again.
     */
    private int currentDayPosition;
    /**
     * Position in days whose number is drawn in the bold font; every other cell gets the light
     * font.
     */
    private int startDayPosition;

    /**
     * Must hold a key for every date in days, because onBindViewHolder unboxes the value to int
     * and a missing key throws NullPointerException there.
     */
    private Map<Date, Integer> backgroundMap;
    private int backgroundDrawableResourceId;
    private int backgroundForecastDrawableResourceId;

    private Typeface fontNumeral;
    private Typeface fontNumeralBold;
    /**
     * Turns a date into the same form as currentMonthString, so comparing the two strings tells
     * whether a day belongs to the month being shown.
     */
    private SimpleDateFormat currentMonthFormat;
    private boolean isCalendarView;

    public CalendarGridAdapter(Context context,
                               int mode, ArrayList<Date> days,
                               int startDayPosition, int currentDayPosition, String currentMonthString,
                               Map<Date, Boolean> historyPeriodDays,
                               Map<Date, Boolean> historyPillsTaken, Map<Date, Boolean> historySex,
                               ArrayList<Date> forecastPeriodDays, ArrayList<Date> historyOvulationDays,
                               Map<Date, Integer> backgroundMap, int backgroundDrawableResourceId, int backgroundForecastDrawableResourceId, boolean isCalendarView) {
        this.context = context;
        this.mode = mode;
        this.days = days;

        this.currentMonthString = currentMonthString;
        this.historyPeriodDays = historyPeriodDays;
        this.historyPillsTaken = historyPillsTaken;
        this.historySex = historySex;
        this.forecastPeriodDays = forecastPeriodDays;
        this.historyOvulationDays = historyOvulationDays;

        this.currentDayPosition = currentDayPosition;
        this.startDayPosition = startDayPosition;

        this.backgroundMap = backgroundMap;
        this.backgroundDrawableResourceId = backgroundDrawableResourceId;
        this.backgroundForecastDrawableResourceId = backgroundForecastDrawableResourceId;

        this.isCalendarView = isCalendarView;

        // Both typefaces are loaded from asset paths named in string resources, once per adapter,
        // instead of once per bind.
        fontNumeral = Typeface.createFromAsset(context.getApplicationContext().getAssets(), context.getString(R.string.custom_font_light));
        fontNumeralBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), context.getString(R.string.custom_font));
        currentMonthFormat = new SimpleDateFormat(TrackerLab.MONTH_TO_INT_FORMAT);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.calendar_day, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final Date date = days.get(i);

        viewHolder.radioDay.setText(TrackerLab.dateToString(date, TrackerLab.D_FORMAT));

        // Only ever sets checked and never clears it; this holds because holders are made
        // non-recyclable, so each bind starts from a freshly inflated, unchecked cell.
        if(currentDayPosition == i){
            viewHolder.radioDay.setChecked(true);
        }
        if (startDayPosition == i){
            viewHolder.radioDay.setTypeface(fontNumeralBold);
        } else {
            viewHolder.radioDay.setTypeface(fontNumeral);
        }

        // Code 1 picks backgroundDrawableResourceId below and the title text color; any other code
        // keeps the layout's text color for days inside the shown month.
        int background = backgroundMap.get(date);
        switch (background){
            case 1:
                if (mode == TrackerLab.MODE_MONTH) {
                    // For example, a day from the previous month filling the first row of a month
                    // grid formats differently from currentMonthString: in calendar view it is
                    // tinted, otherwise the whole cell becomes INVISIBLE, which keeps its grid
                    // slot but shows nothing.
                    if(!currentMonthFormat.format(date).equals(currentMonthString)){
                        if(isCalendarView) {
                            viewHolder.radioDay.setTextColor(ContextCompat.getColor(context, R.color.color_underline_pressed));
                        } else {
                            viewHolder.layoutCalendarDay.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        viewHolder.radioDay.setTextColor(ContextCompat.getColor(context, R.color.color_text_title));
                    }
                } else {
                    viewHolder.radioDay.setTextColor(ContextCompat.getColor(context, R.color.color_text_title));
                }
                break;
            default:
                // Outside month mode, or for days inside the month, non-1 codes leave the text
                // color as inflated.
                if (mode == TrackerLab.MODE_MONTH) {
                    if(!currentMonthFormat.format(date).equals(currentMonthString)){
                        if(isCalendarView) {
                            viewHolder.radioDay.setTextColor(ContextCompat.getColor(context, R.color.color_text_disabled));
                        } else {
                            viewHolder.layoutCalendarDay.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
        }

        // 2 marks an ovulation day, 3 a forecast day
        switch (background){
            case 1:
                viewHolder.radioDay.setBackgroundResource(backgroundDrawableResourceId);
                break;
            case 2:
                viewHolder.radioDay.setBackgroundResource(R.drawable.ovulation_selector);
                break;
            case 3:
                viewHolder.radioDay.setBackgroundResource(backgroundForecastDrawableResourceId);
                break;
        }

        // A missing key means no pill record for that day and hides the marker; true shows the
        // done drawable, false the to-do one.
        Boolean pillsTaken = historyPillsTaken.get(date);
        if(pillsTaken != null){
            int pillsLayoutBackground = pillsTaken ? R.drawable.todo_done : R.drawable.todo_need;
            viewHolder.layoutPills.setBackgroundResource(pillsLayoutBackground);
        } else {
            viewHolder.layoutPills.setVisibility(View.INVISIBLE);
        }

        // Same three-way rule as pills: no entry hides the marker, true and false pick the
        // protected and unprotected drawables.
        Boolean sex = historySex.get(date);
        if(sex != null){
            int sexLayoutBackground = sex ? R.drawable.sex_protected : R.drawable.sex_unprotected;
            viewHolder.layoutSex.setBackgroundResource(sexLayoutBackground);
        } else {
            viewHolder.layoutSex.setVisibility(View.INVISIBLE);
        }

        // The listener is built with the bound position i but reads the static clickListener at
        // click time, so the most recent listener set through any adapter instance receives it.
        viewHolder.radioDay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(mode, i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layoutCalendarDay;
        private FrameLayout layoutPills;
        private FrameLayout layoutSex;
        private RadioButton radioDay;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutCalendarDay = (RelativeLayout) itemView.findViewById(R.id.layoutCalendarDay);
            layoutPills = itemView.findViewById(R.id.layout_pills);
            layoutSex = itemView.findViewById(R.id.layout_sex);
            radioDay = itemView.findViewById(R.id.radio_day_item);
            // Cells are never reused for another position, which lets onBindViewHolder skip
            // resetting checked state, visibility and backgrounds.
            setIsRecyclable(false);
        }
    }

    public int getCurrentDayPosition() {
        return currentDayPosition;
    }

    /**
     * Does not notify the adapter; the caller has to trigger a rebind for the new position to show
     * as checked.
     */
    public void setCurrentDayPosition(int currentDayPosition) {
        this.currentDayPosition = currentDayPosition;
    }

    public interface ClickListener{
        void onItemClick(int mode, int position);
    }

    /**
     * Static, so setting it on one adapter replaces it for all; it stays null until
     * setOnItemClickListener is called.
     */
    private static ClickListener clickListener;

    public void setOnItemClickListener(ClickListener clickListener){
        CalendarGridAdapter.clickListener = clickListener;
    }
}
