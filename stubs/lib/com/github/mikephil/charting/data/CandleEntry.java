// A small replacement for MPAndroidChart's CandleEntry (com.github.mikephil.charting), only the members this app uses:
// an entry with a high value (the app's marker shows it for such entries).
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    /**
     * Never set in this stub, so getHigh always gives 0, while MPAndroidChart's CandleEntry takes
     * the high in its constructor.
     */
    private float mShadowHigh;

    public float getHigh() {
        return mShadowHigh;
    }
}
