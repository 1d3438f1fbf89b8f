package com.soldevio.calendar.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rule behind every pill reminder and day card: on which days a schedule is due. */
public class PillScheduleDaysTest {

    private static final Date START = TrackerLab.storeToDate("2025-03-01");

    private static Date day(int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(START);
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    /** The days, counted from the start, among 0..to on which the schedule is due. */
    private static List<Integer> dueDays(int days, int breaks, int cycles, int to) {
        ArrayList<Schedule> schedules = new ArrayList<>(Collections.singletonList(
                new Schedule(5, START, "Pill", days, breaks, cycles, null, null, false)));
        List<Integer> due = new ArrayList<>();
        for (int n = -1; n <= to; n++) {
            if (TrackerLab.getCurrentDaySchedule(schedules, day(n), false).getScheduleTimesIds().contains(5)) {
                due.add(n);
            }
        }
        return due;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> r = new ArrayList<>();
        for (int n = from; n <= to; n++) r.add(n);
        return r;
    }

    @Test
    public void scheduleIsDueOnItsDaysOnAndNotOnItsBreaksOrAfterItsCycles() {
        // 3 on, 2 off, 2 cycles: days 0-2 and 5-7; nothing before the start or after the second cycle.
        List<Integer> expected = range(0, 2);
        expected.addAll(range(5, 7));
        assertEquals(expected, dueDays(3, 2, 2, 20));
        // Unlimited cycles go on: the third cycle starts on day 10.
        assertTrue(dueDays(3, 2, 0, 20).containsAll(range(10, 12)));
        assertEquals(13, dueDays(3, 2, 0, 20).size());
        // A course of 4 days without repeats (stored as 1 cycle), and a permanent course (no days).
        assertEquals(range(0, 3), dueDays(4, 0, 1, 20));
        assertEquals(range(0, 20), dueDays(0, 0, 1, 20));
    }

    @Test
    public void dayCardListsEveryIntakeTimeOfADueSchedule() {
        Map<Integer, String> times = new LinkedHashMap<>();
        times.put(11, "08:00");
        times.put(12, "20:00");
        ArrayList<Schedule> schedules = new ArrayList<>(Collections.singletonList(
                new Schedule(5, START, "Pill", 3, 2, 0, "with food", times, true)));

        CurrentDaySchedule due = TrackerLab.getCurrentDaySchedule(schedules, day(5), true);
        assertEquals(new ArrayList<>(times.keySet()), due.getScheduleTimesIds());
        assertEquals(0, TrackerLab.getCurrentDaySchedule(schedules, day(4), true).getScheduleTimesIds().size());
    }
}
