/*
 * Duration picker with three wheels, hours 0–23, tens of minutes 0–5 and units of minutes 0–9,
 * that yields a total in minutes. Any wheel change rebuilds the total from all three current
 * positions, stores it, updates the hour label and passes it to the listener. setTime goes the
 * other way, splitting minutes into wheel positions. The wheels exist only after the two-argument
 * constructor has inflated the layout.
 */
package com.branenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.branenia.R;

import java.util.ArrayList;
import java.util.List;

public class WheelMinutesPicker extends LinearLayout {

    private WheelPicker hourWheel;
    private WheelPicker minuteTensWheel;
    private WheelPicker minuteOnesWheel;

    private int time;
    private WheelTimePicker.OnTimeChangeListener listener;
    private TextView hourLabel;

    public WheelMinutesPicker(Context context) {
        super(context);
    }

    public WheelMinutesPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_minutes_picker, this);

        hourWheel = findViewById(R.id.wheel1);
        minuteTensWheel = findViewById(R.id.wheel2);
        minuteOnesWheel = findViewById(R.id.wheel3);
        hourLabel = findViewById(R.id.tv_hour_label);

        final List<Integer> hours = new ArrayList<>();
        final List<Integer> ten = new ArrayList<>();
        final List<Integer> minutes = new ArrayList<>();

        // One loop fills all three lists; each value equals its position, so a wheel position
        // reads directly as a digit.
        for (int i = 0; i < 24; i++) {
            hours.add(i);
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

        WheelPicker.OnItemSelectedListener listener = (picker, data, position) -> {

            int hour = hours.get(hourWheel.getCurrentItemPosition());

            // The singular label is used only for exactly one hour; zero uses the plural.
            hourLabel.setText(hour == 1 ? R.string.hour : R.string.hours);

            int totalMinutes = 0;
            totalMinutes += ten.get(minuteTensWheel.getCurrentItemPosition()) * 10;
            totalMinutes += minutes.get(minuteOnesWheel.getCurrentItemPosition());
            // E.g. hour 2, tens 3, ones 5 give 30 + 5 + 120 = 155 minutes.
            totalMinutes += hour * 60;

            time = totalMinutes;

            if(this.listener != null){
                this.listener.onTimeChanged(time);
            }
        };

        hourWheel.setOnItemSelectedListener(listener);
        minuteTensWheel.setOnItemSelectedListener(listener);
        minuteOnesWheel.setOnItemSelectedListener(listener);
    }

    public int getTime() {
        return time;
    }

    /**
     * E.g. 155 splits into hour position 2, tens 3 and ones 5. Values from 0 to 1439 keep the hour
     * position inside the 24-item list.
     */
    public void setTime(int time) {
        this.time = time;

        int hours = time / 60;
        int minutes = time % 60;
        int minutesTens = minutes / 10;
        int minutesOnes = minutes % 10;

        minuteTensWheel.setSelectedItemPosition(minutesTens);
        minuteOnesWheel.setSelectedItemPosition(minutesOnes);
        hourWheel.setSelectedItemPosition(hours);

        // The listener is told here too, so callers hear of programmatic changes as well as
        // scrolling.
        if(this.listener != null){
            this.listener.onTimeChanged(time);
        }
    }

    public void setListener(WheelTimePicker.OnTimeChangeListener listener) {
        this.listener = listener;
    }
}
