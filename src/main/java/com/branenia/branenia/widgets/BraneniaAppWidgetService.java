/*
 * Provides the RemoteViews factory that fills the widget's collection views, creating a new
 * WidgetRemoteViewsFactory from the application context and the binding intent on each request.
 */
package com.branenia.branenia.widgets;

import com.logging.util.AppLogger;
import android.content.Intent;
import android.widget.RemoteViewsService;


import dagger.android.AndroidInjection;

public class BraneniaAppWidgetService extends RemoteViewsService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        AppLogger.log("Create widget service.");
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLogger.log("Destroy widget service.");
        super.onDestroy();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        AppLogger.log("Get grid views factory.");
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
