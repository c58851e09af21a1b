/*
 * Describes a yearly event by day, 1-based month, name and icon, and turns it into the timestamp
 * and long-format text of its next occurrence, which the settings screen stores and shows.
 */
package com.landalin.christmasstimer.data;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class Event {
    public int day;
    public String icon;
    public String name;
    public int month;

    public Event(int day, int month, String name, String icon) {
        this.day = day;
        this.month = month;
        this.name = name;
        this.icon = icon;
    }

    public String getDate() {
        // The next occurrence prints as a long, locale-formatted date.
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(getMills()));
    }

    /**
     * Builds midnight of the event in the current year, using month-1 because Calendar months
     * start at 0. If that moment has already passed, it uses the same day next year. This includes
     * the event's own day, since midnight is then already behind.
     */
    public long getMills() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year, this.month - 1, this.day, 0, 0, 0);
        if (calendar.getTimeInMillis() < currentTime) {
            calendar.set(year + 1, this.month - 1, this.day, 0, 0, 0);
        }
        return calendar.getTimeInMillis();
    }

    public String getMonthForInt(int index) {
        String month = "wrong";
        String[] months = new DateFormatSymbols().getMonths();
        if (index >= 0 && index <= 11 ) {
            month = months[index];
        }
        return month;
    }

    public Event() {
    }
}
