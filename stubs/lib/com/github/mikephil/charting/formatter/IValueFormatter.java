// A small replacement for MPAndroidChart's IValueFormatter (com.github.mikephil.charting), only the members this app uses:
// formats the value drawn above a data point.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
