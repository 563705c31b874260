/*
 * Read-only holder built with all three values in one constructor call. It has no setters, so a
 * result is replaced rather than changed. Only status 0 is given a meaning; any other value means
 * the device is not online.
 */
package com.branenia.branenia.model;

import java.io.Serializable;
import java.util.List;

/**
 * The server's status of one device for the widget: status 0 means online, with the on/off
 * state of each channel in statuses.
 */
public class WidgetDeviceStatusResult implements Serializable {
    private String uuid;
    private List<WidgetDeviceStatus> statuses;
    private int status;

    public WidgetDeviceStatusResult(String uuid, List<WidgetDeviceStatus> statuses, int status) {
        this.uuid = uuid;
        this.statuses = statuses;
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public List<WidgetDeviceStatus> getStatuses() {
        return statuses;
    }

    public int getStatus() {
        return status;
    }
}
