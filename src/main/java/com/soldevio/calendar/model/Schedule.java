package com.soldevio.calendar.model;

import java.util.Date;
import java.util.Map;

// Define an object of event for recurring jobs
public class Schedule {
    private int id;
    private Date date;
    private String title;
    int days;
    int breaks;
    int cycles;
    private String comment;
    boolean counts;
    Map<Integer, String> times;

    public Schedule(int id, Date date, String title, int days, int breaks, int cycles, String comment, Map<Integer, String> times, boolean counts) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.days = days;
        this.breaks = breaks;
        this.cycles = cycles;
        this.comment = comment;
        this.counts = counts;
        // When times is null the field keeps its default of null, so getTimes and
        // getTimesSerializable both return null.
        if (times != null) {
            this.times = times;
        }
    }
    public int getId() {
        return id;
    }
    public Date getDate() {
        return date;
    }
    public Map<Integer, String> getTimes() {
        return times;
    }
    public String getTimesSerializable() {
        if (times == null) {
            return null;
        }
        String timesString = "";
        // The flag adds a comma before each entry except the first. For example, entries 1 to
        // 08:00 and 2 to 20:00 give 1;08:00,2;20:00, following the map's own iteration order. An
        // empty map gives an empty string.
        boolean firstItem = true;
        for (Map.Entry<Integer, String> entry : times.entrySet()) {
            if (!firstItem) {
                timesString = timesString + ",";
            } else {
                firstItem = false;
            }
            timesString = timesString + entry.getKey() + ";" + entry.getValue();
        }
        return timesString;
    }
    public String getTitle() {
        return title;
    }
    public int getDays() {
        return days;
    }
    public int getBreaks() {
        return breaks;
    }
    public int getCycles() {
        return cycles;
    }
    public boolean getCounts() {
        return counts;
    }
    public String getComment() {
        return comment;
    }
}
