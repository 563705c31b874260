/*
 * Blends two ARGB colors by a percent of MAX_TEMPERATURE: percent 25 gives fraction 0.25, a
 * quarter of the way from the min color to the max color.
 */
package com.branenia.branenia.utils;

import android.animation.ArgbEvaluator;

public enum  LightUtils {

    INSTANCE;

    public static int MIN_TEMPERATURE = 0;
    public static int MAX_TEMPERATURE = 100;

    public int getTemperatureColor(float percent, int minTemperatureColor, int maxTemperatureColor) {
        float fraction = percent / (float) MAX_TEMPERATURE;
        return (Integer) new ArgbEvaluator().evaluate(fraction, minTemperatureColor, maxTemperatureColor);
    }

}
