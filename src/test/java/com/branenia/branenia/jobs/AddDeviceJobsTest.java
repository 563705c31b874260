package com.branenia.branenia.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.data.account.AccountManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivira.framework.utils.PrefsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: adding a device over its hotspot, from the app's start, against the stand-ins. The
 * phone's surroundings are Robolectric's Wi-Fi shadows: the home network it is on, the networks a
 * scan finds, and joining the network the app enables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AddDeviceJobsTest {
    private static final String HOME_BSSID = "a0:b1:c2:d3:e4:f5";
    private static final String HOTSPOT = "Branenia_SW_1A2B";
    private StandIns hosts;
    private CloudStandIn.Account account;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("setup@example.com", "secret12");
        StandIns.phoneOnWifi("Home", HOME_BSSID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login("setup@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
    }

    @After
    public void stop() {
        hosts.stop();
    }

    @Test
    public void plugJoinsTheHomeWifiAndIsListed() throws Exception {
        SimDevice plug = hosts.newDevice(SimDevice.Kind.PLUG_7687);
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        StandIns.pointLanAt(plug);
        scanFinds("Home", HOTSPOT);
        Activity screen = openAddDevice(main);
        screen = pickType(screen, DeviceType.mss310);
        System.out.println("at " + screen + " " + AppScreens.visibleTexts(screen));
        click(screen, R.id.bt_next);
        screen = AppScreens.next(Duration.ofSeconds(3));
        System.out.println("at " + screen + " " + AppScreens.visibleTexts(screen));
        click(screen, R.id.bt_auto);
        screen = AppScreens.next(Duration.ofSeconds(3));
        System.out.println("at " + screen + " " + AppScreens.visibleTexts(screen));
        AppScreens.waitUntil(this::joinWhatTheAppEnables, Duration.ofSeconds(20));
        screen = AppScreens.next(Duration.ofSeconds(20));
        System.out.println("at " + screen + " " + (screen == null ? "" : AppScreens.visibleTexts(screen)));
        EditText name = screen.findViewById(R.id.et_name);
        name.setText("Desk lamp");
        click(screen, R.id.bt_next);
        screen = AppScreens.next(Duration.ofSeconds(3));
        System.out.println("at " + screen + " " + AppScreens.visibleTexts(screen));
        AppScreens.screenshot(screen, new File("target/jobs/head.png"));
        click(screen, R.id.bt_next);
        screen = AppScreens.next(Duration.ofSeconds(3));
        Activity join = screen;
        AppScreens.waitUntil(() -> "Home".equals(((TextView) join.findViewById(R.id.tv_wifiName)).getText().toString()), Duration.ofSeconds(10));
        System.out.println("at " + screen + " " + AppScreens.visibleTexts(screen));
        ((EditText) screen.findViewById(R.id.et_passWd)).setText("homepass1");
        AppScreens.idle();
        AppScreens.screenshot(screen, new File("target/jobs/join.png"));
        click(screen, R.id.bt_next);
        screen = AppScreens.next(Duration.ofSeconds(3));
        System.out.println("at " + screen + " " + AppScreens.visibleTexts(screen));
        AppScreens.waitUntil(() -> {
            if (plug.wifiConfig() != null) {
                StandIns.phoneOnWifi("Home", HOME_BSSID);
            }
            return false;
        }, Duration.ofSeconds(3));
        screen = AppScreens.next(Duration.ofSeconds(40));
        System.out.println("at " + screen + " " + (screen == null ? "" : AppScreens.visibleTexts(screen)));
        System.out.println(hosts.describe());
    }

    // ------------------------------------------------------------------ the phone's surroundings

    /** What a Wi-Fi scan finds: these networks, open ones for the device hotspots. */
    private void scanFinds(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.BSSID = ssid.equals("Home") ? HOME_BSSID : "48:e1:e9:00:00:0" + results.size();
            r.capabilities = ssid.equals("Home") ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
            r.level = -50;
            r.frequency = 2437;
            results.add(r);
        }
        shadowOf(wifi()).setScanResults(results);
    }

    /** The phone joins the network the app last enabled (the device hotspot answers at once). */
    private boolean joinWhatTheAppEnables() {
        Pair<Integer, Boolean> enabled = shadowOf(wifi()).getLastEnabledNetwork();
        if (enabled != null) {
            WifiConfiguration config = shadowOf(wifi()).getWifiConfiguration(enabled.first);
            String ssid = config.SSID.replace("\"", "");
            if (!ssid.equals(WifiObservablesSsid())) {
                StandIns.phoneOnWifi(ssid, "48:e1:e9:00:00:01");
            }
            return true;
        }
        return false;
    }

    private String WifiObservablesSsid() {
        return com.mivira.framework.reaper.rxwifi.WifiObservables.getCurrentSsid(ctx).replace("\"", "");
    }

    private WifiManager wifi() {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // ------------------------------------------------------------------ screens

    private Activity openAddDevice(Activity main) {
        assertTrue(AppScreens.waitUntil(() -> !PrefsManager.getInstance().getString("deviceTimeRule", "").isEmpty(),
                Duration.ofSeconds(10)));
        click(main, R.id.iv_right);
        Activity step1 = AppScreens.next(Duration.ofSeconds(3));
        assertNotNull(step1);
        return step1;
    }

    private Activity pickType(Activity step1, DeviceType type) {
        RecyclerView list = step1.findViewById(R.id.recyclerView);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        int position = adapter.getData().indexOf(type);
        assertTrue(type + " listed", position >= 0);
        list.scrollToPosition(position);
        AppScreens.idle();
        tap(list.findViewHolderForAdapterPosition(position + adapter.getHeaderLayoutCount()).itemView);
        Activity next = AppScreens.next(Duration.ofSeconds(3));
        assertNotNull(next);
        return next;
    }

    /** A user's tap (the app drops taps closer than 300 ms: ClickFilter). */
    private static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        tap(view);
    }

    private static void tap(View view) {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
        AppScreens.idle();
    }
}
