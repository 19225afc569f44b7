// Stand-in for the day of com.haibin:calendarview (not served): the members that the app's month view reads.
package com.haibin.calendarview;

public class Calendar {
    private int year, month, day;

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentDay() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return isCurrentMonth() && now.get(java.util.Calendar.DAY_OF_MONTH) == day;
    }

    public boolean isCurrentMonth() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return now.get(java.util.Calendar.YEAR) == year && now.get(java.util.Calendar.MONTH) + 1 == month;
    }
}
