/*
 * Reads the app's version name and code from the PackageManager once and caches both in static
 * fields that the two getters share. Either getter fills both fields, so after one lookup the
 * other getter usually returns from the cache.
 */
package com.mivira.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;


public class AppVersion2 {

   /**
    * null here, and -1 for versionCode, both mean "not loaded". A failed lookup stores these same
    * values, so the next call tries again.
    */
   private static String versionName = null;
   private static int versionCode = -1;

   public static String getVersionName(Context context) {
      // An empty versionName also counts as not loaded, so an app with an empty name repeats the
      // lookup on every call.
      if (TextUtils.isEmpty(versionName)) {
         PackageInfo packageInfo = getPackageInfo(context);
         versionName = packageInfo == null ? null : packageInfo.versionName;
         versionCode = packageInfo == null ? -1 : packageInfo.versionCode;
      }
      return versionName;
   }

   public static int getVersionCode(Context context) {
      if (versionCode == -1) {
         PackageInfo packageInfo = getPackageInfo(context);
         versionName = packageInfo == null ? null : packageInfo.versionName;
         versionCode = packageInfo == null ? -1 : packageInfo.versionCode;
      }
      return versionCode;
   }

   private static PackageInfo getPackageInfo(Context context) {
      PackageInfo pi = null;

      try {
         PackageManager pm = context.getPackageManager();
         pi = pm.getPackageInfo(context.getPackageName(),
                 PackageManager.GET_CONFIGURATIONS);

      } catch (Exception e) {
         // Any failure, such as an unknown package, is printed, and null is returned.
         e.printStackTrace();
      }

      return pi;
   }
}
