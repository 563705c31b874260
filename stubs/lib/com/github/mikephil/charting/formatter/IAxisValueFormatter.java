// A small replacement for MPAndroidChart's IAxisValueFormatter (com.github.mikephil.charting), only the members this app
// uses: formats an axis label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
