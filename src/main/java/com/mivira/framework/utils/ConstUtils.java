/*
 * Declares the unit enums for time spans and memory sizes, each ordered from smallest to largest.
 */
package com.mivira.framework.utils;

public class ConstUtils {

   public enum TimeUnit {
      MSEC, SEC, MIN, HOUR, DAY
   }

   public enum MemoryUnit {
      BYTE, KB, MB, GB
   }
}
