/*
 * Represents a scenario in an area, identified by sid, that can be activated over ProtocolService
 * and optionally scheduled through an event-manager calendar generator. Time, date, weekdays and
 * the weekly flag are set through setters first. setCalendar then sends them as a generator
 * definition named scenario-calendar-<sid>. deleteCalendar resets the local fields and destroys
 * the generator with that name. Scenes sort by name.
 */
package it.obderix.sealux.objects;

import android.support.annotation.NonNull;

import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdSceneActivate;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringEscapeUtils;

public class Scene implements Comparable<Scene> {
    private String desc;
    private int areaId;
    private int pos;
    private int sid;
    private boolean activated = false;
    private String yaslist = "";
    private String tidlist = "";

    private String type = null;
    private ArrayList<String> dayOfWeek = new ArrayList<>(); // if day_of_week is define the calendar works cyclically every week
    /**
     * The default schedule is noon on the first day of the first month of this year; reset
     * restores hour, minute and seconds but not the date.
     */
    private int year = 2017;
    private int month = 1;
    private int day = 1;
    private int hour = 12;
    private int minute = 0;
    private int seconds = 0;

    private String calendarName;

    private boolean repeatWeekly;

    public Scene() {
    }

    public Scene(Area area, String desc, int sid, int pos) {
        this.areaId = area.getAreaId();
        this.sid = sid;
        this.pos = pos;
        this.desc = StringEscapeUtils.unescapeJava(desc);
    }

    /**
     * The local activated flag is flipped right after sending, without waiting for any reply.
     */
    public void activate() {
        ProtocolService.sendCommand(null, new PCmdSceneActivate(this));
        activated = !activated;
    }

    public int getSid() { return sid; }

    public String getName() {
        return desc;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getYaslist() {
        return yaslist;
    }

    public void setYaslist(String yaslist) {
        this.yaslist = yaslist;
    }

    public String getTidlist() {
        return tidlist;
    }

    public void setTidlist(String tidlist) {
        this.tidlist = tidlist;
    }

    public int getAreaId() {
        return areaId;
    }

    /**
     * Example: "1,3,5" gives ["1","3","5"]. A null input makes isRepeatWeeklyMode false, and
     * selectDayOfWeek cannot be used until days are set again.
     */
    public void setDayOfWeek(String days) {
        if (days == null)
            dayOfWeek = null;
        else
             dayOfWeek = new ArrayList<>(Arrays.asList(days.split(",")));
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCalendar() {
        return type != null && type.equals("scenario-calendar");
    }

    /**
     * This depends on whether the day list exists, not on the repeatWeekly flag that setCalendar
     * checks.
     */
    public boolean isRepeatWeeklyMode() {
        return dayOfWeek != null;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isDayOfWeekSelected(int day) {
        String day_str = Integer.toString(day);

        if(dayOfWeek == null)
            return false;

        for(String s : dayOfWeek) {
            if(s.equals(day_str))
                return true;
        }

        return false;
    }

    /**
     * Removing the day first keeps each day in the list at most once; a selected day moves to the
     * end of the list.
     */
    public void selectDayOfWeek(int day, boolean flag) {
        String day_str = Integer.toString(day);
        dayOfWeek.remove(day_str);
        if(flag) {
            dayOfWeek.add(day_str);
        }
    }

    /**
     * argstr names the fields and larg_val gives their values in the same order, both joined by
     * ";". Example: sid 5, seconds 0, area 3, 12:30, weekly on days 1 and 3 sends
     * "5;0;scenario-calendar;3;12;30;1,3". A dated scene ends with ";2017;1;1" instead.
     */
    public void setCalendar() {
        String argstr = "scenario;second;type;area;hour;minute";

        if(isRepeatWeekly()) {
            argstr += ";day_of_week";
        } else {
            argstr += ";year;month;day";
        }

        StringBuffer larg_val = new StringBuffer();
        larg_val.append(getSid());
        larg_val.append(";");

        larg_val.append(getSeconds());
        larg_val.append(";");

        larg_val.append("scenario-calendar");
        larg_val.append(";");

        larg_val.append(areaId);
        larg_val.append(";");

        larg_val.append(getHour());
        larg_val.append(";");

        larg_val.append(getMinute());
        larg_val.append(";");

        if(isRepeatWeekly()) {
            // The weekdays are joined by commas into one field; an empty list leaves that field
            // empty after the trailing ";".
            if(dayOfWeek.size() > 0) {
                for (int i = 0; i < dayOfWeek.size(); i++) {
                    larg_val.append(dayOfWeek.get(i));
                    if (i != dayOfWeek.size() - 1)
                        larg_val.append(",");
                }
            }
        } else {
            larg_val.append(year);
            larg_val.append(";");

            larg_val.append(month);
            larg_val.append(";");

            larg_val.append(day);
        }

        String gen_name = "scenario-calendar-" + getSid();
        String generator = "generator event_manager.generators.scenario_calendar";

        ProtocolService.eventManagerDefineRequest(null, gen_name, generator, argstr, larg_val.toString());
    }

    /**
     * reset clears type, weekdays, time, calendar name and layout state, but keeps the date and
     * repeatWeekly.
     */
    public void deleteCalendar(){
        reset();
        String gen_name = "scenario-calendar-" + getSid();
        ProtocolService.eventManagerDestroyRequest(null, gen_name);
    }

    public void setRepeatWeekly(boolean repeatWeekly) {
        this.repeatWeekly = repeatWeekly;
    }

    public boolean isRepeatWeekly() {
        return repeatWeekly;
    }

    private void reset(){
        this.type = null;
        this.dayOfWeek = new ArrayList<>();
        this.hour = 12;
        this.minute = 0;
        this.seconds = 0;
        this.calendarName = null;
        this.isOpened = false;
    }

    private boolean isOpened;

    public boolean isLayoutOpened() {
        return this.isOpened;
    }

    public void setLayoutOpened(boolean flag){
        this.isOpened = flag;
    }

    @Override
    public int compareTo(@NonNull Scene another) {
        return this.getName().compareTo(another.getName());
    }
}
