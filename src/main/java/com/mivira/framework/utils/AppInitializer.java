/*
 * Reads the language stored in preferences under branenia_language. When one is set, it switches
 * the application's resource configuration to that locale; an empty value keeps the system's
 * locale.
 */
package com.mivira.framework.utils;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Startup work of the framework: the application's own resources take the language chosen in the
 * app (LocaleSettings), so texts built from the application context (toasts, error messages)
 * follow it as the activities do.
 */
public class AppInitializer {

    public static void start(Application application) {
        String language = PrefsManager.getInstance().getString("branenia_language", "");
        if (!StringUtils.isEmpty(language)) {
            Resources resources = application.getResources();
            Configuration configuration = resources.getConfiguration();
            // Only a language code is used, so for example "de" gives a locale with no country.
            configuration.setLocale(new Locale(language));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
