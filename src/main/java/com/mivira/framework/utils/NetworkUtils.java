/*
 * Reads connectivity state from system services through the app context in AppUtils. Each call
 * queries the service again; nothing is cached.
 */
package com.mivira.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

   private static NetworkInfo activeNetworkInfo() {
      ConnectivityManager cm =
              (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      return cm.getActiveNetworkInfo();
   }

   public static boolean isConnected() {
      NetworkInfo info = activeNetworkInfo();
      // getActiveNetworkInfo returns null when there is no default network, so null counts as not
      // connected.
      return info != null && info.isConnected();
   }

   public static boolean isWifiEnabled() {
      WifiManager manager = (WifiManager) AppUtils.getContext()
              .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      // Reports whether the Wi-Fi radio is switched on, whether or not it is connected.
      return manager.isWifiEnabled();
   }

   public static boolean isWifi() {
      NetworkInfo info = activeNetworkInfo();
      // Requires a connected network of TYPE_WIFI, so an active mobile-data network returns false.
      return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
   }

   public enum NetworkType {
      NETWORK_WIFI,
      NETWORK_4G,
      NETWORK_3G,
      NETWORK_2G,
      NETWORK_UNKNOWN,
      NETWORK_NO
   }
}
