/*
 * Produces identifiers for the device or the install. getDeviceId joins ANDROID_ID with a Wi-Fi
 * MAC address, and falls back to a random UUID stored in a file under the app's files directory.
 * The MAC lookup tries three sources in turn; each returns "02:00:00:00:00:00" when it finds
 * nothing, so that string serves as the "no address" marker between stages.
 */
package com.mivira.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceId {

   /**
    * Set once, inside the synchronized getInstallationId, and never cleared.
    */
   private static String cachedInstallationId = null;

   /**
    * 获取的是软件安装在当前手机中的唯一识别码,如果卸载重新安装将会重新生产不同的识别码,清除数据也是
    */
   public static synchronized String getInstallationId(Context context) {
      if (cachedInstallationId == null) {
         File installation = new File(context.getFilesDir(), "INSTALLATION");
         try {
            // The file is written only when absent, then always read back, so both paths return
            // the stored text. An I/O failure is rethrown unchecked and the cache stays null, so
            // the next call retries.
            if (!installation.exists())
               writeInstallationFile(installation);
            cachedInstallationId = readInstallationFile(installation);
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      }
      return cachedInstallationId;
   }

   private static String readInstallationFile(File installation) throws IOException {
      RandomAccessFile f = new RandomAccessFile(installation, "r");
      // Reads the whole file, sized from its length.
      byte[] bytes = new byte[(int) f.length()];
      f.readFully(bytes);
      f.close();
      // Decodes with the default charset, which matches the getBytes call in
      // writeInstallationFile.
      return new String(bytes);
   }

   private static void writeInstallationFile(File installation) throws IOException {
      FileOutputStream out = new FileOutputStream(installation);
      // A random UUID string is 36 characters, for example 8-4-4-4-12 hex groups joined by
      // hyphens.
      String id = UUID.randomUUID().toString();
      out.write(id.getBytes());
      out.close();
   }

   public static String getDeviceId() {

      String androidId = getAndroidId();
      String wifiMac = getMacAddress();

      // The two parts are joined before the test, so the install id is used only when the joined
      // string is empty.
      if (StringUtils.isEmpty(androidId + wifiMac)) {
         return getInstallationId(AppUtils.getContext());
      } else {
         return androidId + wifiMac;
      }
   }

   // Tries the WifiManager, then the wlan0 interface, then the shell
   public static String getMacAddress() {
      // A stage runs only when the one before it returned the marker; any other value, including
      // one read straight from WifiInfo, is returned as is.
      String mac = getWifiMacAddress();
      if ("02:00:00:00:00:00".equals(mac)) {

         String fallbackMac = getMacFromInterfaces();
         if ("02:00:00:00:00:00".equals(fallbackMac)) {
            fallbackMac = getMacFromShell();
            if ("02:00:00:00:00:00".equals(fallbackMac)) {
               // When all three stages return the marker, this literal is returned instead, so
               // getDeviceId then returns ANDROID_ID followed by "waitForOpenWifi".
               fallbackMac = "waitForOpenWifi";
            }
         }
         return fallbackMac;
      }
      return mac;
   }

   @SuppressLint("HardwareIds")
   public static String getAndroidId() {
      @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
      return androidId;
   }


   @SuppressLint("HardwareIds")
   private static String getWifiMacAddress() {
      try {
         @SuppressLint("WifiManagerLeak")
         WifiManager wifi = (WifiManager) AppUtils.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

         if (wifi != null) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
               return wifiInfo.getMacAddress();
            }

         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Reached when the service or the connection info is null, and when an exception is caught.
      return "02:00:00:00:00:00";
   }

   private static String getMacFromInterfaces() {
      String mac = "02:00:00:00:00:00";
      try {
         List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
         for (NetworkInterface nif : all) {
            // Only an interface named wlan0, compared without case, is used; the first one with a
            // non-empty hardware address ends the loop.
            if (nif.getName().equalsIgnoreCase("wlan0")) {
               byte[] macBytes = nif.getHardwareAddress();
               if (macBytes != null && macBytes.length > 0) {
                  StringBuilder hex = new StringBuilder();
                  for (byte b : macBytes) {
                     // Formatter prints a negative byte as unsigned, so bytes {0x0a, (byte) 0xff}
                     // build "0a:ff:", and the next line removes the trailing colon, giving
                     // "0a:ff".
                     hex.append(String.format("%02x:", b));
                  }
                  mac = hex.deleteCharAt(hex.length() - 1).toString();
                  break;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return mac;
   }

   private static String getMacFromShell() {
      String mac = "02:00:00:00:00:00";
      // Reads the Wi-Fi interface name from a system property, then that interface's address file
      // under /sys/class/net. The marker is kept unless both commands exit with 0 and return
      // output, which is used verbatim.
      ShellUtils.CommandResult result = ShellUtils.exec("getprop wifi.interface", false);
      if (result.exitCode == 0) {
         String name = result.successMsg;
         if (name != null) {
            result = ShellUtils.exec("cat /sys/class/net/" + name + "/address", false);
            if (result.exitCode == 0 && result.successMsg != null) {
               mac = result.successMsg;
            }
         }
      }
      return mac;
   }

}
