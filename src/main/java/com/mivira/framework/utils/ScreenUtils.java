/*
 * Returns the pixel height of the default display, reading fresh metrics from the WindowManager
 * obtained from the app context on each call.
 */
package com.mivira.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static int getScreenHeight() {
        WindowManager windowManager =
                (WindowManager) AppUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
