/*
 * Sets up the process at start: it registers a fastjson type mapping, fills the Dagger activity
 * and service injectors, and opens the account session. It then serves those injectors to Android
 * components through the dagger.android interfaces. Exit goes through onAppExit, which logs out,
 * refreshes the widget and restarts at sign-in in a fresh task. Debug mode follows the installed
 * app's debuggable flag, so the same check decides both isProduction and isDebugMode.
 */
package com.branenia.branenia;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;
import com.branenia.branenia.di.component.DaggerAppComponent;
import com.branenia.branenia.ui.account.SignInOrUpActivity;
import com.branenia.branenia.widgets.WidgetManager;
import com.branenia.data.account.AccountManager;
import com.mivira.framework.base.BaseApplication;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasServiceInjector;

/**
 * The application: builds the injection graph, hands its injectors to the activities and services
 * that ask for them, and sets up the account's session (the HTTP client, and for a logged-in user
 * MQTT, pushes and topics) the way a login does.
 */
public class App extends BaseApplication implements HasActivityInjector, HasServiceInjector {
    /**
     * Package-private so AppInjectorSetter, in the same package, can set these fields;
     * activityInjector and serviceInjector return null until then.
     */
    DispatchingAndroidInjector<Activity> activityInjector;
    DispatchingAndroidInjector<Service> serviceInjector;
    /** The phone's last known location, kept for the device setup. */
    public Location lastLocation;

    @Override
    public void onCreate() {
        // The base class runs first, then the type mapping, then injection, then the session, so
        // fastjson is configured before anything that uses it is built.
        super.onCreate();
        // fastjson finds an unmapped class by name only at the head of its lookup table's bucket, so
        // reading back a JSONObject (a scene's content handed on in an intent) failed by chance
        TypeUtils.addMapping(JSONArray.class.getName(), JSONArray.class);
        // Both injector fields must be filled here, before any activity or service asks for its
        // injector.
        DaggerAppComponent.create().injectApp(this);
        AccountManager.getInstance().initSession("Acme", "com.branenia.branenia", "1.3.4");
    }

    /** A build that can't be debugged is the production build. */
    public static boolean isProduction() {
        // For example, a build with FLAG_DEBUGGABLE set leaves a nonzero result after the mask, so
        // this returns false and isDebugMode returns true.
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    @Override
    protected boolean isDebugMode() {
        return !isProduction();
    }

    /** Leaves the account's session as a logout does: local data cleared, widget refreshed, sign-in screen. */
    @Override
    public void onAppExit() {
        AccountManager.getInstance().logout();
        // The widget is refreshed only after logout has run, so it is redrawn once the account
        // data is gone.
        WidgetManager.INSTANCE.updateWidget(this);
        // NEW_TASK is required to start an activity from a non-activity context such as the
        // Application. CLEAR_TASK removes the existing screens, so back cannot return to logged-in
        // pages.
        startActivity(new Intent(this, SignInOrUpActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return serviceInjector;
    }
}
