// A small replacement for MPAndroidChart's ILineDataSet (com.github.mikephil.charting), only the members this app and
// the stand-in LineChart use: what a line chart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    float getLineWidth();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    int getCircleHoleColor();

    int getHighLightColor();

    boolean isDrawFilledEnabled();

    int getFillColor();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getValueTextColor();

    IValueFormatter getValueFormatter();
}
