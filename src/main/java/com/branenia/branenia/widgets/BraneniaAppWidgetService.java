package com.branenia.branenia.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.a.a.a_2;

import dagger.android.AndroidInjection;

public class BraneniaAppWidgetService extends RemoteViewsService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        a_2.a("Create widget service.");
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        a_2.a("Destroy widget service.");
        super.onDestroy();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        a_2.a("Get grid views factory.");
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
