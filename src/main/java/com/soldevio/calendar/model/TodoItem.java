package com.soldevio.calendar.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * MVC - model class: useful for todo tasks
 */
public class TodoItem {
    String title;
    String description;
    String time;
    int timeId;
    int scheduleId;
    int days;
    int breaks;
    int cycles;
    String startDate;
    String timeList;
    boolean isTaken;
    boolean isMissed;
    boolean isDeleted;
    boolean isCount;

    /**
     * Arguments come in the order days, cycles, breaks, which differs from the days, breaks,
     * cycles order of the Schedule constructor. ok, skip and delete set isTaken, isMissed and
     * isDeleted.
     */
    public TodoItem(String taskTitle, int taskTimeId, String taskTime, int taskScheduleId, String taskDescription, String taskTimeList, int taskDays, int taskCycles, int taskBreaks, boolean ok, boolean skip, boolean delete, String taskStart, boolean count) {
        this.title = taskTitle;
        this.timeId = taskTimeId;
        this.time = taskTime;
        this.scheduleId = taskScheduleId;
        this.description = taskDescription;
        this.timeList = taskTimeList;
        this.days = taskDays;
        this.cycles = taskCycles;
        this.breaks = taskBreaks;
        this.isTaken = ok;
        this.isMissed = skip;
        this.isDeleted = delete;
        this.startDate = taskStart;
        this.isCount = count;
    }

    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public String getTime() {
        return time;
    }
    public String getStartDate() {
        return startDate;
    }
    public int getTimeId() {
        return timeId;
    }
    public int getScheduleId() {
        return scheduleId;
    }
    public int getDays() {
        return days;
    }
    public int getCycles() {
        return cycles;
    }
    public int getBreaks() {
        return breaks;
    }
    public boolean getIsTaken() {
        return isTaken;
    }
    /**
     * Flips only isTaken and leaves isMissed alone, so calling it on a missed item leaves both
     * flags true.
     */
    public void invertIsDone() {
        this.isTaken = !isTaken;
    }
    public boolean getIsMissed() {
        return isMissed;
    }
    public boolean getIsCount() {
        return isCount;
    }
    /**
     * Sets both flags whatever they held before, so calling it again changes nothing.
     */
    public void missedToTaken() {
        this.isMissed = false;
        this.isTaken = true;
    }
    public boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * Splits on commas and then on semicolons. For example, 1;08:00,2;20:00 gives {1=08:00,
     * 2=20:00}, and a repeated id keeps its last time. A null timeList throws
     * NullPointerException, an empty string reaches parseInt and throws NumberFormatException, and
     * an item without a semicolon fails at get(1).
     */
    public Map<Integer, String> getMapIdTime() {
        Map<Integer, String> times = new HashMap<Integer, String>();
        ArrayList<String> idTimeList = new ArrayList<String>(Arrays.asList(timeList.split(",")));
        for (String item : idTimeList) {
            ArrayList<String> idTime = new ArrayList<String>(Arrays.asList(item.split(";")));
            times.put(Integer.parseInt(idTime.get(0)), idTime.get(1));
        }
        return times;
    }
}
