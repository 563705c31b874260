/*
 * Stores the Application in a static field so helpers without a context, such as
 * XiaomiPermissionFunc, can reach one; a second init replaces the first.
 */
package com.mivira.framework.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the framework helpers; BaseApplication calls init once in
 * onCreate.
 */
public class AppUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /**
     * The application context, or null before init.
     */
    public static Context getContext() {
        return application;
    }
}
