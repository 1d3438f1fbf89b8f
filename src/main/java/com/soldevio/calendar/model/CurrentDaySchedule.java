/*
 * Holds the pill schedule for one day as a list of ids plus ten maps, each storing one attribute
 * of an entry under an int key. A caller records an entry by adding its id and then putting each
 * attribute under the same key. Nothing here ties the maps together, so keeping their keys in step
 * is the caller's job. Every getter returns the internal collection itself, so reads see later
 * additions, and changes made through a returned map alter this object.
 */
package com.soldevio.calendar.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * MVC - model class: used for schedule of pills of the current day
 */
public class CurrentDaySchedule {
    // Pills
    private ArrayList<Integer> scheduleTimesIds;        // List of schedule times' ids
    private Map<Integer, String> scheduleTimes;         // Taking pill time
    private Map<Integer, String> scheduleTitles;        // Pill title
    private Map<Integer, Integer> scheduleIds;          // Id of the schedule
    private Map<Integer, String> scheduleComments;      // Pill comment
    private Map<Integer, String> scheduleTimesList;     // List of times of the schedule
    private Map<Integer, String> scheduleStartDates;    // Pill start date
    private Map<Integer, Integer> scheduleDays;         // Number of days
    private Map<Integer, Integer> scheduleCycles;       // Number of repeats
    private Map<Integer, Integer> scheduleBreaks;       // Number of days between cycles
    private Map<Integer, Boolean> scheduleCounts;       // If count
    /**
     * All eleven collections start empty here, so no getter returns null, and a day without pills
     * gives empty maps and an empty id list.
     */
    public CurrentDaySchedule() {
        scheduleTimesIds = new ArrayList<>();
        scheduleTimes = new HashMap<>();
        scheduleTitles = new HashMap<>();
        scheduleIds = new HashMap<>();
        scheduleComments = new HashMap<>();
        scheduleTimesList = new HashMap<>();
        scheduleStartDates = new HashMap<>();
        scheduleDays = new HashMap<>();
        scheduleCycles = new HashMap<>();
        scheduleBreaks = new HashMap<>();
        scheduleCounts = new HashMap<>();
    }
    /**
     * The list keeps ids in the order they are added, and a repeated id is stored twice; the
     * HashMaps have no defined iteration order, so walk this list when order matters.
     */
    public void addScheduleTimeId(int scheduleId) {
        scheduleTimesIds.add(scheduleId);
    }
    public ArrayList<Integer> getScheduleTimesIds() {
        return scheduleTimesIds;
    }
    /**
     * Map.put replaces any value already under the key, so adding twice for key 5 keeps only the
     * second value; every keyed add method below works the same way.
     */
    public void addScheduleTime(int key, String item){
        scheduleTimes.put(key, item);
    }
    /**
     * The live map is returned, so putting into or removing from it changes this schedule
     * directly.
     */
    public Map<Integer, String> getScheduleTimes(){
        return this.scheduleTimes;
    }
    public void addScheduleTitle(int key, String item){
        this.scheduleTitles.put(key, item);
    }
    public Map<Integer, String> getScheduleTitles(){
        return this.scheduleTitles;
    }
    public void addScheduleId(int key, int item){
        this.scheduleIds.put(key, item);
    }
    public Map<Integer, Integer> getScheduleIds(){
        return this.scheduleIds;
    }
    public void addScheduleComment(int key, String item){
        this.scheduleComments.put(key, item);
    }
    public Map<Integer, String> getScheduleComments(){
        return this.scheduleComments;
    }
    public void addScheduleTimesList(int key, String item){
        this.scheduleTimesList.put(key, item);
    }
    public Map<Integer, String> getScheduleTimesList(){
        return this.scheduleTimesList;
    }
    public void addScheduleStartDates(int key, String item){
        this.scheduleStartDates.put(key, item);
    }
    public Map<Integer, String> getScheduleStartDates(){
        return this.scheduleStartDates;
    }
    public void addScheduleDays(int key, int item){
        this.scheduleDays.put(key, item);
    }
    public Map<Integer, Integer> getScheduleDays(){
        return this.scheduleDays;
    }
    public void addScheduleCycles(int key, int item){
        this.scheduleCycles.put(key, item);
    }
    public Map<Integer, Integer> getScheduleCycles(){
        return this.scheduleCycles;
    }
    public void addScheduleBreaks(int key, int item){
        this.scheduleBreaks.put(key, item);
    }
    public Map<Integer, Integer> getScheduleBreaks(){
        return this.scheduleBreaks;
    }
    public void addScheduleCounts(int key, boolean item){
        this.scheduleCounts.put(key, item);
    }
    public Map<Integer, Boolean> getScheduleCounts(){
        return this.scheduleCounts;
    }
}
