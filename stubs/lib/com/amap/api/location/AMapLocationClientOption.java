// A small replacement for AMap's AMapLocationClientOption (com.amap.api.location), only the members this app uses: how
// an AMapLocationClient locates (once or repeatedly, whether mock locations count, how long to wait).
package com.amap.api.location;

public class AMapLocationClientOption {

    private boolean onceLocation = false;
    private boolean mockEnable = false;
    /**
     * Fixed at 2000 here with no setter, unlike AMap, whose setInterval changes it.
     */
    private final long interval = 2000L;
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
     * Nothing to set: no address is looked up here.
     */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        // Ignored in this stub; in AMap it chooses whether locations carry addresses.
        return this;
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
     * Milliseconds between two locations when not locating once (2000).
     */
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
