package com.branenia.branenia.utils;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.a;

public class LocationHelper {

    private static LocationHelper instance = null;

    private Context context = null;
    private a aMapClient = null;
    private AMapLocationClientOption aMapOption = null;
    private com.google.android.gms.location.b gmsLocationClient = null;


    private LocationHelper() {

    }

    /**
     * The first call fixes the context and the configured AMap client for the singleton's
     * lifetime. Later calls ignore their context argument.
     */
    public static LocationHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (LocationHelper.class) {
                if(instance == null) {
                    instance = new LocationHelper();
                    instance.context = context;
                    instance.aMapClient = new a(context);
                    instance.aMapOption = new AMapLocationClientOption();

                    instance.aMapOption.a(true);
                    instance.aMapOption.c(false);
                    instance.aMapOption.b(true);
                    instance.aMapOption.b(15000L);
                    instance.aMapClient.a(instance.aMapOption);
                    instance.gmsLocationClient = com.google.android.gms.location.f.a(context);
                }
            }
        }
        return instance;

    }

    /**
     * Queries the Google location client only when Play services report available. Otherwise
     * neither listener is called. A SecurityException is swallowed, so neither listener fires in
     * that case either.
     */
    public void requestLastLocation(com.google.android.gms.tasks.c<Location> onSuccessListener, com.google.android.gms.tasks.b onFailureListener) {
        int checkGPlayServices = com.google.android.gms.common.a.a().a(context);
        // 0 means Google Play services are available
        if(checkGPlayServices == 0) {
            try {
                this.gmsLocationClient.c().a(onSuccessListener).a(onFailureListener);
            } catch (SecurityException e) {
                // missing location permission
            }
        }
    }

    public void startLocating(com.amap.api.location.b callback) {
        aMapClient.a(callback);
        aMapClient.a();
    }


}
