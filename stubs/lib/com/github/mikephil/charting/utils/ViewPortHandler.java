// A small replacement for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting), only the members this app and
// the stand-in chart use: the rectangle of the chart that holds the drawn data.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    /**
     * Takes the chart size as arguments, whereas MPAndroidChart's takes only the four offsets and
     * uses the size given to setChartDimens.
     */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom,
                                 float chartWidth, float chartHeight) {
        mContentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
    }

    public float contentWidth() {
        return mContentRect.width();
    }
}
