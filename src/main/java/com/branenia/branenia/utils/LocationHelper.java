/*
 * Supplies device location through two providers: the Google fused client for the last known fix
 * and the AMap client for a fresh single fix. One lazily created singleton holds the context and
 * both clients, configured on first use. Callers choose a path: requestLastLocation answers
 * through Google task listeners and startLocating through an AMap listener.
 */
package com.branenia.branenia.utils;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationHelper {

    private static LocationHelper instance = null;

    private Context context = null;
    private AMapLocationClient aMapClient = null;
    private AMapLocationClientOption aMapOption = null;
    private FusedLocationProviderClient gmsLocationClient = null;


    private LocationHelper() {

    }

    /**
     * Double-checked creation; only the first caller's context is kept and used to build both
     * clients, and later contexts are ignored.
     */
    public static LocationHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (LocationHelper.class) {
                if(instance == null) {
                    instance = new LocationHelper();
                    instance.context = context;
                    instance.aMapClient = new AMapLocationClient(context);
                    instance.aMapOption = new AMapLocationClientOption();

                    // Asks AMap for one fix rather than continuous updates, rejects mock
                    // locations, includes an address and gives its HTTP request 15000 ms.
                    instance.aMapOption.setOnceLocation(true);
                    instance.aMapOption.setMockEnable(false);
                    instance.aMapOption.setNeedAddress(true);
                    instance.aMapOption.setHttpTimeOut(15000L);
                    instance.aMapClient.setLocationOption(instance.aMapOption);
                    instance.gmsLocationClient = LocationServices.getFusedLocationProviderClient(context);
                }
            }
        }
        return instance;

    }

    public void requestLastLocation(OnSuccessListener<Location> onSuccessListener, OnFailureListener onFailureListener) {
        int checkGPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 means Google Play services are available
        if(checkGPlayServices == ConnectionResult.SUCCESS) {
            // When Play services report anything but SUCCESS, or the permission check throws,
            // neither listener is called.
            try {
                this.gmsLocationClient.getLastLocation().addOnSuccessListener(onSuccessListener).addOnFailureListener(onFailureListener);
            } catch (SecurityException e) {
                // missing location permission
            }
        }
    }

    public void startLocating(AMapLocationListener callback) {
        // Setting the listener before startLocation replaces any earlier callback, so only the
        // latest caller hears the result.
        aMapClient.setLocationListener(callback);
        aMapClient.startLocation();
    }


}
