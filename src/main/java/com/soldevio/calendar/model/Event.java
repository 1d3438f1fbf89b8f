/*
 * Holds what was recorded for a single date: period and test values, temperature, notes, and three
 * lists of pill ids for pills taken, missed or deleted. All values are set once by the constructor
 * and read back through getters, since there are no setters. The three lists are kept and returned
 * as the same objects that were passed in, so whoever holds them can still change them.
 */
package com.soldevio.calendar.model;

import java.util.ArrayList;
import java.util.Date;

// Define an object of events that can be stored

public class Event {
    private Date date;
    private boolean isPeriod;
    private float temperature;
    private int ovulationTest;
    private int pregnancyTest;
    private int sex;
    private String notes;
    /**
     * These three lists have package access, so other classes in this package can read or replace
     * them without going through the getters.
     */
    ArrayList<Integer> pillsTakenIdList;
    ArrayList<Integer> pillsMissedIdList;
    ArrayList<Integer> pillsDeletedIdList;

    /**
     * The lists are stored by reference, not copied; if one is null, its size getter below throws
     * NullPointerException.
     */
    public Event(Date date, boolean isPeriod, float temperature, int ovulationTest, int pregnancyTest, int sex, String notes, ArrayList<Integer> pillsTakenIdList, ArrayList<Integer> pillsMissedIdList, ArrayList<Integer> pillsDeletedIdList) {
        this.date = date;
        this.isPeriod = isPeriod;
        this.temperature = temperature;
        this.ovulationTest = ovulationTest;
        this.pregnancyTest = pregnancyTest;
        this.sex = sex;
        this.notes = notes;
        this.pillsTakenIdList = pillsTakenIdList;
        this.pillsMissedIdList = pillsMissedIdList;
        this.pillsDeletedIdList = pillsDeletedIdList;
    }

    public Date getDate() {
        return date;
    }
    public boolean getIsPeriod() {
        return isPeriod;
    }
    public float getTemperature() {
        return temperature;
    }
    public int getOvulationTest() {
        return ovulationTest;
    }
    public int getPregnancyTest() {
        return pregnancyTest;
    }
    public int getSex() {
        return sex;
    }
    public String getNotes() {
        return notes;
    }
    /**
     * Counts entries, so an id that was added twice is counted twice.
     */
    public int getPillsTakenIdSize() {
        return pillsTakenIdList.size();
    }
    public ArrayList<Integer> getPillsTakenIdList() {
        return pillsTakenIdList;
    }
    public int getPillsMissedIdSize() {
        return pillsMissedIdList.size();
    }
    public ArrayList<Integer> getPillsMissedIdList() {
        return pillsMissedIdList;
    }
    public int getPillsDeletedIdSize() {
        return pillsDeletedIdList.size();
    }
    public ArrayList<Integer> getPillsDeletedIdList() {
        return pillsDeletedIdList;
    }
}
