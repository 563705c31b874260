/*
 * Lets the user set a time of day with up and down buttons for the hour, the minute tens digit and
 * the minute ones digit, plus AM and PM buttons in 12-hour mode. The state lives in one Calendar,
 * started five minutes from now. The click and long-press handlers change one of its fields and
 * then call refresh, which notifies the listener and redraws the hour, the minute digits and the
 * AM/PM label. The hour format comes from the attribute when that is 12 or 24, and otherwise from
 * the system 12/24-hour setting; 24-hour mode hides the AM/PM controls. Each minute digit wraps on
 * its own without carrying into the other digit or the hour.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branenia.branenia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Type   : TimePicker
 * Package: com.branenia.branenia.widget
 */

public class TimePicker extends LinearLayout implements View.OnClickListener,LongPressImageView.OnLongPressListener {

    public interface OnTimeChangeListener{
        void onTimeChanged(Date date);
    }

    private OnTimeChangeListener listener;
    /**
     * Holds the shown time; Calendar.getInstance is lenient by default, so out-of-range sets roll
     * into neighbouring fields.
     */
    Calendar calendar;

    /**
     * Hour labels by index: hours12 holds "1" to "12" and hours24 holds "0" to "23".
     */
    private static List<String> hours12 = new ArrayList<>();
    private static List<String> hours24 = new ArrayList<>();

    private static String[] amPmLabels = {"AM","PM"};

    /**
     * Always 12 or 24 once the constructor has run.
     */
    private int hourFormat = 12;

    private LongPressImageView hourUp;
    private LongPressImageView hourDown;

    private LongPressImageView minuteTensUp;
    private LongPressImageView minuteTensDown;

    private LongPressImageView amButton;
    private LongPressImageView pmButton;

    private TextView hourText;
    private TextView minuteTensText;
    private TextView minuteOnesText;
    private TextView amPmText;

    private LongPressImageView minuteOnesUp;
    private LongPressImageView minuteOnesDown;

    private View separator;
    private View twelveHourGroup;

    static {
        for (int i = 1; i < 13; i++) {
            hours12.add(String.format("%d",i));
        }

        for (int i = 0; i < 24; i++) {
            hours24.add(String.format("%d",i));
        }
    }

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.time_picker, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        hourUp = findViewById(R.id.iv_first);
        hourDown = findViewById(R.id.iv_second);
        minuteTensUp = findViewById(R.id.iv_third);
        minuteTensDown = findViewById(R.id.iv_fourth);
        amButton = findViewById(R.id.iv_fifth);
        pmButton = findViewById(R.id.iv_six);

        hourText = findViewById(R.id.tv_hour);
        minuteTensText = findViewById(R.id.tv_min);
        minuteOnesText = findViewById(R.id.tv_min_1);
        amPmText = findViewById(R.id.tv_am);

        minuteOnesUp = findViewById(R.id.iv_third_1);
        minuteOnesDown = findViewById(R.id.iv_fourth_1);

        separator = findViewById(R.id.space);
        twelveHourGroup = findViewById(R.id.ll_12);

