/*
 * Describes a light command or state for one channel: which components it carries (capacity) and
 * its rgb, temperature and luminance values. Capacity is built from bit flags, and each static
 * factory fills only the components of its mode, marking the rest with INVALID_LIGHT_VALUE.
 * Luminance is kept in two slots, one for temperature-plus-luminance lights and one for all
 * others. getLuminance and setLuminance pick the slot from capacity, so capacity decides which
 * stored value a caller sees.
 */
package com.branenia.model.protocol.control;

import java.io.Serializable;

public class Light implements Serializable {

    public final static int MODE_RGB = 1;
    public final static int MODE_TEMPERATURE = 2;
    /**
     * Combined modes OR the flags: MODE_RGB_LUMINANCE is 1|4 = 5 and MODE_TEMPERATURE_LUMINANCE is
     * 2|4 = 6. MODE_LUMINANCE is a compile-time constant, so naming it before its declaration
     * still yields 4.
     */
    public final static int MODE_RGB_LUMINANCE = MODE_RGB | Light.MODE_LUMINANCE;
    public final static int MODE_TEMPERATURE_LUMINANCE = MODE_TEMPERATURE | Light.MODE_LUMINANCE;
    public final static int MODE_LUMINANCE = 4;


    /**
     * CAPACITY_RGB_LUMINANCE is 7 and so sets both the RGB and temperature bits; the other two
     * capacities equal their modes, 6 and 4.
     */
    public final static int CAPACITY_RGB_LUMINANCE = 7;
    public final static int CAPACITY_TEMPERATURE_LUMINANCE = MODE_TEMPERATURE_LUMINANCE;
    public final static int CAPACITY_LUMINANCE = MODE_LUMINANCE;
    private int capacity;
    private int channel;
    private Integer rgb = 0;
    private Integer temperature = 0;
    private Integer luminance = 0;
    private Integer temperatureLuminance = 0;


    /**
     * Marks a component the light does not carry; every factory passes it for the values outside
     * its mode.
     */
    public final static int INVALID_LIGHT_VALUE = -1;

    public Light() {
    }

    /**
     * temperatureLuminance is set here only for CAPACITY_TEMPERATURE_LUMINANCE; otherwise it keeps its initial 0.
     */
    public Light(int capacity, int channel, int rgb, int temperature, int luminance) {
        this.capacity = capacity;
        this.channel = channel;
        this.rgb = rgb;
        this.temperature = temperature;
        this.luminance = luminance;
        if (capacity == CAPACITY_TEMPERATURE_LUMINANCE) {
            this.temperatureLuminance = luminance;
        }
    }


    /**
     * The single-argument factories delegate to the channel versions with channel 0.
     */
    public static Light rgb(int rgb) {
        return rgb(0, rgb);
    }

    public static Light temperature(int temperature) {
        return temperature(0, temperature);
    }

    public static Light luminance(int luminance) {
        return luminance(0, luminance);
    }

    public static Light rgbAndLuminance(int rgb, int luminance) {
        return rgbAndLuminance(0, rgb, luminance);
    }

    public static Light temperatureAndLuminance(int temperature, int luminance) {
        return temperatureAndLuminance(0, temperature, luminance);
    }


    public static Light rgb(int channel, int rgb) {
        return new Light(MODE_RGB, channel, rgb, INVALID_LIGHT_VALUE, INVALID_LIGHT_VALUE);
    }

    public static Light temperature(int channel, int temperature) {
        return new Light(MODE_TEMPERATURE, channel, INVALID_LIGHT_VALUE, temperature, INVALID_LIGHT_VALUE);
    }

    public static Light luminance(int channel, int luminance) {
        return new Light(CAPACITY_LUMINANCE, channel, INVALID_LIGHT_VALUE, INVALID_LIGHT_VALUE, luminance);
    }

    /**
     * Uses MODE_RGB_LUMINANCE (5), not CAPACITY_RGB_LUMINANCE (7), so rgbMode is true and
     * temperatureMode is false. For example, rgbAndLuminance(0, 255, 50) stores luminance 50,
     * temperatureLuminance stays 0, and getLuminance returns 50.
     */
    public static Light rgbAndLuminance(int channel, int rgb, int luminance) {
        return new Light(MODE_RGB_LUMINANCE, channel, rgb, INVALID_LIGHT_VALUE, luminance);
    }

    /**
     * Capacity 6 makes the constructor copy luminance into temperatureLuminance as well. For
     * example, temperatureAndLuminance(0, 4000, 80) gives rgb -1 and temperature 4000, and
     * getLuminance returns 80.
     */
    public static Light temperatureAndLuminance(int channel, int temperature, int luminance) {
        return new Light(CAPACITY_TEMPERATURE_LUMINANCE, channel, INVALID_LIGHT_VALUE, temperature, luminance);
    }

    public Integer getRGBLuminance() {
        return luminance;
    }

    public void setRgbLuminance(Integer luminance) {
        this.luminance = luminance;
    }

    public void setTemperatureLuminance(Integer temperatureLuminance) {
        this.temperatureLuminance = temperatureLuminance;
    }

    public Integer getTemperatureLuminance() {
        return temperatureLuminance;
    }

    /**
     * Capacity 6 reads temperatureLuminance; every other capacity, including 0 and 7, reads
     * luminance.
     */
    public Integer getLuminance() {
        return capacity == CAPACITY_TEMPERATURE_LUMINANCE ? temperatureLuminance : luminance;
    }

    public void setLuminance(Integer luminance) {
        // Must use the same capacity test as getLuminance, so a value set here is the one read
        // back. A light read from JSON may get its luminance before its capacity (0 until then):
        // both slots take it.
        if (capacity == CAPACITY_TEMPERATURE_LUMINANCE || capacity == 0) {
            temperatureLuminance = luminance;
        }
        if (capacity != CAPACITY_TEMPERATURE_LUMINANCE) {
            this.luminance = luminance;
        }
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public Integer getRgb() {
        return rgb;
    }

    public void setRgb(Integer rgb) {
        this.rgb = rgb;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Tests the RGB bit, so capacities 1, 5 and 7 count as RGB.
     */
    public boolean rgbMode() {
        return MODE_RGB == (capacity & MODE_RGB);
    }

    /**
     * Tests the temperature bit, so capacities 2, 6 and 7 count as temperature; a capacity of 7
     * counts as both.
     */
    public boolean temperatureMode() {
        return MODE_TEMPERATURE == (capacity & MODE_TEMPERATURE);
    }

}
