/*
 * Analytics event holding a category, device model, action and label, plus a start and end time in
 * milliseconds. Timing has two styles. One holds a single shared event in a static field, started
 * by startTimingTaskGlobal and stamped by stopTiming. The other returns an instance that the
 * caller later stamps with stopTimingTask. getCategory, getAction and getLabelString turn the
 * fields into strings, serializing the label as JSON.
 */
package com.branenia.branenia.model.ga;

import com.alibaba.fastjson.JSON;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;

import java.io.Serializable;

public class GAEvent implements Serializable {
    private GACategory category;
    private DeviceModel model;
    private GAAction action;
    private GAEventTime label;
    private long startTimeInterval;
    private long endTimeInterval;

    /**
     * Static and shared by all callers, so starting a new global timing replaces the one before
     * it.
     */
    private static GAEvent currentTimingEvent;

    public static void startTimingTaskGlobal(GACategory category, DeviceModel model) {
        currentTimingEvent = new GAEvent(category, model);
    }

    public static GAEvent startTimingTask(GACategory category, DeviceModel model) {
        GAEvent gaEvent = new GAEvent(category, model);
        // The constructor already stamps the start time, and this stamps it again with the current
        // time.
        gaEvent.startTimeInterval = System.currentTimeMillis();
        return gaEvent;
    }

    public static GAEvent startTimingTask(GACategory category) {
        return startTimingTask(category, null);
    }

    public static GAEvent stopTiming() {
        // Returns null if no global timing was started. Otherwise it stamps the end time on the
        // shared event and returns it.
        if (currentTimingEvent != null) {
            currentTimingEvent.endTimeInterval = System.currentTimeMillis();
        }
        return currentTimingEvent;
    }

    public void stopTimingTask() {
        endTimeInterval = System.currentTimeMillis();
    }

    public long getTimerInterval() {
        // End minus start, so a start of 1000 and an end of 1750 give 750 ms. If no stop was
        // recorded, end is 0 and the result is negative.
        return endTimeInterval - startTimeInterval;
    }

    public GAEvent(GACategory category, DeviceModel model) {
        this.category = category;
        this.model = model;
        startTimeInterval = System.currentTimeMillis();
    }

    public GAEvent(GACategory category, GAAction action, GAEventTime label, String deviceModelType) {
        this.category = category;
        this.action = action;
        this.label = label;
        // Resolves the model from a type string through DeviceModel.find.
        this.model = DeviceModel.find(deviceModelType);
    }

    public GAEvent(GACategory category, GAAction action, GAEventTime label, DeviceModel model) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.model = model;
    }

    public GACategory getGACategory() {
        return category;
    }

    public String getCategory() {
        // Joins category and model with an underscore. Both must be non-null because toString is
        // called on each, and getModel has the same need.
        return String.format("%s_%s", category.toString(), model.toString());
    }

    public void setCategory(GACategory category) {
        this.category = category;
    }

    public String getAction() {
        // An absent action gives "". CODE gives "CODE=<code>(<info>)", read from the label's extra
        // map, so CODE needs a label. Any other action gives its toString.
        return action == null ? "" : (action == GAAction.CODE ?
                String.format("%s=%s(%s)", action.toString(), label.getExtra().get("code"), label.getExtra().get("info"))
                : action.toString());
    }

    public void setAction(GAAction action) {
        this.action = action;
    }

    public String getLabelString() {
        return JSON.toJSONString(label);
    }

    public GAEventTime getLabel() {
        return label;
    }

    public void setLabel(GAEventTime label) {
        this.label = label;
    }

    public String getModel() {
        return this.model.toString();
    }

    public void setModel(DeviceModel model) {
        this.model = model;
    }
}
