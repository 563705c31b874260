/*
 * Shows a row of square day-of-week toggles and keeps the selection as a bit mask. Item position 0
 * (Sunday in the default labels) maps to bit 6, and each later position p maps to bit p-1, so
 * Monday is bit 0. createDayView and toggleDay both use this mapping. rebuildItems recreates every
 * item from the labels and the mask and reports the mask; toggleDay flips one bit and reports it.
 * The default mask selects today and also sets bit 7.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.logging.util.AppLogger;
import com.branenia.branenia.R;
import com.mivira.framework.utils.SelectorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MultipleChoice extends LinearLayout {
    private List<String> labels = new ArrayList<>();
    private int itemSize;
    private int textSize;

    private int textColor = 0xff333333;
    private int selectedTextColor = 0xffffffff;
    private int unselectedColor = 0x00000000;
    private int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    /**
     * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so Wednesday (4) gives 2^2 = 4 and, with
     * bit 7, a mask of 0x84; Sunday gives bit 6.
     */
    private int selectedMask = (int) Math.pow(2, today == Calendar.SUNDAY ? 6 : today - 2) | 0x80;
    /**
     * Sunday-first order; positions index into this list, so the bit mapping depends on this
     * order.
     */
    private static int[] dayLabels = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wedsday, R.string.thursday, R.string.friday, R.string.saturday};

    public interface OnChoiceListener {
        void onChoiceChanged(int choice);
    }

    public MultipleChoice(Context context) {
        this(context, null);
    }

    public MultipleChoice(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleChoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        loadLabels(context);
        rebuildItems();
    }

    private void loadLabels(Context context) {
        // Dimensions come back in pixels, which is why the text size is later applied with
        // COMPLEX_UNIT_PX.
        itemSize = (int) getResources().getDimension(R.dimen.dp_48);
        textSize = (int) getResources().getDimension(R.dimen.dp_20);

        for (int id : dayLabels) {
            labels.add(context.getString(id));
        }
    }

    private void rebuildItems() {
        // Removing the old items first keeps exactly one item per label across repeated calls from
        // setShowList or setSelectedMask.
        removeAllViews();

        for (int i = 0; i < labels.size(); i++) {
            addView(createDayView(i));
        }

        // The listener is still null during construction, so only later rebuilds notify it.
        if (null != choiceListener) {
            choiceListener.onChoiceChanged(selectedMask);
        }
    }

    private View createDayView(final int position) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // In the layout editor the items get plain colours; at runtime they get a background and
        // text colours that follow the selected state, with the accent colour as the second
        // background colour.
        if (isInEditMode()) {
            textView.setTextColor(textColor);
            textView.setBackgroundColor(unselectedColor);
        } else {
            ViewCompat.setBackground(textView, SelectorUtils.createStateListDrawable(unselectedColor, getContext().getResources().getColor(R.color.colorAccent)));
            textView.setTextColor(SelectorUtils.createColorStateList(textColor, selectedTextColor, selectedTextColor, textColor, selectedTextColor));
        }

        textView.setLayoutParams(new LayoutParams(itemSize, itemSize));
        textView.setText(labels.get(position));
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDay(v, position);
            }
        });

        // Same position-to-bit mapping as toggleDay: position 0 reads bit 6 and position 3 reads
        // bit 2.
        int bit = position - 1 == -1 ? 6 : position - 1;

        if (((selectedMask >> bit) & 0x01) == 1) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }

        return textView;
    }

    private void toggleDay(View view, int position) {
        int bit = position - 1;

        if (bit == -1) {
            bit = 6;
        }

        // The view's selected state decides the direction; XOR clears the bit because an item
        // built by createDayView is selected exactly when its bit is set.
        if (view.isSelected()) {
            view.setSelected(false);
            selectedMask ^= 1 << bit;
        } else {
            view.setSelected(true);
            selectedMask |= 1 << bit;
        }

        AppLogger.log(selectedMask);

        if (null != choiceListener) {
            choiceListener.onChoiceChanged(selectedMask);
        }
    }

    public int getChoice() {
        return selectedMask;
    }

    /**
     * A replacement list is still read by position, so it needs Sunday-first order for its items
     * to match the intended bits.
     */
    public void setShowList(List<String> labels) {
        this.labels = labels;
        rebuildItems();
    }

    /**
     * Replaces the whole mask and rebuilds every item so that its selected state follows the new
     * mask.
     */
    public void setSelectedMask(int selected) {
        this.selectedMask = selected;
        rebuildItems();
    }

    private OnChoiceListener choiceListener;

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.choiceListener = listener;
    }
}
