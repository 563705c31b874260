/*
 * Collects a device's trigger, timer, toggle, light and power consumption entries as five separate
 * lists in one serializable holder. Each list starts as an empty ArrayList, so getters return an
 * empty list rather than null unless a setter has stored null.
 */
package com.branenia.model.protocol.system;

import com.branenia.model.protocol.control.Light;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Digest implements Serializable {
    /**
     * Initialised here so a freshly built Digest can be iterated at once without null checks.
     */
    public List<Trigger> triggerX = new ArrayList<>();
    public List<Timer> timerX = new ArrayList<>();
    public List<Toggle> toggleX = new ArrayList<>();
    public List<Light> light=new ArrayList<>();
    public List<PowerConsumption> powerConsumptions = new ArrayList<>();

    public List<Toggle> getToggleX() {
        return toggleX;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here; the other
     * setters work the same way.
     */
    public void setToggleX(List<Toggle> toggleX) {
        this.toggleX = toggleX;
    }

    public List<Light> getLight() {
        return light;
    }

    public void setLight(List<Light> light) {
        this.light = light;
    }

    public List<PowerConsumption> getPowerConsumptions() {
        return powerConsumptions;
    }

    public void setPowerConsumptions(List<PowerConsumption> powerConsumptions) {
        this.powerConsumptions = powerConsumptions;
    }

    public List<Trigger> getTriggerX() {
        return triggerX;
    }

    public void setTriggerX(List<Trigger> triggerX) {
        this.triggerX = triggerX;
    }

    public List<Timer> getTimerX() {
        return timerX;
    }

    public void setTimerX(List<Timer> timerX) {
        this.timerX = timerX;
    }
}
