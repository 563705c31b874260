/*
 * Drives the app's add-device flow end to end under Robolectric: each test launches the app, walks
 * the screens by tapping views, and checks both what the screens show and what the simulated
 * device and cloud received. The phone's Wi-Fi surroundings live in the hotspots map and are
 * pushed to the WifiManager shadow by scanFinds whenever a hotspot is added, while
 * StandIns.phoneOnWifi moves the phone between networks mid-flow. Screen helpers chain:
 * startAdding reaches AddStep3, connect joins a hotspot, nameDevice and toJoinHomeWifi carry on
 * from there, and next or nextScreen open whatever activity the app started. start must run before
 * any helper, and stop resets the Rx hook that fastTimers may install.
 */
package com.branenia.branenia.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceHead;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.WaterproofActivity;
import com.branenia.branenia.ui.addDevice.AddStep2Activity;
import com.branenia.branenia.ui.addDevice.AddStep3Activity;
import com.branenia.branenia.ui.addDevice.AddStep3InfoActivity;
import com.branenia.branenia.ui.addDevice.AutoConnectActivity;
import com.branenia.branenia.ui.addDevice.BraneniaWifiListActivity;
import com.branenia.branenia.ui.addDevice.ConnectErrorActivity;
import com.branenia.branenia.ui.addDevice.TroubleShootsActivity;
import com.branenia.branenia.ui.fastInstall.AlmostDoneActivity;
import com.branenia.branenia.ui.fastInstall.CheckMoreActivity;
import com.branenia.branenia.ui.fastInstall.CheckRouterActivity;
import com.branenia.branenia.ui.fastInstall.ConfigWifiActivity;
import com.branenia.branenia.ui.fastInstall.DoneActivity;
import com.branenia.branenia.ui.fastInstall.HeadDeviceActivity;
import com.branenia.branenia.ui.fastInstall.HomeWifiListActivity;
import com.branenia.branenia.ui.fastInstall.JoinHomeWifiActivity;
import com.branenia.branenia.ui.fastInstall.NameDeviceActivity;
import com.branenia.branenia.ui.fastInstall.NoWifiActivity;
import com.branenia.branenia.ui.fastInstall.SetWifiFailActivity;
import com.branenia.branenia.ui.fastInstall.WifiScanManager;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.ui.wallswitch.MSS510GangsActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchInstallActivity;
import com.branenia.branenia.utils.TaskQueueManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device over its hotspot, from the app's start (Device tab "+"), against the
 * stand-ins. The phone's surroundings are Robolectric's Wi-Fi shadows: the home network it is on,
 * what a scan finds, and (the WifiManager shadow) joining the network the app enables; on a
 * device's hotspot the device's setup address is that device's LAN endpoint (the app's setting
 * LanGateway.setBaseLanUrl, as StandIns.pointLanAt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AddDeviceJobsTest {
    /**
     * Shared by the phone's home connection and the "Home" scan result; in the password test the
     * device-list entry with this BSSID (Café 5G) is the one JoinHomeWifi shows first.
     */
    private static final String HOME_BSSID = "a0:b1:c2:d3:e4:f5";
    private StandIns hosts;
    private CloudStandIn.Account account;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /** The device hotspots around the phone, by SSID. */
    private final Map<String, SimDevice> hotspots = new LinkedHashMap<>();

    /**
     * Order matters: the trace and scan singletons are cleared first, the phone is put on Home
     * with a scan listing only Home, location permissions and the network provider are enabled,
     * and only then is the login awaited for up to 10 s; tests add hotspots on top of this state.
     */
    @Before
    public void start() throws Exception {
        hosts = StandIns.startAndPointApp();
        // a fresh process: no trace or Wi-Fi scan kept from an earlier setup
        TaskQueueManager.getInstance().clearTrace();
        WifiScanManager.getInstance().release();
        account = hosts.cloud.createAccount("setup@example.com", "secret12");
        StandIns.phoneOnWifi("Home", HOME_BSSID);
        scanFinds();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login("setup@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
    }

    /**
     * RxJavaHooks.reset removes the process-wide computation-scheduler hook fastTimers may have
     * set, so later tests run with real delays; the hosts are stopped after it.
     */
    @After
    public void stop() {
        RxJavaHooks.reset();
        hosts.stop();
    }

    /**
     * Happy path: the key config the device receives must carry the signed-in account's userId and
     * key and the broker's port; the chosen name and the icon at adapter position 3 must reach the
     * cloud, and the home SSID and password must arrive Base64-encoded.
     */
    @Test
    public void plugJoinsTheHomeWifiAndIsListed() throws Exception {
        SimDevice plug = hotspot("Branenia_SW_1A2B", SimDevice.Kind.PLUG_7687);
        Activity name = connect(startAdding(DeviceType.mss310));
        assertTrue(String.valueOf(name), name instanceof NameDeviceActivity);
        JSONObject key = plug.keyConfig();
        assertEquals(account.userId, key.getString("userId"));
        assertEquals(account.key, key.getString("key"));
        assertEquals(hosts.broker.port(), key.getJSONObject("gateway").getIntValue("port"));

        Activity head = nameDevice(name, "Desk lamp");
        RecyclerView icons = head.findViewById(R.id.rv_head);
        // The icon string is read from the adapter data before the tap, so it can be compared with
        // the cloud's devIconId at the end.
        String icon = ((DeviceHead) ((BaseQuickAdapter) icons.getAdapter()).getData().get(3)).getResIconStr();
        tap(icons.findViewHolderForAdapterPosition(3).itemView);
        Activity join = next(head, R.id.bt_next);
        assertEquals("Home", wifiShown(join));
        ((EditText) join.findViewById(R.id.et_passWd)).setText("homepass1");
        AppScreens.screenshot(join, new File("target/jobs/add-device-join-home-wifi.png"));
        assertTrue(next(join, R.id.bt_next) instanceof AlmostDoneActivity);

        // backHomeOnceConfigured runs on every poll, so the phone moves back to Home only after
        // the device holds a Wi-Fi config, and the done screen is awaited for up to 60 s.
        Activity done = nextScreen(Duration.ofSeconds(60), () -> backHomeOnceConfigured(plug));
        assertTrue(String.valueOf(done), done instanceof DoneActivity);
        JSONObject wifi = plug.wifiConfig();
        assertEquals(b64("Home"), wifi.getString("ssid"));
        assertEquals(b64("homepass1"), wifi.getString("password"));
        // namespaces lists every request the device received; only Trace and Time must be among
        // them, in any order.
        assertTrue(namespaces(plug).containsAll(Arrays.asList("Appliance.Config.Trace", "Appliance.System.Time")));
        assertEquals("Desk lamp", hosts.cloud.device(plug.uuid).devName);
        assertEquals(icon, hosts.cloud.device(plug.uuid).devIconId);

        Activity main = next(done, R.id.bt_done);
        assertTrue(main instanceof MainActivity);
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains("Desk lamp"), Duration.ofSeconds(20)));
        AppScreens.screenshot(main, new File("target/jobs/add-device-listed.png"));
    }

    /**
     * Here the network is typed rather than picked: tv_other on the home list opens
     * ConfigWifiActivity, and security tab 3 yields the encryption and cipher values asserted on
     * the device; for this device kind the done screen's tv_led leads to the waterproofing screen.
     */
    @Test
    public void outdoorPlugSetUpOnAnUnlistedNetworkShowsWaterproofing() throws Exception {
        SimDevice plug = hotspot("Branenia_SW_5E6F", SimDevice.Kind.OUTDOOR_PLUG);
        Activity join = toJoinHomeWifi(DeviceType.mss620, "Garden plug");
        Activity list = next(join, R.id.ll_wifi);
        assertTrue(list instanceof HomeWifiListActivity);
        assertTrue(AppScreens.visibleTexts(list).contains("Home"));
        Activity config = next(list, R.id.tv_other);
        assertTrue(config instanceof ConfigWifiActivity);
        ((EditText) config.findViewById(R.id.et_ssid)).setText("Garden AP");
        ((TabLayout) config.findViewById(R.id.tab_configWifi)).getTabAt(3).select();
        ((EditText) config.findViewById(R.id.et_passWd)).setText("gardenpass");
        AppScreens.idle();
        assertTrue(next(config, R.id.bt_next) instanceof AlmostDoneActivity);

        Activity done = nextScreen(Duration.ofSeconds(60), () -> backHomeOnceConfigured(plug));
        assertTrue(String.valueOf(done), done instanceof DoneActivity);
        JSONObject wifi = plug.wifiConfig();
        assertEquals(b64("Garden AP"), wifi.getString("ssid"));
        assertEquals(6, wifi.getIntValue("encryption")); // WPA2PSK
        assertEquals(3, wifi.getIntValue("cipher")); // AES
        assertEquals("Garden plug", hosts.cloud.device(plug.uuid).devName);
        Activity waterproof = next(done, R.id.tv_led);
        assertTrue(waterproof instanceof WaterproofActivity);
        AppScreens.screenshot(waterproof, new File("target/jobs/add-device-waterproof.png"));
    }

    /**
     * Switching the security tabs 3, 0, 3 must leave the typed password in place, and the device
     * must receive it and the SSID Base64-encoded within 10 s of reaching AlmostDone.
     */
    @Test
    public void passwordTypedBeforeTryingAnotherSecurityTabIsStillSent() throws Exception {
        SimDevice plug = hotspot("Branenia_SW_1A2B", SimDevice.Kind.PLUG_7687);
        Activity join = toJoinHomeWifi(DeviceType.mss310, "Desk lamp");
        Activity config = next(next(join, R.id.ll_wifi), R.id.tv_other);
        assertTrue(config instanceof ConfigWifiActivity);
        ((EditText) config.findViewById(R.id.et_ssid)).setText("Attic AP");
        TabLayout security = config.findViewById(R.id.tab_configWifi);
        security.getTabAt(3).select();
        ((EditText) config.findViewById(R.id.et_passWd)).setText("atticpass1");
        security.getTabAt(0).select(); // "none", then back to WPA2: the typed password stays in the field
        security.getTabAt(3).select();
        AppScreens.idle();
        assertTrue(next(config, R.id.bt_next) instanceof AlmostDoneActivity);
        assertTrue(AppScreens.waitUntil(() -> plug.wifiConfig() != null, Duration.ofSeconds(10)));
        assertEquals(b64("Attic AP"), plug.wifiConfig().getString("ssid"));
        assertEquals(b64("atticpass1"), plug.wifiConfig().getString("password"));
    }

    /**
     * With two open hotspots in the scan the app lists them instead of connecting; tapping
     * position 2 must send the key config to the second device only, so first.keyConfig stays
     * null.
     */
    @Test
    public void twoHotspotsAreListedToChooseFrom() throws Exception {
        SimDevice first = hotspot("Branenia_SW_1A2B", SimDevice.Kind.PLUG_7688);
        SimDevice second = hotspot("Branenia_SW_3C4D", SimDevice.Kind.PLUG_7688); // the one picked below
        assertTrue(next(startAdding(DeviceType.mss310), R.id.bt_auto) instanceof AutoConnectActivity);
        // The empty action only waits up to 20 s for the app to start the list screen.
        Activity list = nextScreen(Duration.ofSeconds(20), () -> { });
        assertTrue(String.valueOf(list), list instanceof BraneniaWifiListActivity);
        RecyclerView rows = list.findViewById(R.id.rv_wifilist);
        AppScreens.screenshot(list, new File("target/jobs/add-device-two-hotspots.png"));
        AppScreens.touch(rows.findViewHolderForAdapterPosition(2).itemView); // after the list's header
        Activity name = nextScreen(Duration.ofSeconds(30), () -> { });
        assertTrue(String.valueOf(name), name instanceof NameDeviceActivity);
        assertNotNull(second.keyConfig());
        assertNull(first.keyConfig());
    }

    /**
     * With no hotspot in the scan, AutoConnect finishes within 20 s and toasts that none was
     * found; then a hotspot whose device is closed appears, and connecting from the same AddStep3
     * must end on the error screen, whose trouble button leads to text built from ssidSmartPlug.
     */
    @Test
    public void noHotspotThenASilentDeviceEndOnTroubleshooting() throws Exception {
        Activity step3 = startAdding(DeviceType.mss310);
        Activity auto = next(step3, R.id.bt_auto);
        assertTrue(AppScreens.waitUntil(auto::isFinishing, Duration.ofSeconds(20)));
        assertEquals(ctx.getString(R.string.noBraneniaDetected), ShadowToast.getTextOfLatestToast());

        hotspot("Branenia_SW_1A2B", SimDevice.Kind.PLUG_7687).close(); // its setup address does not answer
        // step3 is still open after the failed auto-connect, so connect can tap its bt_auto again.
        Activity error = connect(step3);
        assertTrue(String.valueOf(error), error instanceof ConnectErrorActivity);
        Activity trouble = next(error, R.id.bt_trouble);
        assertTrue(trouble instanceof TroubleShootsActivity);
        assertTrue(String.valueOf(AppScreens.visibleTexts(trouble)),
                AppScreens.visibleTexts(trouble).contains(ctx.getString(R.string.content3sub, ctx.getString(R.string.ssidSmartPlug))));
    }

    /**
     * The device expects rightpass1 but is sent wrongpass1, so it never gets online; with
     * bindDeviceFailed unavailable, the failure report is kept in the queue_task preference under
     * the device uuid. Once the endpoint is back and a CONNECTED Wi-Fi broadcast is sent, the
     * report must reach the cloud within 20 s and leave the queue within 5 s more.
     */
    @Test
    public void deviceThatNeverGetsOnlineIsReportedOnceTheApiIsBack() throws Exception {
        SimDevice plug = hotspot("Branenia_SW_1A2B", SimDevice.Kind.PLUG_7688);
        plug.setHomePassword("rightpass1");
        hosts.cloud.setUnavailable("/v1/collection/bindDeviceFailed", true);
        Activity join = toJoinHomeWifi(DeviceType.mss310, "Desk lamp");
        ((EditText) join.findViewById(R.id.et_passWd)).setText("wrongpass1");
        // Installed before bt_next is tapped so the app's wait is scheduled on the hooked
        // scheduler: 120000 ms becomes 6000 ms, inside the 60 s wait below.
        fastTimers(); // the app waits two minutes for the device
        assertTrue(next(join, R.id.bt_next) instanceof AlmostDoneActivity);
        Activity fail = nextScreen(Duration.ofSeconds(60), () -> { });
        assertTrue(String.valueOf(fail), fail instanceof SetWifiFailActivity);
        assertTrue(AppScreens.waitUntil(() -> PrefsManager.getInstance().getString("queue_task", "").contains(plug.uuid),
                Duration.ofSeconds(10)));
        assertTrue(hosts.cloud.calls("/v1/Device/devInfo").size() > 0);

        Activity main = next(fail, R.id.tv_exit);
        assertTrue(main instanceof MainActivity);
        hosts.cloud.setUnavailable("/v1/collection/bindDeviceFailed", false);
        StandIns.phoneOnWifi("Home", HOME_BSSID); // Wi-Fi returns
        // A Robolectric NetworkInfo for TYPE_WIFI in the CONNECTED state, sent inside
        // NETWORK_STATE_CHANGED_ACTION; this broadcast is what the test relies on to make the app
        // resend the queued report.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ctx.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        assertTrue(AppScreens.waitUntil(() -> reported(plug.uuid), Duration.ofSeconds(20)));
        assertTrue(AppScreens.waitUntil(() -> !PrefsManager.getInstance().getString("queue_task", "").contains(plug.uuid),
                Duration.ofSeconds(5)));
    }

    /**
     * WifiList requests to the device keep failing (failAll with 5000), so the home-network step
     * cannot get the device's scan; the LED info screen is first checked to close on its next
     * button. After the phone moves back to Home, NoWifi must open within 20 s, and the trouble
     * chain must end back at AddStep3.
     */
    @Test
    public void deviceScanThatKeepsFailingLeadsToTheHelpScreens() throws Exception {
        SimDevice plug = hotspot("Branenia_SW_1A2B", SimDevice.Kind.PLUG_7687);
        plug.failAll("Appliance.Config.WifiList", 5000);
        Activity step3 = startAdding(DeviceType.mss310);
        Activity info = next(step3, R.id.tv_led);
        assertTrue(info instanceof AddStep3InfoActivity);
        click(info, R.id.bt_next);
        assertTrue(info.isFinishing());

        Activity join = next(nameDevice(connect(step3), "Desk lamp"), R.id.bt_next);
        assertTrue(join instanceof JoinHomeWifiActivity); // still on the hotspot: it scans again
        StandIns.phoneOnWifi("Home", HOME_BSSID); // the phone leaves the hotspot
        Activity noWifi = nextScreen(Duration.ofSeconds(20), () -> { });
        assertTrue(String.valueOf(noWifi), noWifi instanceof NoWifiActivity);
        Activity router = next(noWifi, R.id.bt_trouble);
        assertTrue(router instanceof CheckRouterActivity);
        Activity more = next(router, R.id.tv_more);
        assertTrue(more instanceof CheckMoreActivity);
        assertTrue(next(more, R.id.bt_restart) instanceof AddStep3Activity);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void homeWifiPasswordIsCheckedOnTheScreenAndSentBase64Encoded() throws Exception {
        // Password rules follow the chosen network's encryption value in the device's list: for
        // Café 5G (value 6) seven characters are refused and eight accepted, and a semicolon is
        // removed from the field with a dialog; for Old router (value 0) four are refused and five
        // accepted; the Shared WEP row (value 1) is refused with a dialog.
        SimDevice mini = hotspot("Branenia_SW_7A8B", SimDevice.Kind.PLUG_MINI);
        mini.setWifiList(JSONArray.parseArray("["
                + network("Café 5G", HOME_BSSID, 6, 3, 90) + ","
                + network("Old router", "00:11:22:33:44:55", 0, 1, 40) + ","
                + network("Shared WEP", "00:11:22:33:44:66", 1, 1, 30) + "]"));
        Activity join = toJoinHomeWifi(DeviceType.mss110, "Mini");
        assertEquals("Café 5G", wifiShown(join));
        assertPasswordAccepted(join, "1234567", false);
        assertPasswordAccepted(join, "12345678", true);
        assertPasswordAccepted(join, "pass;word", true);
        assertEquals("password", ((EditText) join.findViewById(R.id.et_passWd)).getText().toString());
        assertDialogSays(R.string.passwordContainsCharacter);
        // The limit applies to the encoded form: 24 characters encode to 32 Base64 characters and
        // pass with no dialog, while 25 encode to 36 and show passwordTooLongHint even though
        // bt_next stays enabled.
        assertPasswordAccepted(join, "abcdefghijklmnopqrstuvwx", true); // 32 once Base64-encoded
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertPasswordAccepted(join, "abcdefghijklmnopqrstuvwxy", true);
        assertDialogSays(R.string.passwordTooLongHint);

        Activity list = next(join, R.id.ll_wifi);
        RecyclerView rows = list.findViewById(R.id.rv_homeWifi);
        AppScreens.touch(rows.findViewHolderForAdapterPosition(2).itemView); // WEP with a shared key
        assertDialogSays(R.string.unableToConnectDesc);
        AppScreens.touch(rows.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(list.isFinishing());
        // Selecting a row finishes the list with a result; deliverResult hands that result to
        // join, so wifiShown switches to Old router.
        AppScreens.deliverResult(list, join);
        assertEquals("Old router", wifiShown(join));
        assertPasswordAccepted(join, "1234", false);
        assertPasswordAccepted(join, "12345", true);
        assertTrue(next(join, R.id.bt_next) instanceof AlmostDoneActivity);
        assertTrue(AppScreens.waitUntil(() -> mini.wifiConfig() != null, Duration.ofSeconds(10)));
        assertEquals(b64("Old router"), mini.wifiConfig().getString("ssid"));
        assertEquals(b64("12345"), mini.wifiConfig().getString("password"));
        assertEquals(1, mini.wifiConfig().getIntValue("cipher")); // WEP
    }

    /**
     * route only reads the next started intent, so every type is checked without opening its
     * screen; mss510H is absent from the adapter data until the footer's "more" is tapped, and
     * msl320 stays absent.
     */
    @Test
    public void eachTypeTakesItsOwnRoute() throws Exception {
        Activity step1 = openAddDevice(AppScreens.launch());
        assertEquals(AddStep2Activity.class.getName(), route(step1, DeviceType.mss310));
        assertEquals(AddStep3Activity.class.getName(), route(step1, DeviceType.mss425));
        assertEquals(WallSwitchInstallActivity.class.getName(), route(step1, DeviceType.mss510));
        assertEquals(WallSwitchInstallActivity.class.getName(), route(step1, DeviceType.mss710));
        RecyclerView list = step1.findViewById(R.id.recyclerView);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        assertFalse(adapter.getData().contains(DeviceType.mss510H));
        // Scrolling to the last item lays out the footer, so its first child exists to be tapped.
        list.scrollToPosition(adapter.getItemCount() - 1);
        AppScreens.idle();
        tap(adapter.getFooterLayout().getChildAt(0)); // "more"
        assertEquals(MSS510GangsActivity.class.getName(), route(step1, DeviceType.mss510H));
        assertFalse(adapter.getData().contains(DeviceType.msl320)); // light strip: beta builds only
    }

    // ------------------------------------------------------------------ the phone's surroundings

    /**
     * A device in setup mode nearby: its open hotspot is in the phone's scans, and on it the
     * device's setup address is this device's (on several hotspots, the last one's).
     */
    private SimDevice hotspot(String ssid, SimDevice.Kind kind) throws Exception {
        // scanFinds rebuilds the whole scan list each time, so earlier hotspots stay in the scan
        // after a new one is added.
        SimDevice device = hosts.newDevice(kind);
        hotspots.put(ssid, device);
        StandIns.pointLanAt(device);
        scanFinds();
        return device;
    }

    /** What a Wi-Fi scan finds: the home network and the hotspots. */
    private void scanFinds() {
        // Home always comes first with WPA2 capabilities; each hotspot follows in insertion order
        // as an open network whose BSSID is the device's mac, and the list replaces whatever the
        // shadow held.
        List<ScanResult> results = new ArrayList<>();
        results.add(scanResult("Home", HOME_BSSID, "[WPA2-PSK-CCMP][ESS]"));
        for (String name : hotspots.keySet()) {
            results.add(scanResult(name, hotspots.get(name).mac, "[ESS]"));
        }
        shadowOf(wifi()).setScanResults(results);
    }

    private static ScanResult scanResult(String ssid, String bssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = capabilities;
        // Every result gets the same level and frequency, so entries differ only in SSID, BSSID
        // and capabilities.
        r.level = -50;
        r.frequency = 2437;
        return r;
    }

    /** Once the device has the home network, its hotspot is gone and the phone is back home. */
    private static void backHomeOnceConfigured(SimDevice device) {
        // Called on each poll of nextScreen: until the device has a Wi-Fi config it does nothing,
        // and after that each call sets the same home network again.
        if (device.wifiConfig() != null) {
            StandIns.phoneOnWifi("Home", HOME_BSSID);
        }
    }

    /** The app's Rx timers (computation scheduler) run 20 times faster from here on. */
    private static void fastTimers() {
        // Wraps each worker of the real computation scheduler, so only delays change; immediate
        // schedules and unsubscription pass straight through to the real worker.
        RxJavaHooks.setOnComputationScheduler(real -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = real.createWorker();
                return new Worker() {
                    @Override
                    public Subscription schedule(Action0 action) {
                        return worker.schedule(action);
                    }

                    @Override
                    public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                        // Delays are converted to milliseconds and divided by 20 with integer
                        // division: 30 s runs after 1500 ms, and any delay under 20 ms runs at
                        // once.
                        return worker.schedule(action, unit.toMillis(delay) / 20, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void unsubscribe() {
                        worker.unsubscribe();
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return worker.isUnsubscribed();
                    }
                };
            }
        });
    }

    private WifiManager wifi() {
        return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static String network(String ssid, String bssid, int encryption, int cipher, int signal) {
        // One device-list entry as JSON text: the SSID is Base64-encoded, the channel is fixed at
        // 6, and the other numbers pass through unchanged.
        return "{\"ssid\":\"" + b64(ssid) + "\",\"bssid\":\"" + bssid + "\",\"channel\":6,\"encryption\":" + encryption
                + ",\"cipher\":" + cipher + ",\"signal\":" + signal + "}";
    }

    private static String b64(String text) {
        // NO_WRAP keeps the output free of line breaks, so it compares equal to the single-line
        // values in the device's JSON.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static List<String> namespaces(SimDevice device) {
        List<String> list = new ArrayList<>();
        for (SimDevice.Received r : device.received()) {
            list.add(r.namespace());
        }
        return list;
    }

    private boolean reported(String uuid) {
        // True once any bind-failure report in the cloud has a deviceInfo.deviceUUID equal to
        // uuid.
        for (JSONObject report : hosts.cloud.bindFailures()) {
            if (uuid.equals(report.getJSONObject("deviceInfo").getString("deviceUUID"))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ screens

    /** From the launcher to AddStep3 for the type (through AddStep2 where the type has it). */
    private Activity startAdding(DeviceType type) {
        // Only types that open AddStep2 get the extra bt_next; any screen other than AddStep3
        // fails the assertion, so wall switches cannot use this path.
        Activity main = AppScreens.launch();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Activity screen = pick(openAddDevice(main), type);
        if (screen instanceof AddStep2Activity) {
            screen = next(screen, R.id.bt_next);
        }
        assertTrue(String.valueOf(screen), screen instanceof AddStep3Activity);
        return screen;
    }

    /** CONNECT on AddStep3: the phone joins the hotspot the app picks; the screen the app ends on. */
    private Activity connect(Activity step3) {
        Activity auto = next(step3, R.id.bt_auto);
        assertTrue(String.valueOf(auto), auto instanceof AutoConnectActivity);
        // The result may be NameDeviceActivity or ConnectErrorActivity, as the callers check, or
        // null if nothing started within 40 s.
        return nextScreen(Duration.ofSeconds(40), () -> { }); // the WifiManager shadow joins what the app enables
    }

    private Activity nameDevice(Activity name, String devName) {
        assertTrue(String.valueOf(name), name instanceof NameDeviceActivity);
        ((EditText) name.findViewById(R.id.et_name)).setText(devName);
        // Running the main looper lets the screen react to the new name before bt_next is tapped.
        AppScreens.idle();
        Activity head = next(name, R.id.bt_next);
        assertTrue(head instanceof HeadDeviceActivity);
        return head;
    }

    private Activity toJoinHomeWifi(DeviceType type, String devName) {
        Activity join = next(nameDevice(connect(startAdding(type)), devName), R.id.bt_next);
        assertTrue(String.valueOf(join), join instanceof JoinHomeWifiActivity);
        // tv_wifiName is filled in after the screen opens; waiting for it to be non-empty keeps
        // later asserts from reading an empty field.
        assertTrue(AppScreens.waitUntil(() -> !wifiShown(join).isEmpty(), Duration.ofSeconds(10)));
        return join;
    }

    private static String wifiShown(Activity join) {
        return ((TextView) join.findViewById(R.id.tv_wifiName)).getText().toString();
    }

    private static void assertPasswordAccepted(Activity join, String password, boolean accepted) {
        ((EditText) join.findViewById(R.id.et_passWd)).setText(password);
        AppScreens.idle();
        // The password doubles as the assertion message, so a failure names the input that broke.
        assertEquals(password, accepted, join.findViewById(R.id.bt_next).isEnabled());
    }

    private void assertDialogSays(int message) {
        // getLatestDialog returns the most recent dialog even once dismissed; dismissing and
        // idling here means a later showing check needs a newly shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        AppScreens.idle();
    }

    private Activity openAddDevice(Activity main) {
        // Waits up to 10 s for the deviceTimeRule preference to be non-empty before tapping
        // iv_right.
        assertTrue(AppScreens.waitUntil(() -> !PrefsManager.getInstance().getString("deviceTimeRule", "").isEmpty(),
                Duration.ofSeconds(10)));
        return next(main, R.id.iv_right);
    }

    private Activity pick(Activity step1, DeviceType type) {
        tapType(step1, type);
        return AppScreens.nextParceled(Duration.ofSeconds(3));
    }

    /** The screen AddStep1 starts for the type (not opened). */
    private String route(Activity step1, DeviceType type) {
        tapType(step1, type);
        // getNextStartedActivity consumes the intent, so successive calls each see only their own
        // tap's intent; null when the tap started nothing.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static void tapType(Activity step1, DeviceType type) {
        RecyclerView list = step1.findViewById(R.id.recyclerView);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Adapter positions count header views, so the data index is offset by the header count; a
        // missing type gives index -1, e.g. with one header position 0 < 1, and the assertion
        // fails.
        int position = adapter.getData().indexOf(type) + adapter.getHeaderLayoutCount();
        assertTrue(type + " listed", position >= adapter.getHeaderLayoutCount());
        list.scrollToPosition(position);
        AppScreens.idle();
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Taps the view and opens the screen the app starts. */
    private static Activity next(Activity screen, int id) {
        return next(screen, id, Duration.ofSeconds(5));
    }

    private static Activity next(Activity screen, int id, Duration wait) {
        click(screen, id);
        Activity next = AppScreens.nextParceled(wait);
        // The message names the screen whose tap opened nothing.
        assertNotNull("nothing opened from " + screen, next);
        return next;
    }

    /** Waits for the screen the app starts next while the surroundings act; opens it (null if none). */
    private static Activity nextScreen(Duration wait, Runnable surroundings) {
        // surroundings runs on every poll before the check, so a test can change the phone's
        // network mid-wait; peek leaves the intent in place for nextParceled, and a timeout is not
        // asserted here, leaving it to the caller.
        AppScreens.waitUntil(() -> {
            surroundings.run();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }, wait);
        return AppScreens.nextParceled(Duration.ofSeconds(1));
    }

    /** A user's tap (the app drops taps closer than 300 ms: ClickFilter). */
    private static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        tap(view);
    }

    private static void tap(View view) {
        try {
            // 320 ms keeps every pair of taps beyond the 300 ms filter; an interrupt becomes an
            // unchecked exception because callers declare none.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Idling after the click runs the tap's effects before the caller looks for the next
        // screen.
        view.performClick();
        AppScreens.idle();
    }
}
