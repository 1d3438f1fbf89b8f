package com.soldevio.calendar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * The cycle rules behind the calendar: cycles, period forecast and ovulation days worked out from
 * the marked period days and ovulation tests, as MainActivity passes them (period days, positive
 * tests, negative tests, average cycle 28, period 5). Fixed dates in winter, so no clock change,
 * but in the case that sets a zone with one.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerLabTest {

    private static final Date TODAY = TrackerLab.storeToDate("2026-02-10");

    private final NavigableSet<Date> periods = new TreeSet<>();
    private final NavigableSet<Date> positive = new TreeSet<>();
    private final NavigableSet<Date> negative = new TreeSet<>();

    private static Date d(String day) {
        return TrackerLab.storeToDate(day);
    }

    private void mark(NavigableSet<Date> set, String first, int days) {
        Date day = d(first);
        for (int i = 0; i < days; i++) {
            set.add(new Date(day.getTime() + i * 86400000L));
        }
    }

    private CurrentDayCycle at(String day) {
        return TrackerLab.getCurrentDayPeriod2(d(day), TODAY, periods, positive, negative, 28, 5, true);
    }

    private int type(String day) {
        return at(day).getCalendarType();
    }

    @Test
    public void cyclesAndThePeriodForecast() {
        assertFalse(at("2026-01-10").getCycle());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-01-10"));

        mark(periods, "2026-01-01", 5);
        mark(periods, "2026-01-29", 5);
        // A cycle closed by the next period: its length runs up to the next start.
        CurrentDayCycle past = at("2026-01-10");
        assertEquals(CurrentDayCycle.CYCLE_PAST, past.getCycleType());
        assertEquals(10, past.getNumberOfDay());
        assertEquals(28, past.getCycleLength());
        assertEquals(5, past.getPeriodLength());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_PERIOD, type("2026-01-05"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-01-06"));

        // The open cycle counts down to the next period.
        CurrentDayCycle current = at("2026-02-05");
        assertEquals(CurrentDayCycle.CYCLE_CURRENT, current.getCycleType());
        assertEquals(8, current.getNumberOfDay());
        assertTrue(current.getIsNextPeriodForecast());
        assertEquals(21, current.getNextPeriodForecast());
        assertTrue(current.getIsNextOvulationForecast());
        assertEquals(5, current.getNextOvulationForecast());

        // Past the open cycle the average cycle repeats: its first 5 days are the forecast period.
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-02-25"));
        CurrentDayCycle next = at("2026-02-26");
        assertEquals(CurrentDayCycle.CYCLE_NEXT, next.getCycleType());
        assertEquals(1, next.getNumberOfDay());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_FORECAST_PERIOD, next.getCalendarType());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_FORECAST_PERIOD, type("2026-03-02"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-03-03"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_FORECAST_PERIOD, type("2026-03-26"));

        // A late period is forecast for today.
        periods.clear();
        mark(periods, "2026-01-06", 5);
        CurrentDayCycle late = at("2026-02-10");
        assertEquals(36, late.getCycleLength());
        assertEquals(0, late.getNextPeriodForecast());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_FORECAST_PERIOD, late.getCalendarType());
        // A negative ovulation test that day does not hide it.
        negative.add(d("2026-02-10"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_FORECAST_PERIOD, type("2026-02-10"));
    }

    @Test
    public void periodDaysUpToTenDaysApartMakeOneRun() {
        mark(periods, "2026-01-01", 1);
        mark(periods, "2026-01-11", 1);
        assertEquals(11, at("2026-01-11").getNumberOfDay());
        assertEquals(11, at("2026-01-11").getPeriodLength());

        mark(periods, "2026-01-22", 1);
        CurrentDayCycle first = at("2026-01-15");
        assertEquals(CurrentDayCycle.CYCLE_PAST, first.getCycleType());
        assertEquals(21, first.getCycleLength());
        assertEquals(1, at("2026-01-22").getNumberOfDay());
    }

    @Test
    public void ovulationDaysFromTheCycleAndTheTests() {
        mark(periods, "2026-01-01", 5);
        mark(periods, "2026-01-29", 5);
        // Without tests, days 13 to 17 of a 28-day cycle are the fertility window.
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-01-12"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_OVULATION, type("2026-01-13"));
        assertEquals(CurrentDayCycle.FERTILITY_WINDOW, at("2026-01-17").getOvulation());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-01-18"));
        assertEquals(13, at("2026-01-10").getOvulationStartDay());
        assertEquals(17, at("2026-01-10").getOvulationFinishDay());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE,
                TrackerLab.getCurrentDayPeriod2(d("2026-01-14"), TODAY, periods, positive, negative, 28, 5, false).getCalendarType());

        // A negative test takes its day out of the window; on the first day it moves the start.
        negative.add(d("2026-01-13"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-01-13"));
        assertEquals(14, at("2026-01-10").getOvulationStartDay());

        // A positive test makes its day and the next the ovulation days instead of the estimate.
        negative.clear();
        positive.add(d("2026-01-15"));
        assertEquals(CurrentDayCycle.OVULATION_TRUE, at("2026-01-15").getOvulation());
        assertEquals(CurrentDayCycle.CALENDAR_DAY_OVULATION, type("2026-01-16"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-01-14"));
        assertEquals(CurrentDayCycle.CALENDAR_DAY_NONE, type("2026-01-17"));
        assertEquals(15, at("2026-01-10").getOvulationStartDay());
        assertEquals(16, at("2026-01-10").getOvulationFinishDay());
    }

    @Test
    public void daysCountAsDatesAcrossAClockChange() {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        try {
            // The clocks go forward on 29 March: the projected cycle still starts on 26 March.
            mark(periods, "2026-01-01", 5);
            mark(periods, "2026-01-29", 5);
            assertEquals(d("2026-03-26"), at("2026-03-30").getCycleStart());
            // They go back on 25 October, inside a cycle: its window still starts on day 13.
            mark(periods, "2026-10-20", 5);
            mark(periods, "2026-11-17", 5);
            assertEquals(13, at("2026-10-22").getOvulationStartDay());
            assertEquals(CurrentDayCycle.CALENDAR_DAY_OVULATION, type("2026-11-01"));
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }
}
