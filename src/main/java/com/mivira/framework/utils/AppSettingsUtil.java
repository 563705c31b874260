/*
 * Each opener builds a system settings intent and hands it to start, which adapts it to the kind
 * of context given.
 */
package com.mivira.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings screens: this app's details, Wi-Fi, or the main settings.
 */
public class AppSettingsUtil {

    public static void openAppSettings(Context context) {
        // The data is package:<this app's package name>, which selects this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public static void openWifiSettings(Context context) {
        start(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openSettings(Context context) {
        start(context, new Intent(Settings.ACTION_SETTINGS));
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs a new task; without
        // the flag, Android refuses the start with an exception.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
