/*
 * Static setters that write App's package-private injector fields from outside its class. They do
 * no checks or copies, so whatever is passed, null included, is what App's getters later return.
 */
package com.branenia.branenia;

import android.app.Activity;
import android.app.Service;

import dagger.android.DispatchingAndroidInjector;

/**
 * Hands the injection graph's dispatching injectors to the application.
 */
public final class AppInjectorSetter {
    /**
     * No instances: the class only holds the two static setters.
     */
    private AppInjectorSetter() {
    }

    public static void setActivityInjector(App app, DispatchingAndroidInjector<Activity> activityInjector) {
        app.activityInjector = activityInjector;
    }

    public static void setServiceInjector(App app, DispatchingAndroidInjector<Service> serviceInjector) {
        app.serviceInjector = serviceInjector;
    }
}
