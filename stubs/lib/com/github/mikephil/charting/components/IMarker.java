// A small replacement for MPAndroidChart's IMarker (com.github.mikephil.charting), only the members this app and the
// stand-in chart use: what a chart draws at the selected point.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
