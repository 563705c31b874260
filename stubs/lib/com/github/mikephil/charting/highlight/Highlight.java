// A small replacement for MPAndroidChart's Highlight (com.github.mikephil.charting), only the members this app uses:
// the selected point of a chart (its x and y and the index of its data set).
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float mX;
    private final float mY;
    private final int mDataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.mX = x;
        this.mY = y;
        this.mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public boolean equalTo(Highlight h) {
        // Compares only the data set index and x, while MPAndroidChart's equalTo also compares the
        // stack index and the data index.
        return h != null && mDataSetIndex == h.mDataSetIndex && mX == h.mX;
    }

    @Override
    public String toString() {
        return "Highlight, x: " + mX + ", y: " + mY + ", dataSetIndex: " + mDataSetIndex;
    }
}
