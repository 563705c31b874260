/*
 * Picks a signed offset in minutes from an hour wheel (0–11), two minute-digit wheels and a
 * before/after wheel. Any wheel change rebuilds the magnitude from the digit wheels and negates it
 * when the sign wheel is on "before" (position 0), then stores and reports it. setTime splits a
 * signed value back into wheel positions. The reachable range from the wheels is -719 to 719,
 * since 11 × 60 + 59 = 719.
 */
package com.branenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.branenia.R;

import java.util.ArrayList;
import java.util.List;

public class WheelOffsetPicker extends LinearLayout {

    private WheelPicker hourWheel;
    private WheelPicker minuteTensWheel;
    private WheelPicker minuteOnesWheel;
    private WheelPicker signWheel;

    private int offset;
    private WheelTimePicker.OnTimeChangeListener listener;

    public WheelOffsetPicker(Context context) {
        super(context);
    }

    public WheelOffsetPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reuses the time picker layout; its fourth wheel holds the before/after choice here.
        inflate(context, R.layout.view_time_picker, this);

        hourWheel = findViewById(R.id.wheel1);
        minuteTensWheel = findViewById(R.id.wheel2);
        minuteOnesWheel = findViewById(R.id.wheel3);
        signWheel = findViewById(R.id.wheel4);

        final List<Integer> hours = new ArrayList<>();
        final List<Integer> ten = new ArrayList<>();
        final List<Integer> minutes = new ArrayList<>();
        final List<String> signs = new ArrayList<>();

        signs.add(context.getString(R.string.before));
        signs.add(context.getString(R.string.after));

        for (int i = 0; i < 12; i++) {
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
        signWheel.setData(signs);
        signWheel.setCyclic(false);

        WheelPicker.OnItemSelectedListener listener = (picker, data, position) -> {

            int hour = hours.get(hourWheel.getCurrentItemPosition());
            int minuteTen = ten.get(minuteTensWheel.getCurrentItemPosition());
            int minuteOne = minutes.get(minuteOnesWheel.getCurrentItemPosition());
            int sign = signWheel.getCurrentItemPosition();

            int n = 0;
            n += 60 * hour;
            n += 10 * minuteTen;
            n += minuteOne;

            // Position 1 ("after") keeps the value positive. E.g. 1 h 25 min on "before" gives
            // -85.
            n = sign == 1 ? n : 0 - n;
            offset = n;

            if(this.listener != null){
                this.listener.onTimeChanged(offset);
            }

        };

        hourWheel.setOnItemSelectedListener(listener);
        minuteTensWheel.setOnItemSelectedListener(listener);
        minuteOnesWheel.setOnItemSelectedListener(listener);
        signWheel.setOnItemSelectedListener(listener);
    }

    public void setTime(int offset) {
        this.offset = offset;

        // The signed value is already stored, so the split works on the magnitude. E.g. -85
        // becomes 85, giving hour 1, tens 2 and ones 5.
        offset = Math.abs(offset);
        int hours = offset / 60;
        int minutes = offset % 60;
        int minutesTens = minutes / 10;
        int minutesOnes = minutes % 10;

        minuteTensWheel.setSelectedItemPosition(minutesTens);
        minuteOnesWheel.setSelectedItemPosition(minutesOnes);
        // The modulo keeps the position inside the 12-item list, e.g. 780 minutes shows hour 1.
        // The stored offset keeps the unreduced value.
        hourWheel.setSelectedItemPosition(hours % 12);
        // Uses the stored signed value because the local copy is now absolute; zero shows as
        // "before".
        signWheel.setSelectedItemPosition(this.offset <= 0 ? 0 : 1);

        if(this.listener != null){
            this.listener.onTimeChanged(this.offset);
        }
    }

    public int getTime() {
        return offset;
    }

    public void setListener(WheelTimePicker.OnTimeChangeListener listener) {
        this.listener = listener;
    }


}