        hourUp.setOnClickListener(this);
        hourDown.setOnClickListener(this);
        minuteTensUp.setOnClickListener(this);
        minuteTensDown.setOnClickListener(this);
        amButton.setOnClickListener(this);
        pmButton.setOnClickListener(this);
        minuteOnesUp.setOnClickListener(this);
        minuteOnesDown.setOnClickListener(this);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimePicker, 0, 0);

        // Index 0 of the TimePicker styleable; a missing attribute reads as 0.
        this.hourFormat = typedArray.getInt(0,0);

        // Any value other than 12 or 24 defers to the system setting, where only "24" selects
        // 24-hour mode and a missing value means 12.
        if (this.hourFormat == 0 || (this.hourFormat != 12 && this.hourFormat != 24)) {
            String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
            if (timeFormat!=null && timeFormat.equals("24")) {
                this.hourFormat = 24;
            }else {
                this.hourFormat = 12;
            }
        }

        typedArray.recycle();

        calendar = Calendar.getInstance();
        // The Calendar normalizes the overflow, so 10:58 starts as 11:03.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)+5);
        refresh();
    }

    private void updateHour(){
        if(hourFormat==24){
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            hourText.setText(hours24.get(hour));
        }else {
            // HOUR runs 0 to 11, so 0 maps to the last entry ("12") and 3 maps to index 2 ("3").
            int hour = calendar.get(Calendar.HOUR);
            if(hour==0) hour = hours12.size()-1;
            //unlike hours24，hours12 is 1-based.
            else hour--;
            hourText.setText(hours12.get(hour));
        }
    }

    private void updateMinute(){
        // A minute of 47 shows as "4" and "7".
        int minute = calendar.get(Calendar.MINUTE);
        int minuteTens = minute/10;
        int minuteOnes = minute%10;

        minuteTensText.setText(String.format("%d",minuteTens));
        minuteOnesText.setText(String.format("%d",minuteOnes));
    }

    private void updateAmPm(){
        // The button for the half of the day already shown is hidden, so only switching to the
        // other half is offered.
        int amPm = calendar.get(Calendar.AM_PM);
        if(amPm==Calendar.AM){
            amPmText.setText(amPmLabels[0]);
            amButton.setVisibility(View.INVISIBLE);
            pmButton.setVisibility(View.VISIBLE);
        }else {
            amPmText.setText(amPmLabels[1]);
            amButton.setVisibility(View.VISIBLE);
            pmButton.setVisibility(View.INVISIBLE);
        }
    }

    private void refresh(){
        // The listener gets the new Date before the views are updated.
        if(listener!=null){
            listener.onTimeChanged(calendar.getTime());
        }

        // 24-hour mode hides the separator and the AM/PM group and skips updateAmPm.
        if(this.hourFormat==24){
            separator.setVisibility(GONE);
            twelveHourGroup.setVisibility(GONE);
            updateHour();
            updateMinute();
        }else {
            separator.setVisibility(VISIBLE);
            twelveHourGroup.setVisibility(VISIBLE);
            updateHour();
            updateMinute();
            updateAmPm();
        }
    }

    @Override
    public void onClick(View v) {

        // The digit split is taken before the switch, from the time as it stands.
        int minute = calendar.get(Calendar.MINUTE);
        int minuteTens = minute/10;
        int minuteOnes = minute%10;
        int hour;

        switch (v.getId()){
            case R.id.iv_first:{
                // With the lenient Calendar, HOUR 11 + 1 rolls into the other half of the day, so
                // 11 AM becomes 12 PM and 11 PM becomes 12 AM on the next date.
                hour = calendar.get(Calendar.HOUR);

                hour++;
                calendar.set(Calendar.HOUR, hour);
            }
            break;

            case R.id.iv_second:{
                // HOUR 0 - 1 rolls back the same way: 12 PM becomes 11 AM, and 12 AM becomes 11 PM
                // of the previous date.
                hour = calendar.get(Calendar.HOUR);
                hour--;
                calendar.set(Calendar.HOUR, hour);
            }break;

            case R.id.iv_third:{
                minute += 10;

                // Past 59 the tens wrap to 0 and the ones stay, so 53 becomes 3.
                if(minute>59){
                    minute %= 10;
                    calendar.set(Calendar.MINUTE, minute);
                }else {
                    calendar.set(Calendar.MINUTE, minute);
                }
            }break;

            case R.id.iv_fourth:{
                minute -= 10;

                // Below 0 the tens wrap to 5 and the ones stay, so 7 becomes 57.
                if(minute<0){
                    minuteTens = minuteOnes;
                    minuteTens += 50;
                    calendar.set(Calendar.MINUTE, minuteTens);
                }else {
                    calendar.set(Calendar.MINUTE, minute);
                }
            }break;

            case R.id.iv_fifth:{
                // Changes only the half of the day, keeping the hour and minute.
                calendar.set(Calendar.AM_PM, Calendar.AM);
            }break;

            case R.id.iv_six:{
                calendar.set(Calendar.AM_PM, Calendar.PM);
            }break;

            case R.id.iv_third_1:{
                minute += 1;

                // Only 59 gets here, and it becomes 50, so the ones wrap without carrying into the
                // tens.
                if(minute>59){
                    minute = 50;
                    calendar.set(Calendar.MINUTE, minute);
                }else {
                    // Keeps the tens of the old minute: 49 + 1 gives ones 0 with tens 4, so 49
                    // becomes 40, while 23 becomes 24.
                    minuteOnes = minute%10;
                    minuteOnes += minuteTens*10;
                    calendar.set(Calendar.MINUTE, minuteOnes);
                }
            }break;

            case R.id.iv_fourth_1:{
                minute -= 1;

                // Only minute 0 gets here, where the tens are 0, so it becomes 9.
                if(minute<0){
                    minuteOnes = minuteTens;
                    minuteOnes += 9;
                    calendar.set(Calendar.MINUTE, minuteOnes);
                }else {
                    // 40 - 1 = 39 gives ones 9 joined with tens 4, so 40 becomes 49.
                    minuteOnes = minute%10;
                    minuteOnes += minuteTens*10;
                    calendar.set(Calendar.MINUTE, minuteOnes);
                }
            }break;
        }

        refresh();
    }

    public int getMinutes(){
        // Minutes since midnight: 14:05 gives 845.
        return calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
    }

    public void setMinutes(int minutes){
        // Inverse of getMinutes: 845 sets 14:05, and a value of 1440 or more rolls the date
        // forward through the lenient Calendar.
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);

        calendar.set(Calendar.MINUTE, minutes % 60);

        refresh();
    }

    /**
     * The listener hears only refreshes after it is set, not the constructor's first one.
     */
    public void setOnChoiceListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    /* Long press */

    @Override
    public void onLongPress(View v) {

        int minute = calendar.get(Calendar.MINUTE);
        int minuteTens = minute/10;
        int minuteOnes = minute%10;
        int hour;

        // Same steps as onClick, except that the AM and PM buttons match no case, so a long press
        // on them only repeats refresh.
        switch (v.getId()) {
            case R.id.iv_first: {
                hour = calendar.get(Calendar.HOUR);
                hour++;
                calendar.set(Calendar.HOUR, hour);
            }
            break;

            case R.id.iv_second: {
                hour = calendar.get(Calendar.HOUR);
                hour--;
                calendar.set(Calendar.HOUR, hour);
            }
            break;

            case R.id.iv_third: {
                minute += 10;

                if(minute>59){
                    minute %= 10;
                    calendar.set(Calendar.MINUTE, minute);
                }else {
                    calendar.set(Calendar.MINUTE, minute);
                }
            }
            break;

            case R.id.iv_fourth: {
                minute -= 10;

                if(minute<0){
                    minuteTens = minuteOnes;
                    minuteTens += 50;
                    calendar.set(Calendar.MINUTE, minuteTens);
                }else {
                    calendar.set(Calendar.MINUTE, minute);
                }
            }
            break;

            case R.id.iv_third_1: {
                minute += 1;

                if(minute>59){
                    minute = 50;
                    calendar.set(Calendar.MINUTE, minute);
                }else {
                    minuteOnes = minute%10;
                    minuteOnes += minuteTens*10;
                    calendar.set(Calendar.MINUTE, minuteOnes);
                }
            }
            break;

            case R.id.iv_fourth_1: {
                minute -= 1;

                if(minute<0){
                    minuteOnes = minuteTens;
                    minuteOnes += 9;
                    calendar.set(Calendar.MINUTE, minuteOnes);
                }else {
                    minuteOnes = minute%10;
                    minuteOnes += minuteTens*10;
                    calendar.set(Calendar.MINUTE, minuteOnes);
                }
            }
            break;
        }

        refresh();
    }
}
