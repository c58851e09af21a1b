/*
 * Turns holiday choices and target instants into what the timer shows. getEventDate supplies the
 * next date of a fixed holiday as epoch millis. getDays splits the time from now to such an
 * instant into a MyDate. getStringDate formats an instant as a long date for display.
 */
package com.landalin.christmasstimer.utils;

import com.landalin.christmasstimer.data.Event;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateHelper {
    /**
     * Chinese New Year moves with the moon: {year, month, day} from 2025 on.
     */
    private static final int[][] CHINESE_NEW_YEARS = {
            {2025, 1, 29}, {2026, 2, 17}, {2027, 2, 6}, {2028, 1, 26}, {2029, 2, 13}, {2030, 2, 3},
            {2031, 1, 23}, {2032, 2, 11}, {2033, 1, 31}, {2034, 2, 19}, {2035, 2, 8}, {2036, 1, 28},
            {2037, 2, 15}, {2038, 2, 4}, {2039, 1, 24}, {2040, 2, 12}};

    public static String getStringDate(long millis) {
        // Uses the device's default locale and time zone, so the same millis give different text
        // on different devices.
        return DateFormat.getDateInstance(DateFormat.LONG).format(new Date(millis));
    }

    /**
     * The next occurrence of the holiday at eventPos of timer_events_array: Christmas, New Year,
     * Orthodox Christmas, Chinese New Year. Any other position, the user's own date, gives now.
     */
    public static long getEventDate(int eventPos) {
        switch (eventPos) {
            case 0:
                return new Event(25, 12, null, null).getMills();
            case 1:
                return new Event(1, 1, null, null).getMills();
            case 2:
                return new Event(7, 1, null, null).getMills();
            case 3:
                long now = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                for (int[] date : CHINESE_NEW_YEARS) {
                    // Calendar months count from 0, hence date[1] - 1. The time is local midnight
                    // in the device's time zone.
                    calendar.set(date[0], date[1] - 1, date[2], 0, 0, 0);
                    // The table is in year order, so the first entry not before now is the next
                    // one. With now between the first two entries, the first is skipped and the
                    // second's midnight is returned. Because of >=, the exact midnight still
                    // counts as upcoming.
                    if (calendar.getTimeInMillis() >= now) return calendar.getTimeInMillis();
                }
                return calendar.getTimeInMillis();
            default:
                return System.currentTimeMillis();
        }
    }

    /**
     * The whole days, hours and minutes left until millis; a date already passed gives zeros.
     */
    public static MyDate getDays(long millis) {
        // Clamping at 0 keeps a passed target from giving negative parts.
        long left = Math.max(millis - System.currentTimeMillis(), 0);
        long days = TimeUnit.MILLISECONDS.toDays(left);
        // Worked example: 2 d 3 h 4 m 30 s left is 183,870,000 ms. toHours gives 51, and 51 % 24 =
        // 3. toMinutes gives 3064, and 3064 % 60 = 4. The result is "2", "03", "04", with the
        // seconds dropped.
        long hours = TimeUnit.MILLISECONDS.toHours(left) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(left) % 60;
        // Days are not padded and can run past two digits; hours and minutes always have two.
        return new MyDate(String.valueOf(days), String.format("%02d", hours), String.format("%02d", minutes));
    }
}
