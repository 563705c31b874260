/*
 * Emits whether the active network is connected. Each subscriber gets its own receiver for
 * connectivity broadcasts, which is unregistered when it unsubscribes. Every emission rereads
 * ConnectivityManager rather than the broadcast's extras, and distinctUntilChanged drops any value
 * equal to the one before it.
 */
package com.mivira.framework.reaper.rxnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Observes whether the phone has a connected network: emits the current state on subscription,
 * then each change reported by the connectivity broadcast.
 */
public class NetMonitor {

    public static Observable<Boolean> observeNetwork(Context context) {
        final Context appContext = context.getApplicationContext();
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(isConnected(appContext));
                        }
                    }
                };
                // The unregister step is attached before registering; an IllegalArgumentException
                // from unregistering a receiver that is not registered is caught and only printed.
                subscriber.add(Subscriptions.create(() -> {
                    try {
                        appContext.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }));
                appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                // Registering first and emitting the current state afterwards means a change
                // between the two steps still arrives as a broadcast.
                subscriber.onNext(isConnected(appContext));
            }
        }).distinctUntilChanged();
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
