/*
 * Reports whether location is switched on, treating either the GPS or the network provider as
 * enough; with both disabled the result is false.
 */
package com.branenia.branenia.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    public static final boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }

}
