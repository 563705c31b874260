// A small replacement for MPAndroidChart's Utils (com.github.mikephil.charting), only the members this app and the
// stand-in chart use: number formatting and dp to pixel conversion.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {

    private Utils() {
    }

    /**
     * The number with digitCount decimals, e.g. formatNumber(1234.5f, 1, true) gives "1,234.5".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(number);
    }

    public static float convertDpToPixel(float dp) {
        // Always scales by the system display density and needs no Utils.init, unlike
        // MPAndroidChart, which returns dp unchanged until Utils is initialised.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
