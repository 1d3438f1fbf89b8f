package com.soldevio.calendar.model;

import java.util.Calendar;
import java.util.Date;

// Define an object of the menstruation cycle
public class Cycle {
    private Date dateFrom;      // Menstruation start date
    private int daysGone;       // Number of days in the cycle from the beginning
    private int daysLeft;       // Number of days in the cycle to the end
    private boolean isActive;   // Yes is this current cycle
    public Cycle(Date dateFrom, int daysGone, int daysLeft, boolean isActive) {
        this.dateFrom = dateFrom;
        this.daysGone = daysGone;
        this.daysLeft = daysLeft;
        this.isActive = isActive;
    }
    public Date getDateFrom() {
        return dateFrom;
    }
    public int getDaysGone() {
        return daysGone;
    }
    public int getDaysLeft() {
        return daysLeft;
    }
    public Date getDateTo() {
        // Uses the default time zone, and clears the time below so the result is the start of the
        // last day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);
        // Set time to 00:00:00
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Set date and return
        int add;
        // The last day is inclusive, hence the -1. Example: active, daysGone 5 and daysLeft 23 add
        // 27 days, giving day 28 of the cycle. A past cycle uses daysGone only.
        if (isActive) {
            add = daysGone + daysLeft - 1;
        } else {
            add = daysGone - 1;
        }
        calendar.add(Calendar.DATE, add);
        return calendar.getTime();
    }
    public boolean getIsActive() {
        return isActive;
    }
}
