// A small replacement for AMap's AMapLocationClient (com.amap.api.location), only the members this app uses, working on
// Android's LocationManager: startLocation asks the enabled providers (GPS, network) for locations and gives each to
// the listener on the main thread; once-only attempts stop after the first one, or after the time-out with the last
// known location (or a failure code). Missing permission gives error code 12, no enabled provider 13.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Locations come only from Android's GPS and network providers, in WGS-84 coordinates and without
 * address data, while AMap's client uses its own positioning and reports GCJ-02 coordinates within
 * mainland China.
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationManager locationManager;
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!option.isMockEnable() && location.isFromMockProvider()) {
                return;
            }
            deliver(new AMapLocation(location));
            if (option.isOnceLocation()) {
                stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            stopLocation();
            Location last = lastKnown();
            if (last != null) {
                deliver(new AMapLocation(last));
            } else {
                deliver(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location within the time-out"));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    /**
     * The one listener that gets the locations (replaces the previous one).
     */
    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        if (!hasPermission()) {
            deliver(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            deliver(failure(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP, "no location provider enabled"));
            return;
        }
        started = true;
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, systemListener,
                        Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            stopLocation();
            deliver(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
            return;
        }
        if (option.isOnceLocation()) {
            // The HTTP time-out option serves here as the whole wait of a once-only attempt,
            // whereas in AMap's client it limits only its network requests.
            handler.postDelayed(timeout, option.getHttpTimeOut());
        }
    }

    /**
     * Private in this stub, unlike AMap's public stopLocation, and there is no onDestroy either,
     * so outside code cannot stop repeating updates; calling startLocation again only restarts
     * them.
     */
    private void stopLocation() {
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
        started = false;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> enabledProviders() {
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            } catch (IllegalArgumentException ignored) {
                // provider not on this device
            }
        }
        return providers;
    }

    /** The newest last-known location of any provider, or null. */
    private Location lastKnown() {
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ignored) {
            // no permission: no last-known location
        }
        return best;
    }

    private static AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("amap");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
