/*
 * Holds the three countdown parts already as text, in the form DateHelper.getDays gives them: days
 * unpadded, hours and minutes two digits.
 */
package com.landalin.christmasstimer.utils;

/**
 * The time left until a date, as the timer shows it.
 */
public final class MyDate {
    public final String days;
    public final String hours;
    public final String minutes;

    public MyDate(String days, String hours, String minutes) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
    }
}
