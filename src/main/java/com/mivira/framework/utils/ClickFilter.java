/*
 * Filters taps using one static timestamp that both methods share, so mixing calls to acceptClick
 * and isDoubleTap changes the timing each one sees.
 */
package com.mivira.framework.utils;

import com.logging.util.AppLogger;

public class ClickFilter {

   private static long lastClickTime = -1;
   private static int clickCount = 0;

   /**
    * 判断是否允许点击
    */
   public static boolean acceptClick() {
      // The starting value of -1 gives a huge delta, so the first tap is accepted. For taps at
      // 1000 and 1200 ms, the delta is 200 and the tap is rejected, and lastClickTime stays 1000.
      long deltaTime = System.currentTimeMillis() - lastClickTime;
      if (deltaTime < 300) {
         return false;
      }
      lastClickTime = System.currentTimeMillis();
      return true;
   }

   /**
    * 判断是否是双击事件
    */
   public static boolean isDoubleTap() {
      AppLogger.log("System.currentTimeMillis() " + System.currentTimeMillis() + "\n"
              + "num:" + clickCount + "\n"
              + "last:" + lastClickTime + "");
      // A tap after a gap over 300 ms starts a new pair as its first tap.
      if ((System.currentTimeMillis() - lastClickTime) > 300) {
         clickCount = 1;
         lastClickTime = System.currentTimeMillis();
         return false;
      } else if (clickCount == 1) {
         clickCount = 0;
         return true;
      }
      lastClickTime = System.currentTimeMillis();
      clickCount++;

      return false;
   }
}
