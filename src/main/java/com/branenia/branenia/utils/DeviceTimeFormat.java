/*
 * Two stateless static helpers: the phone's 24-hour display setting, read through Android's
 * DateFormat, and minutes since midnight, taken from the default Calendar in the phone's time
 * zone.
 */
package com.branenia.branenia.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * The phone's time display setting (12- or 24-hour) and the current time of day in minutes, as
 * the schedule screens and texts use them.
 */
public class DeviceTimeFormat {

    private DeviceTimeFormat() {
    }

    /**
     * True when the phone is set to show 24-hour time.
     */
    public static boolean is24Hour(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Minutes since local midnight, 0 to 1439. For example, 13:05 gives 785.
     */
    public static int getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // The hour is 0 to 23, times 60, plus the minute; for example, 23:59 gives 1439.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
