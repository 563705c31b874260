// A small replacement for MPAndroidChart's ComponentBase (com.github.mikephil.charting), only the members this app and
// the stand-in chart use: what every chart component has (enabled, text colour and size, offsets in dp).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /**
     * In pixels.
     */
    public float getTextSize() {
        return Utils.convertDpToPixel(mTextSize);
    }

    public float getXOffset() {
        return Utils.convertDpToPixel(mXOffset);
    }

    public float getYOffset() {
        return Utils.convertDpToPixel(mYOffset);
    }
}
