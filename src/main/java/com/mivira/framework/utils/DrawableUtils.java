/*
 * Looks up drawable resource ids by name at runtime with Resources.getIdentifier in the app's own
 * package, first removing any extension from the name.
 */
package com.mivira.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.logging.util.AppLogger;

public class DrawableUtils {
   /**
    * 获取到图片文件的ID
    */
   public static int getDrawableId(Context context, String resIdString) {
      if (TextUtils.isEmpty(resIdString)) {
         return 0;
      }

      // Everything from the first dot onward is dropped, so "icon.png" becomes "icon". A dot at
      // index 0 leaves the name unchanged.
      int dotIndex = resIdString.indexOf(".");
      if (dotIndex > 0) {
         resIdString = resIdString.substring(0, dotIndex);
      }
      // getIdentifier returns 0 when no such drawable exists, the same value the empty-input case
      // returns.
      return context.getResources().getIdentifier(resIdString, "drawable",
              context.getPackageName());
   }

   public static int getDrawableIdOrDefault(Context context, String resIdString, int defaultResId) {
      if (TextUtils.isEmpty(resIdString)) {
         AppLogger.log("ResId error");
      } else {
         int dotIndex = resIdString.indexOf(".");
         if (dotIndex > 0) {
            resIdString = resIdString.substring(0, dotIndex);
         }
         int resId = context.getResources().getIdentifier(resIdString, "drawable",
                 context.getPackageName());

         // Only ids above 1 are accepted; the 0 from a failed lookup falls through to
         // defaultResId.
         if (resId > 1) {
            return resId;
         }
      }

      return defaultResId;
   }
}
