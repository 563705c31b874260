// A small replacement for MPAndroidChart's LineDataSet (com.github.mikephil.charting), only the members this app uses:
// a labelled list of entries and how the stand-in LineChart draws them (line, circles, fill, values).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> mValues;
    private final String mLabel;

    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private float mCircleRadius = 8f;
    private boolean mDrawCircleHole = true;
    private final int mCircleHoleColor = Color.WHITE;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private boolean mDrawFilled = false;
    private final int mFillColor = Color.rgb(140, 234, 255);
    private boolean mDrawValues = true;
    private float mValueTextSize = 17f;
    private final int mValueTextColor = Color.BLACK;
    private IValueFormatter mValueFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        mValues = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : mValues) {
            min = Math.min(min, e.getX());
        }
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : mValues) {
            max = Math.max(max, e.getX());
        }
        return max;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : mValues) {
            min = Math.min(min, e.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : mValues) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * In dp, between 0.2 and 10.
     */
    public void setLineWidth(float width) {
        // Kept in dp here, while MPAndroidChart's setLineWidth keeps the width in pixels.
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    @Override
    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * In dp, at least 1.
     */
    public void setCircleRadius(float radius) {
        // Clamps to 1 and keeps dp, while MPAndroidChart's setCircleRadius converts to pixels and
        // ignores a radius below 1.
        mCircleRadius = Math.max(1f, radius);
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    @Override
    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    @Override
    public int getFillColor() {
        return mFillColor;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    /**
     * In dp.
     */
    public void setValueTextSize(float size) {
        // Kept in dp here, while MPAndroidChart's setValueTextSize converts the size to pixels.
        mValueTextSize = size;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Gives null when none was set in this stub, while MPAndroidChart's data set falls back to
        // a default value formatter.
        return mValueFormatter;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
    }
}
