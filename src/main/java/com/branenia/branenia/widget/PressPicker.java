/*
 * Shows one string at a time from a list and steps through it with an up and a down button, by
 * click or long press, wrapping from one end to the other. The constructor inflates the layout and
 * reads the choices, loop and mode attributes. It then fills showList from the comma-separated
 * choices in mode 0, with hours 0 to 23 in mode 1, or with minutes 00 to 59 in mode 2, and modes 1
 * and 2 also force looping. Every change of selectedPosition ends in refreshView, which updates
 * the text, notifies the listener and, without looping, hides whichever button sits at an end of
 * the list.
 */
package com.branenia.branenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branenia.branenia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Type   : PressPicker
 * Package: com.branenia.branenia.widget
 */

public class PressPicker extends LinearLayout implements View.OnClickListener,LongPressImageView.OnLongPressListener{

    /**
     * Receives the shown string and its index after each refresh.
     */
    public interface OnChoiceListener{
        void onChoice(String str,int selectedPosition);
    }

    private OnChoiceListener choiceListener;

    /**
     * Fallback list used in mode 0 when the choices attribute is missing or empty.
     */
    private String choices = "AM,PM";
    private List<String> showList = new ArrayList<>();
    private boolean loop = false;
    private int selectedPosition = 0;
    /**
     * 0 reads the choices string, 1 builds hours and 2 builds minutes; any other value leaves
     * showList empty, and refreshView needs at least one entry.
     */
    private int mode = 0;


    private LongPressImageView bottomButton;
    private LongPressImageView topButton;
    private TextView contentText;

    public PressPicker(Context context) {
        this(context, null);
    }

    public PressPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressPicker(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.picker, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        bottomButton = findViewById(R.id.iv_bottom);
        topButton = findViewById(R.id.iv_top);
        contentText = findViewById(R.id.tv_content);

        bottomButton.setOnClickListener(this);
        topButton.setOnClickListener(this);
        bottomButton.setLongPressListener(this);
        topButton.setLongPressListener(this);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PressPicker, 0, 0);
        // Attributes are read by index into the PressPicker styleable array, so these indices must
        // follow the order in which its attributes are declared.
        String choices = typedArray.getString(1);
        this.choices = TextUtils.isEmpty(choices) ? this.choices : choices;
        this.loop = typedArray.getBoolean(0, this.loop);
        this.mode = typedArray.getInt(2, this.mode);
        typedArray.recycle();

        // Runs after the attributes are read, so the mode from XML decides which list populateList
        // builds.
        switch (this.mode){
            case 0:{
                populateList(this.choices);
            }break;

            case 1:{//小时
                this.loop = true;
                populateList(null);
            }break;

            case 2:{//分钟
                this.loop = true;
                populateList(null);
            }break;
        }

        refreshView();
    }

    /**
     * Appends to showList without clearing it; a null argument builds hours or minutes according
     * to mode, and in mode 0 a null argument adds nothing.
     */
    private void populateList(String choices){
        if(choices == null){
            if(mode==1){
                for (int i = 0; i < 24; i++)
                    showList.add(String.valueOf(i));

            }else if(mode==2){
                // The %02d pattern pads single digits, so 5 shows as "05".
                for (int i = 0; i < 60; i++)
                    showList.add(String.format("%02d",i));
            }
        }else {
            // split keeps empty middle entries but drops trailing ones, so "AM,,PM," yields "AM",
            // "", "PM"; addAll copies them, so showList stays growable.
            showList.addAll(Arrays.asList(choices.split(",")));
        }
    }

    /**
     * Requires selectedPosition to be a valid index of showList.
     */
    private void refreshView(){
        contentText.setText(showList.get(selectedPosition));
        if(choiceListener!=null)
            choiceListener.onChoice(showList.get(selectedPosition), selectedPosition);

        // With looping on, button visibility is not touched here.
        if(!loop){
            // With two entries, position 1 hides the up button and position 0 hides the down
            // button.
            if(selectedPosition==showList.size()-1){
                topButton.setVisibility(INVISIBLE);
            }else {
                topButton.setVisibility(VISIBLE);
            }

            if(selectedPosition==0){
                bottomButton.setVisibility(INVISIBLE);
            }else {
                bottomButton.setVisibility(VISIBLE);
            }
        }
    }

    public void setLoop(boolean loop){
        this.loop = loop;
        refreshView();
    }

    /**
     * The list is used as passed and selectedPosition is kept, so the position must still be in
     * range for the new list.
     */
    public void setShowList(List<String> showList){
        this.showList = showList;
        refreshView();
    }

    /**
     * No range check: the caller must pass 0 to size minus 1.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        refreshView();
    }

    @Override
    public void onClick(View v) {
        // Click and long press share the same mapping: the top button moves forward and the bottom
        // one moves back.
        switch (v.getId()){
            case R.id.iv_top:{
                selectNext();
            }break;

            case R.id.iv_bottom:{
                selectPrevious();
            }break;
        }
    }

    @Override
    public void onLongPress(View v) {
        switch (v.getId()){
            case R.id.iv_top:{
                selectNext();
            }break;

            case R.id.iv_bottom:{
                selectPrevious();
            }break;
        }
    }

    /**
     * Wraps at the start; with 24 hour entries, 0 steps back to 23.
     */
    private void selectPrevious(){
        if (selectedPosition==0)
            selectedPosition=showList.size() - 1;
        else
            selectedPosition--;

        refreshView();
    }

    /**
     * Wraps at the end; with 60 minute entries, 59 steps forward to 0.
     */
    private void selectNext(){

        if (selectedPosition==showList.size()-1)
            selectedPosition=0;
        else
            selectedPosition++;

        refreshView();
    }

    /**
     * The constructor's first refresh has already run, so the listener hears only later changes.
     */
    public void setOnChoiceListener(OnChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }
}
