/*
 * Bean holding two per-model bulb limits. It only stores them and applies neither bound itself.
 */
package com.branenia.model.protocol.control;

/**
 * Per-model limits of a bulb: the highest colour temperature and the lowest brightness it takes.
 */
public class LightProperty {
    private int maxTemperature;
    /**
     * This is a lower bound on brightness, while the other field is an upper bound on temperature.
     */
    private int minLuminance;

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public int getMinLuminance() {
        return minLuminance;
    }

    public void setMinLuminance(int minLuminance) {
        this.minLuminance = minLuminance;
    }
}
