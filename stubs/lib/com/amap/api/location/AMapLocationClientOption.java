// A small replacement for AMap's AMapLocationClientOption (com.amap.api.location), only the members this app uses: how
// an AMapLocationClient locates (once or repeatedly, how often, how long to wait).
package com.amap.api.location;

public class AMapLocationClientOption {

    private boolean onceLocation = false;
    private boolean onceLocationLatest = false;
    private boolean needAddress = true;
    private boolean mockEnable = false;
    private long interval = 2000L;
    private long httpTimeOut = 30000L;

    /**
     * Locate one time only, then stop.
     */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    /**
     * Once only, and a recent last-known location may answer at once.
     */
    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /**
     * Whether locations from mock providers are accepted.
     */
    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    /**
     * Milliseconds between two locations when not locating once (at least 1000).
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000L, interval);
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Milliseconds a once-only attempt waits for a location (at least 5000).
     */
    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = Math.max(5000L, httpTimeOut);
        return this;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }
}
