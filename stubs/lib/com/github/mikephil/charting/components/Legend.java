// A small replacement for MPAndroidChart's Legend (com.github.mikephil.charting), only the members this app uses: the
// colour and label of each data set, drawn at the chart's bottom left.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    private final float mFormSize = 8f;

    public Legend() {
        mTextSize = 10f;
        mYOffset = 3f;
    }

    /**
     * In dp.
     */
    public float getFormSize() {
        return mFormSize;
    }
}
