package com.soldevio.calendar.model;

import java.util.Date;

/**
 * MVC - model class: used for data of menstruation cycle of the current day
 */
public class CurrentDayCycle {
    // Calendar day type
    public final static int CALENDAR_DAY_NONE = 0;                  // None
    /**
     * getCalendarType gives these in priority order: a period day wins over ovulation, and
     * ovulation wins over a forecast period.
     */
    public final static int CALENDAR_DAY_PERIOD = 1;                // Menstruation
    public final static int CALENDAR_DAY_OVULATION = 2;             // Ovulation day
    public final static int CALENDAR_DAY_FORECAST_PERIOD = 3;       // Forecast of menstruation
    // Ovulation
    public final static int OVULATION_FALSE = 1;
    /**
     * The values start at 1, so an unset ovulation of 0 matches none of them and never marks an
     * ovulation day.
     */
    public final static int OVULATION_TRUE = 2;
    public final static int FERTILITY_WINDOW = 3;
    // Cycle
    public final static int CYCLE_PAST = 1;          // Past cycle
    /**
     * The values start at 1, so an unset cycleType of 0 never triggers the forecast-period check.
     */
    public final static int CYCLE_CURRENT = 2;       // Current cycle
    public final static int CYCLE_NEXT = 3;          // Next cycle

    /**
     * Not taken by the long constructor; it stays null until setCycleStart is called.
     */
    private Date cycleStart;                    // Cycle start date
    private boolean cycle;                      // True if the day belongs to a cycle
    private int cycleType;                      // Cycle type, see CYCLE_...
    private int numberOfDay;                    // Number of day of cycle
    private int cycleLength;                    // Cycle length
    private boolean isNextPeriodForecast;       // If the date is already got
    /**
     * getCalendarType compares this with 0 without checking isNextPeriodForecast, so an unset
     * value counts as zero days left.
     */
    private int nextPeriodForecast;             // Days left to next period (for current cycle)
    private boolean isOvulation;                // If the ovulation date is got
    private boolean period;                     // True if it is a period day
    private int ovulation;                      // OVULATION_FALSE - not ovulation day, OVULATION_TRUE - ovulation day, FERTILITY_WINDOW - fertility windows
    private boolean isNextOvulationForecast;     // If the forecast date is already got
    private int nextOvulationForecast;          // Days left to next ovulation date (for current cycle)
    private int ovulationStartDay;              // Fertility window start day
    private int ovulationFinishDay;             // Fertility window finish day
    /**
     * Not set by either constructor; it stays 0 until setPeriodLength, and then a next-cycle
     * forecast needs numberOfDay <= 0.
     */
    private int periodLength;                   // Number of days of period
    private String description;                 // Text description for debugging
    /**
     * Get day type
     * @return day type
     */
    public int getCalendarType() {
        // If there is a cycle
        if (cycle) {
            // If it is a period day
            if (period) {
                // Then menstruation
                return CALENDAR_DAY_PERIOD;
            } else if (isOvulation && (ovulation == OVULATION_TRUE || ovulation == FERTILITY_WINDOW)) {
                // If there is ovulation data and it is ovulation day or fertility window
                // Then ovulation
                return CALENDAR_DAY_OVULATION;
            } else if ((cycleType == CYCLE_NEXT && numberOfDay <= periodLength) ||
                    (cycleType == CYCLE_CURRENT && nextPeriodForecast == 0)) {
                // If this is next cycle  and the number of day less than menstruation lasts
                // or current cycle and forecast to next menstruation is 0 days left
                // Then forecast of menstruation
                return CALENDAR_DAY_FORECAST_PERIOD;
            }
        }
        return CALENDAR_DAY_NONE;
    }
    /**
     * These are Java's defaults already; every other field stays 0, false or null.
     */
    public CurrentDayCycle() {
        isOvulation = false;
        isNextPeriodForecast = false;
        isNextOvulationForecast = false;
    }
    /**
     * cycleStart, period and periodLength are not parameters, so they stay null, false and 0 until
     * their setters are called.
     */
    public CurrentDayCycle(boolean isCycle, int type, int dayNumber, int length, boolean isForecast,
                           int forecast, boolean isOvulation, int ovulation,
                           boolean isOvulationForecast, int ovulationForecast, int ovulationStart, int ovulationFinish,
                           String descriptionText) {
        this.cycle = isCycle;
        this.cycleType = type;
        this.numberOfDay = dayNumber;
        this.cycleLength = length;
        this.isNextPeriodForecast = isForecast;
        this.nextPeriodForecast = forecast;
        this.isOvulation = isOvulation;
        this.ovulation = ovulation;
        this.isNextOvulationForecast = isOvulationForecast;
        this.nextOvulationForecast = ovulationForecast;
        this.ovulationStartDay = ovulationStart;
        this.ovulationFinishDay= ovulationFinish;
        this.description = descriptionText;
    }
    public boolean getCycle() {
        return cycle;
    }
    public void setCycle(boolean isCycle) {
        this.cycle = isCycle;
    }
    public int getCycleType() {
        return cycleType;
    }
    public void setCycleType(int type) {
        this.cycleType = type;
    }
    public Date getCycleStart() {
        return cycleStart;
    }
    public void setCycleStart(Date date) {
        this.cycleStart = date;
    }
    public int getPeriodLength() {
        return periodLength;
    }
    public void setPeriodLength(int length) {
        this.periodLength = length;
    }

    public void setNumberOfDay(int days) {
        this.numberOfDay = days;
    }
    public int getNumberOfDay() {
        return numberOfDay;
    }
    public int getCycleLength() {
        return cycleLength;
    }
    public void setCycleLength(int days) {
        this.cycleLength = days;
    }
    public boolean getIsNextPeriodForecast() {
        return isNextPeriodForecast;
    }
    public void setIsNextPeriodForecast (boolean ok) {
        this.isNextPeriodForecast = ok;
    }
    public int getNextPeriodForecast() {
        return nextPeriodForecast;
    }
    public void setNextPeriodForecast(int days) {
        this.nextPeriodForecast = days;
    }
    public void setIsOvulation(boolean ok) {
        this.isOvulation = ok;
    }
    public boolean getIsOvulation() {
        return isOvulation;
    }
    public void setOvulation(int ovulation) {
        this.ovulation = ovulation;
    }
    public int getOvulation() {
        return ovulation;
    }
    public boolean getPeriod() {
        return period;
    }
    public void setPeriod(boolean isPeriod) {
        this.period = isPeriod;
    }
    /**
     * Returns the description field, which is named as debug text only.
     */
    public String getDebugInfo() {
        return description;
    }
    public void setDebugInfo(String text) {
        this.description = text;
    }
    public int getNextOvulationForecast() {
        return nextOvulationForecast;
    }
    public void setNextOvulationForecast(int days) {
        this.nextOvulationForecast = days;
    }
    public boolean getIsNextOvulationForecast() {
        return isNextOvulationForecast;
    }
    public void setIsNextOvulationForecast(boolean ok) {
        this.isNextOvulationForecast = ok;
    }
    public int getOvulationStartDay() {
        return ovulationStartDay;
    }
    public void setOvulationStartDay(int day) {
        this.ovulationStartDay = day;
    }
    public int getOvulationFinishDay() {
        return ovulationFinishDay;
    }
    public void setOvulationFinishDay(int day) {
        this.ovulationFinishDay = day;
    }
}
