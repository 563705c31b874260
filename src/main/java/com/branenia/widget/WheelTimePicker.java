/*
 * Time-of-day picker that yields minutes since midnight. It uses a 24-hour or a 12-hour layout,
 * chosen from the system setting at construction. In 12-hour mode the hour wheel shows 1–12 beside
 * an AM/PM wheel. updateTime turns wheel positions into minutes, and setTime turns minutes back
 * into positions. The constructor preselects the current time plus five minutes. The file also
 * declares the listener interface that the minutes and offset pickers reuse.
 */
package com.branenia.widget;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.branenia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelTimePicker extends LinearLayout {

    private WheelPicker hourWheel;
    private WheelPicker minuteTensWheel;
    private WheelPicker minuteOnesWheel;
    private WheelPicker amPmWheel;

    private Calendar calendar;
    /**
     * Read once in the constructor; a later change to the system setting is not picked up by this
     * view.
     */
    private boolean is24Hour;
    private int time;
    private OnTimeChangeListener listener;

    public WheelTimePicker(Context context) {
        super(context);
    }

    public WheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_time_picker, this);

        hourWheel = findViewById(R.id.wheel1);
        minuteTensWheel = findViewById(R.id.wheel2);
        minuteOnesWheel = findViewById(R.id.wheel3);
        amPmWheel = findViewById(R.id.wheel4);
        calendar = Calendar.getInstance();

        final List<Integer> hours = new ArrayList<>();
        final List<Integer> ten = new ArrayList<>();
        final List<Integer> minutes = new ArrayList<>();
        final List<String> ampm = new ArrayList<>();

        ampm.add(context.getString(R.string.am));
        ampm.add(context.getString(R.string.pm));

        is24Hour = is24HourFormat(context);

        // In 24-hour mode positions 0–23 hold 0–23. In 12-hour mode positions 0–11 hold 1–12, so
        // value = position + 1. The minute lists still stop at 6 and 10 items because n is at
        // least 12.
        for (int i = 0, n = is24Hour ? 24 : 12; i < n; i++) {
            hours.add(is24Hour ? i : (i + 1));
            if (i < 6) {
                ten.add(i);
            }
            if (i < 10) {
                minutes.add(i);
            }
        }

        hourWheel.setData(hours);
        minuteTensWheel.setData(ten);
        minuteOnesWheel.setData(minutes);
        amPmWheel.setData(ampm);
        amPmWheel.setCyclic(false);

        WheelPicker.OnItemSelectedListener listener =(picker, data, position) -> {

            updateTime(hours, ten, minutes);

            if(this.listener != null){
                this.listener.onTimeChanged(time);
            }
        };

        hourWheel.setOnItemSelectedListener(listener);
        minuteTensWheel.setOnItemSelectedListener(listener);
        minuteOnesWheel.setOnItemSelectedListener(listener);
        amPmWheel.setOnItemSelectedListener(listener);

        //default

        int minute = calendar.get(Calendar.MINUTE) + 5;

        if(minute > 59){
            minute = minute - 59;
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        minuteTensWheel.setSelectedItemPosition(minute / 10);
        minuteOnesWheel.setSelectedItemPosition(minute % 10);
        // Maps a 24-hour hour to a 12-hour position: 0 goes to 11 (shown as 12), 1–12 go to hour -
        // 1, and 13–23 go to hour - 13. E.g. 15 gives position 2, shown as 3 with PM.
        hourWheel.setSelectedItemPosition(is24Hour ? hour : (hour == 0 ? 11 : (hour > 12 ? hour - 13 : hour - 1)));

        if(this.is24Hour){
            hourWheel.setItemAlign(0);
            amPmWheel.setVisibility(GONE);
        } else {
            // PM is chosen from 12:00 onward, so noon selects PM and midnight AM.
            amPmWheel.setSelectedItemPosition(hour >= 12 ? 1 : 0);
        }

        // Fills time from the initial positions, AM/PM included, so getTime has a value before
        // any scroll. No listener is set yet, so nobody is notified.
        updateTime(hours, ten, minutes);

    }

    /**
     * Reads all four wheels on every change. In 12-hour mode, 12 AM gives 0 and 12:30 PM gives
     * 750. 3:05 PM gives 180 + 5 + 720 = 905.
     */
    private void updateTime(List<Integer> hours, List<Integer> ten, List<Integer> minutes){

        int hour = hours.get(hourWheel.getCurrentItemPosition());
        int minuteTen = ten.get(minuteTensWheel.getCurrentItemPosition());
        int minuteOne = minutes.get(minuteOnesWheel.getCurrentItemPosition());
        int am = amPmWheel.getCurrentItemPosition();

        // 12 AM is midnight, so the hour counts as 0 instead of 12.
        hour = (!is24Hour && am == 0 && hour == 12) ? 0 : hour;

        this.time = 0;
        this.time += hour * 60;
        this.time += minuteTen * 10;
        this.time += minuteOne;

        // PM adds twelve hours except in the twelve o'clock hour, which already counts as 12.
        if(am == 1 && hour != 12){
            this.time += 60 * 12;
        }

    }

    public void setTime(int time) {
        this.time = time;

        int hours = time / 60;
        int minutes = time % 60;
        int minutesTensPos = minutes / 10;
        int minutesOnesPos = minutes % 10;

        minuteTensWheel.setSelectedItemPosition(minutesTensPos);
        minuteOnesWheel.setSelectedItemPosition(minutesOnesPos);

        if(!this.is24Hour){
            if(hours == 0){
                hours = 11;
            }else{
                // Inverse of the constructor's mapping. E.g. 905 minutes gives hours 15, which
                // becomes position 2 (shown as 3). 0 gives position 11 (shown as 12).
                hours = hours > 12 ? hours - 13 : hours - 1;
            }
        }

        hourWheel.setSelectedItemPosition(hours);

        if(!this.is24Hour){
            // AM/PM follows the full minute value: 720 and above is PM.
            amPmWheel.setSelectedItemPosition(time >= 60 * 12 ? 1 : 0);
        }

        if(this.listener != null){
            this.listener.onTimeChanged(time);
        }
    }

    public int getTime() {
        return time;
    }

    public void setListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(int time);
    }


    /**
     * Only the exact setting value "24" means 24-hour; an unset setting (null) or any other value
     * gives the 12-hour layout.
     */
    public static boolean is24HourFormat(Context context) {
        final String strTimeFormat =
                Settings.System.getString(context.getContentResolver(),
                        Settings.System.TIME_12_24);

        return  strTimeFormat != null && strTimeFormat.equals("24");
    }
}
