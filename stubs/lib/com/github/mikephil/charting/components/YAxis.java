// A small replacement for MPAndroidChart's YAxis (com.github.mikephil.charting), only the members this app uses.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;

    public YAxis() {
        mYOffset = 0f;
    }

    /**
     * Room above the highest value, in percent of the value range (10).
     */
    public float getSpaceTop() {
        return mSpacePercentTop;
    }

    public float getSpaceBottom() {
        return mSpacePercentBottom;
    }
}
