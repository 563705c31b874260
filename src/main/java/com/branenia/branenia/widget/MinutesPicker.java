/*
 * Lets the user pick a duration in minutes with up and down arrows for the hour, the tens of
 * minutes and the units of minutes. A click, or each repeat of a long press, goes through
 * adjustMinutes. adjustMinutes splits the total into those three digits, steps the digit whose
 * arrow was pressed with wrap-around, rebuilds the total and calls updateDisplay. updateDisplay
 * reports the total to the listener and rewrites the three digit texts and the hour label.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branenia.branenia.R;

public class MinutesPicker extends LinearLayout implements View.OnClickListener, LongPressImageView.OnLongPressListener {

    /**
     * Total minutes shown; the arrows keep it within 0 to 23*60+59, but setMinutes stores any
     * value as given.
     */
    private int minutes = 15;
    private LongPressImageView hourUp;
    private LongPressImageView hourDown;
    private LongPressImageView tensMinuteUp;
    private LongPressImageView tensMinuteDown;
    private LongPressImageView onesMinuteUp;
    private LongPressImageView onesMinuteDown;
    private TextView hourText;
    private TextView tensText;
    private TextView onesText;
    private TextView hourLabel;
    private TextView minuteLabel;

    private OnMinutesChangeListener choiceListener;

    public MinutesPicker(Context context) {
        this(context, null);
    }

    public MinutesPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinutesPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout ids are generic, and the fields below pair them up: iv_first and iv_second
        // step the hour, iv_third and iv_fourth the tens digit, iv_third_1 and iv_fourth_1 the
        // units digit.
        inflate(context, R.layout.view_autooff_picker, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        hourUp = findViewById(R.id.iv_first);
        hourDown = findViewById(R.id.iv_second);
        tensMinuteUp = findViewById(R.id.iv_third);
        tensMinuteDown = findViewById(R.id.iv_fourth);
        hourText = findViewById(R.id.tv_hour);
        tensText = findViewById(R.id.tv_min);
        onesText = findViewById(R.id.tv_min_1);
        hourLabel = findViewById(R.id.tv_hour_label);
        minuteLabel = findViewById(R.id.tv_minute_label);
        onesMinuteDown = findViewById(R.id.iv_fourth_1);
        onesMinuteUp = findViewById(R.id.iv_third_1);

        hourUp.setOnClickListener(this);
        hourDown.setOnClickListener(this);
        tensMinuteUp.setOnClickListener(this);
        tensMinuteDown.setOnClickListener(this);
        onesMinuteDown.setOnClickListener(this);
        onesMinuteUp.setOnClickListener(this);

        // Holding an arrow repeats the same step every 100 ms through onLongPress.
        hourUp.setLongPressListener(this);
        hourDown.setLongPressListener(this);
        tensMinuteUp.setLongPressListener(this);
        tensMinuteDown.setLongPressListener(this);
        onesMinuteUp.setLongPressListener(this);
        onesMinuteDown.setLongPressListener(this);

        // Runs before any listener can be set, so this first call only fills in the texts.
        updateDisplay();
    }

    private void updateDisplay() {
        // The listener hears the new total before the texts are updated, and this also happens for
        // setMinutes.
        if (null != choiceListener) {
            choiceListener.onMinutesChanged(minutes);
        }

        // For 135 minutes this gives hour 2, tens 1 and units 5.
        int hours = minutes / 60;
        int minuteOfHour = minutes % 60;
        int tens = minuteOfHour / 10;
        int ones = minuteOfHour % 10;

        hourText.setText(String.format("%d", hours));
        tensText.setText(String.format("%d", tens));
        onesText.setText(String.format("%d", ones));

        // The singular hour label is used only for exactly one hour; any other count, including
        // zero, gets the plural.
        hourLabel.setText(hours == 1 ? R.string.hour : R.string.hours);
        minuteLabel.setText(R.string.min);
    }

    @Override
    public void onClick(View view) {
        adjustMinutes(view);
    }

    /**
     * Steps one digit, keeps the other two, and rebuilds the total. From 1:59, tens up turns 5
     * into 0 and gives 1:09, and units up turns 9 into 0 and gives 1:50.
     */
    private void adjustMinutes(View view) {
        int hour = minutes / 60;
        int minuteOfHour = minutes % 60;
        int tensMinute = minuteOfHour / 10;
        int onesMinute = minuteOfHour % 10;

        switch (view.getId()) {
            case R.id.iv_first: {
                // Hours wrap between 0 and 23 in both directions, and the minutes of the hour stay
                // unchanged.
                hour++;

                if (hour == 24) {
                    hour = 0;
                }

                break;
            }

            case R.id.iv_second: {
                hour--;

                if (hour == -1) {
                    hour = 23;
                }
                break;
            }

            case R.id.iv_third: {
                tensMinute++;

                if (tensMinute == 6) {
                    tensMinute = 0;
                }

                // Recombining with the untouched units digit confines the change to the tens.
                minuteOfHour = tensMinute * 10 + onesMinute;
                break;
            }

            case R.id.iv_fourth: {
                tensMinute--;

                if (tensMinute == -1) {
                    tensMinute = 5;
                }

                minuteOfHour = tensMinute * 10 + onesMinute;
                break;
            }

            case R.id.iv_third_1: {
                onesMinute++;

                if (onesMinute == 10) {
                    onesMinute = 0;
                }

                minuteOfHour = tensMinute * 10 + onesMinute;
                break;
            }

            case R.id.iv_fourth_1: {
                onesMinute--;

                if (onesMinute == -1) {
                    onesMinute = 9;
                }

                minuteOfHour = tensMinute * 10 + onesMinute;
                break;
            }
        }

        // An unmatched view id leaves every digit as it was, yet the total is still rebuilt and
        // reported.
        minutes = hour * 60 + minuteOfHour;
        updateDisplay();
    }

    public interface OnMinutesChangeListener {
        void onMinutesChanged(int minutes);
    }


    public int getMinutes() {
        return minutes;
    }

    /**
     * There is no range check: updateDisplay splits the value as it is, so 1500 displays as hour
     * 25.
     */
    public void setMinutes(int minutes) {
        this.minutes = minutes;
        updateDisplay();
    }

    public void setOnChoiceListener(OnMinutesChangeListener listener) {
        choiceListener = listener;
    }

    @Override
    public void onLongPress(View view) {
        adjustMinutes(view);
    }
}
