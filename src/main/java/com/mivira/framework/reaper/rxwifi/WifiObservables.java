/*
 * Wraps the platform WifiManager and ConnectivityManager, always through the application context.
 * The synchronous checks read the current state. The observables register one broadcast receiver
 * per subscription, trigger an action (turn Wi-Fi on, start a scan, join a network), and complete
 * on the first matching broadcast or poll. Receivers are unregistered through the subscription, so
 * completing, unsubscribing or switching to a timeout fallback all remove them.
 */
package com.mivira.framework.reaper.rxwifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

/**
 * Wi-Fi state, scans and joins on the phone's WifiManager, as plain calls or RxJava streams.
 */
public class WifiObservables {

    private static WifiManager wifiManager(Context context) {
        // Always asks the application context, whatever context is passed in.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = wifiManager(context);
        // A missing WifiManager reads as disabled.
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * The Wi-Fi connection info as the WifiManager reports it, connected or not.
     */
    public static WifiInfo getConnectionInfo(Context context) {
        return wifiManager(context).getConnectionInfo();
    }

    /**
     * The Wi-Fi connection info only while the phone is connected over Wi-Fi, else null.
     */
    public static WifiInfo getConnectedWifiInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Null unless the active network is connected and of Wi-Fi type; a connected mobile
        // network gives null.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiManager manager = wifiManager(context);
        return manager == null ? null : manager.getConnectionInfo();
    }

    /**
     * The SSID of the current Wi-Fi connection as WifiManager gives it (usually in quotes), or ""
     * when there is none.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager manager = wifiManager(context);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // The platform's unknown-SSID placeholder, a null SSID or a missing manager all give the
        // empty string, so callers compare against "" rather than null.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        return info.getSSID();
    }

    /**
     * Open networks announce no WEP, PSK or EAP security in their capabilities.
     */
    public static boolean isOpenNetwork(ScanResult scanResult) {
        // Example: "[WPA2-PSK-CCMP][ESS]" contains PSK and is not open, while "[ESS]" is open;
        // null capabilities count as open.
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        return !caps.contains("WEP") && !caps.contains("PSK") && !caps.contains("EAP");
    }

    /**
     * Emits true once Wi-Fi is on (turning it on if needed), false if it does not come on within
     * 10 seconds.
     */
    public static Observable<Boolean> observeWifiEnabled(Context context) {
        final Context appContext = context.getApplicationContext();
        // Checked when the observable is built, not on subscription: if Wi-Fi is on now, every
        // later subscriber gets true even if it has since been turned off.
        if (isWifiEnabled(appContext)) {
            return Observable.just(true);
        }
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        // Intermediate states such as enabling are ignored; only the enabled state
                        // emits and finishes the stream.
                        if (state == WifiManager.WIFI_STATE_ENABLED && !subscriber.isUnsubscribed()) {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        }
                    }
                };
                // Attached before registering, so unsubscribing, completing, or the timeout
                // switching to its fallback all unregister the receiver.
                subscriber.add(Subscriptions.create(() -> unregister(appContext, receiver)));
                // Registered before setWifiEnabled, so the enabled broadcast cannot slip past
                // between the call and the registration.
                appContext.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
                wifiManager(appContext).setWifiEnabled(true);
                // Covers Wi-Fi that already reads as on right after setWifiEnabled, without
                // waiting for a broadcast.
                if (isWifiEnabled(appContext) && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }
            }
        }).timeout(10, TimeUnit.SECONDS, Observable.just(false));
    }

    /**
     * Starts a scan and emits the scan results once they are available, then completes. When the
     * system refuses a new scan, or no results arrive within 10 seconds, the last results are
     * emitted.
     */
    public static Observable<List<ScanResult>> observeScanResults(Context context) {
        final Context appContext = context.getApplicationContext();
        // Taken once when the observable is built and shared by every subscription and by the
        // timeout fallback.
        final WifiManager manager = wifiManager(appContext);
        return Observable.create(new Observable.OnSubscribe<List<ScanResult>>() {
            @Override
            public void call(final Subscriber<? super List<ScanResult>> subscriber) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (!subscriber.isUnsubscribed()) {
                            // The results are read from WifiManager when the broadcast arrives,
                            // not taken from the intent.
                            subscriber.onNext(manager.getScanResults());
                            subscriber.onCompleted();
                        }
                    }
                };
                subscriber.add(Subscriptions.create(() -> unregister(appContext, receiver)));
                appContext.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                // A false from startScan means no scan was started, so no broadcast is awaited and
                // the results already held are emitted at once.
                if (!manager.startScan() && !subscriber.isUnsubscribed()) {
                    subscriber.onNext(manager.getScanResults());
                    subscriber.onCompleted();
                }
            }
        }).timeout(10, TimeUnit.SECONDS, Observable.fromCallable(manager::getScanResults));
    }

    /**
     * Joins the open network of the scan result (the device's hotspot) and emits once the phone
     * is connected to it, then completes. Callers bound the wait with their own timeout.
     */
    @SuppressLint("MissingPermission")
    public static Observable<Void> connectTo(Context context, ScanResult scanResult) {
        final Context appContext = context.getApplicationContext();
        final String ssid = scanResult.SSID;
        // Deferred, so the lookup, add and enable steps run at each subscription rather than when
        // connectTo is called.
        return Observable.defer(() -> {
            WifiManager manager = wifiManager(appContext);
            // -1 marks both "no saved configuration" and a failed addNetwork, which also returns
            // -1.
            int networkId = -1;
            List<WifiConfiguration> configs = manager.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration config : configs) {
                    // Saved configurations hold the SSID in double quotes, so Foo is matched as
                    // "Foo"; the first match wins.
                    if (("\"" + ssid + "\"").equals(config.SSID)) {
                        networkId = config.networkId;
                        break;
                    }
                }
            }
            if (networkId == -1) {
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = "\"" + ssid + "\"";
                // KeyMgmt.NONE makes the new configuration an open network with no password.
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                networkId = manager.addNetwork(config);
            }
            // The true argument asks the system to disable the other networks. Either failure ends
            // the stream with an IllegalStateException naming the SSID.
            if (networkId == -1 || !manager.enableNetwork(networkId, true)) {
                return Observable.<Void>error(new IllegalStateException("Could not join " + ssid));
            }
            manager.reconnect();
            // Polls every 500 ms starting at once. first completes on the first tick where the
            // phone is connected to this SSID, and that tick is mapped to a single null. Without a
            // caller timeout, polling goes on until unsubscribed.
            return Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                    .filter(tick -> isConnectedTo(appContext, ssid))
                    .first()
                    .map(tick -> (Void) null);
        });
    }

    private static boolean isConnectedTo(Context context, String ssid) {
        WifiInfo info = getConnectedWifiInfo(context);
        // Every quote is removed from the connected SSID before comparing it with the scan's raw
        // SSID, so "Foo" from WifiInfo matches Foo.
        return info != null && ssid.equals(info.getSSID().replaceAll("\"", ""));
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * only printed.
     */
    private static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
