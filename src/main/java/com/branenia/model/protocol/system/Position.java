/*
 * Bean holding coordinates as ints. Dividing by 1000000 gives degrees: for example, 13405000
 * becomes 13.405.
 */
package com.branenia.model.protocol.system;

import java.io.Serializable;

/**
 * A device's location (Appliance.System.Position) in micro-degrees.
 */
public class Position implements Serializable {
    /**
     * An int covers the full range, since 180000000 micro-degrees is far below the int limit.
     */
    private int longitude;
    private int latitude;

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }
}
