// A small replacement for AMap's AMapLocationListener (com.amap.api.location), only the members this app uses.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
