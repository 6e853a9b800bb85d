/*
 * Plain holder for one calendar day: a long date value, a Calendar and three independent flags,
 * isToday, isGuoqi and isCheck. It parses nothing, and callers set every field through the
 * setters. The flags start false, and mCalendar stays null until setmCalendar is called, so
 * readers must check it for null first.
 */
package com.alex.entity;

import java.util.Calendar;

public class DateInfo {

    private long date;
    private boolean isToday = false;
    private boolean isGuoqi = false;
    private boolean isCheck = false;
    private Calendar mCalendar;

    public Calendar getmCalendar() {
        return mCalendar;
    }

    public void setmCalendar(Calendar mCalendar) {
        this.mCalendar = mCalendar;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isGuoqi() {
        return isGuoqi;
    }

    public void setGuoqi(boolean isGuoqi) {
        this.isGuoqi = isGuoqi;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
