/*
 * Public-field bean with a device's hardware identity. Every value is a string kept as reported,
 * and the version and MAC formats are not parsed.
 */
package com.branenia.model.protocol.system;

import java.io.Serializable;

/**
 * The hardware part of a device's System.All report: model type and sub type, hardware version,
 * chip type, uuid and MAC address.
 */
public class Hardware implements Serializable {
    /**
     * type and subType together name the model, the same pair that RUpdateConfig carries for
     * firmware.
     */
    public String type;
    public String subType;
    public String version;
    public String chipType;
    public String uuid;
    /**
     * The MAC is stored as text, so comparing two addresses works only when both use the same case
     * and separators.
     */
    public String macAddress;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChipType() {
        return chipType;
    }

    public void setChipType(String chipType) {
        this.chipType = chipType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
