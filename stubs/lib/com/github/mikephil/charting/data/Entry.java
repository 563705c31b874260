// A small replacement for MPAndroidChart's Entry (com.github.mikephil.charting), only the members this app uses:
// one point of a chart data set (x, y).
package com.github.mikephil.charting.data;

public class Entry {

    private float x = 0f;
    private float y = 0f;

    /**
     * This stub has only the empty constructor, while MPAndroidChart's Entry also has one that
     * takes x and y.
     */
    public Entry() {
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + getY();
    }
}
