/*
 * Runs the device list screen end to end under Robolectric, against the cloud, broker and
 * simulated devices in StandIns. Each test seeds the cloud through add, signs in and launches
 * through open, then acts on cards looked up by their shown name. It then polls with
 * AppScreens.waitUntil until both the simulated device and the card agree. setUp builds fresh
 * hosts for every test, and tearDown logs out before stopping them. The helpers read only the
 * cards currently attached to the RecyclerView, so a card scrolled out of view counts as absent.
 */
package com.branenia.branenia.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.addDevice.AddStep1Activity;
import com.branenia.branenia.ui.bulb.BulbSettingActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.branenia.ui.firmware.NewFirmwareActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.ui.protector.OutdoorPlugActivity;
import com.branenia.branenia.ui.protector.ProtectorActivity;
import com.branenia.branenia.ui.setting.SettingsActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchActivity;
import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list and its control, each job from the app's start (a stored session,
 * launched from SplashActivity) against the host stand-ins: list, toggle (MQTT, LAN, confirm,
 * offline), pushes, refresh, reorder over a restart, head and settings taps, firmware snackbar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceJobsTest {
    /**
     * Bound given to every UI wait and to nextParceled; the sync waits below use their own, longer
     * bound.
     */
    private static final Duration WAIT = Duration.ofSeconds(20);
    /**
     * Rebuilt in every setUp; its cloud, broker and devices are what the assertions inspect.
     */
    private StandIns hosts;
    /**
     * Owner of every device added through add, and the account open signs into.
     */
    private CloudStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        // Started first, because the account and the firmware list below are stored in its cloud.
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("home@example.com", "secret12");
        // the cloud's newest firmware for the 7687 plug (only the snackbar's test has one online)
        hosts.cloud.setLatestVersions(JSON.parseArray("[{\"type\":\"mss310\",\"subType\":\"us\",\"version\":\"2.1.5\","
                + "\"url\":\"http://127.0.0.1:9/fw.bin\",\"md5\":\"0123456789abcdef0123456789abcdef\",\"description\":\"fixes\"}]"));
        // The phone starts on mobile data, so toggles have no LAN route unless a test puts it on
        // Wi-Fi, as onTheDevicesWifiTheToggleGoesOverTheLan does.
        StandIns.phoneOnMobile();
    }

    @After
    public void tearDown() {
        // Logging out before the hosts stop leaves no session, so each test's open signs in again.
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void listShowsEachDeviceWithItsNameAndStateAndMarksTheOfflineOne() throws Exception {
        // Only this plug is pushed on, so exactly one card should show the on dot; Garage is added
        // offline to test the offline label.
        add(SimDevice.Kind.PLUG_7688, true, "Living room floor lamp").pushToggle(true);
        add(SimDevice.Kind.STRIP, true, "Office strip");
        add(SimDevice.Kind.BULB, true, "Balcony string lights");
        add(SimDevice.Kind.PLUG_7687, false, "Garage");

        Activity main = open("Living room floor lamp", "Office strip", "Balcony string lights", "Garage");
        // Only the pushed state needs a wait; by the time it shows, the other cards have been
        // bound and are checked at once.
        assertTrue(AppScreens.waitUntil(() -> shownOn(card(main, "Living room floor lamp")), WAIT));
        assertFalse(shownOn(card(main, "Office strip")));
        assertFalse(shownOn(card(main, "Balcony string lights")));
        // The offline card's info line carries the offline text, while an online card's info line
        // is empty.
        assertEquals(main.getString(R.string.deviceOffline), info(card(main, "Garage")));
        assertEquals("", info(card(main, "Living room floor lamp")));
        // a long name takes the room its row has left and keeps its start, ellipsized at its end
        for (String name : java.util.Arrays.asList("Living room floor lamp", "Balcony string lights")) {
            TextView shown = card(main, name).findViewById(R.id.tv_name);
            assertTrue(name, shown.getLayout().getEllipsisCount(0) > 0);
            assertTrue(name, shown.getLeft() >= 0 && shown.getRight() <= ((View) shown.getParent()).getWidth());
        }
        // the sort tip over the list, shown once: "Got it"
        find(main.getWindow().getDecorView(), main.getString(R.string.gotIt)).performClick();
        AppScreens.idle();
        assertFalse(AppScreens.visibleTexts(main).contains(main.getString(R.string.longPressToSort)));
        // The screenshot goes under target/jobs for inspection and asserts nothing.
        AppScreens.screenshot(main, new File("target/jobs/device-list.png"));
    }

    @Test
    public void anAccountWithoutDevicesShowsTheEmptyViewAndTheWelcomeOpensAddDevice() {
        // a fresh install (the setup's logout, clearing what earlier tests left, marked the first home
        // as past), on a phone that already lets the app see its location
        PrefsManager.getInstance().putBoolean("firstHome", true);
        // Granted before launch, so the app has no reason to ask for location, and the latest
        // dialog checked below should be the welcome.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With no names, containsAll of an empty list is true at once, so open waits only for the
        // launch and the sign-in.
        Activity main = open();
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains(main.getString(R.string.emptyDeviceText)), WAIT));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertNotNull(welcome);
        assertEquals(main.getString(R.string.welcome), ((TextView) welcome.findViewById(R.id.title)).getText().toString());
        welcome.findViewById(R.id.positiveButton).performClick();
        // nextParceled yields the next activity started, here the one the welcome's positive
        // button opens.
        assertTrue(AppScreens.nextParceled(WAIT) instanceof AddStep1Activity);
    }

    @Test
    public void tappingAPlugsHeadSwitchesItOverMqttAndTheCardFollows() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        Activity main = open("Desk lamp");
        // Waits up to 45 s for the plug's uuid to sync before tapping, so the toggle has a known
        // device to go to.
        assertTrue(StandIns.waitUntilSynced(45000, plug.uuid));

        tap(main, "Desk lamp", R.id.iv_head);
        // Both sides must agree: the simulated plug's channel 0 is on, and the card shows the blue
        // dot.
        assertTrue(AppScreens.waitUntil(() -> plug.isOn(0) && shownOn(card(main, "Desk lamp")), WAIT));
        SimDevice.Received sent = last(plug);
        // The expected text gives the transport, the method and the namespace; the bulb test
        // expects ToggleX here instead.
        assertEquals("mqtt SET Appliance.Control.Toggle", sent.toString());
    }

    @Test
    public void withConfirmationOnADialogAsksBeforeTheToggle() throws Exception {
        SimDevice bulb = add(SimDevice.Kind.BULB, true, "Bedside bulb");
        Activity main = open("Bedside bulb");
        assertTrue(StandIns.waitUntilSynced(45000, bulb.uuid));

        // Person tab → settings icon → the on/off confirmation switch
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(3).select();
        AppScreens.idle();
        main.findViewById(R.id.iv_right).performClick();
        Activity settings = AppScreens.nextParceled(WAIT);
        assertTrue(settings instanceof SettingsActivity);
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // Only attached rows are scanned; the switch is clicked on every row whose name matches
        // the confirmation setting.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (main.getString(R.string.onOffConfirmation).equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.findViewById(R.id.switch_compat).performClick();
            }
        }
        // Finishing settings returns to main with the setting already changed.
        settings.finish();
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(0).select();
        AppScreens.idle();

        // The count taken before the tap shows that opening the dialog alone sends nothing to the
        // bulb.
        int before = bulb.received().size();
        tap(main, "Bedside bulb", R.id.iv_head);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.onOffConfirmationDesc, "Bedside bulb"), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, bulb.received().size());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppScreens.waitUntil(() -> bulb.isOn(0) && shownOn(card(main, "Bedside bulb")), WAIT));
        // The bulb's command is ToggleX, unlike the plug's Toggle.
        assertEquals("mqtt SET Appliance.Control.ToggleX", last(bulb).toString());
    }

    @Test
    public void anOfflineDeviceShowsTheDisabledDialogAndSendsNothing() throws Exception {
        SimDevice garage = add(SimDevice.Kind.PLUG_7687, false, "Garage");
        Activity main = open("Garage");

        tap(main, "Garage", R.id.iv_head);
        AlertDialog disabled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disabled.isShowing());
        assertEquals(main.getString(R.string.deviceDisableContent), ((TextView) disabled.findViewById(android.R.id.message)).getText().toString());
        // A predicate that is never true makes waitUntil a plain one-second pause, giving any
        // stray command time to arrive before the empty checks.
        AppScreens.waitUntil(() -> false, Duration.ofSeconds(1));
        assertTrue(garage.received().isEmpty());
        // The broker is checked as well as the device. The substring matches both Toggle and
        // ToggleX, so no toggle of either kind may be published.
        assertTrue(hosts.broker.published().stream().noneMatch(p -> p.toString().contains("Control.Toggle")));
    }

    @Test
    public void onTheDevicesWifiTheToggleGoesOverTheLan() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        // the phone's access point: the router the device reports, but for the last byte
        StandIns.phoneOnWifi("Home", plug.wifiMac().substring(0, 15) + "01");
        Activity main = open("Desk lamp");
        assertTrue(StandIns.waitUntilSynced(45000, plug.uuid));

        tap(main, "Desk lamp", R.id.iv_head);
        assertTrue(AppScreens.waitUntil(() -> plug.isOn(0) && shownOn(card(main, "Desk lamp")), WAIT));
        assertEquals("lan SET Appliance.Control.Toggle", last(plug).toString());
    }

    @Test
    public void changesTheDevicesPushShowWithoutARefresh() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        SimDevice plug = add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        Activity main = open("Office strip", "Desk lamp");
        assertTrue(StandIns.waitUntilSynced(45000, strip.uuid, plug.uuid));
        // The list-fetch count is taken after the sync, so an unchanged count at the end proves
        // that the changes arrived by push.
        int listCalls = hosts.cloud.calls("/v1/Device/devList").size();

        // Channel 0 of the strip is switched on from the device side.
        strip.pushToggleX(0, true);
        assertTrue(AppScreens.waitUntil(() -> shownOn(card(main, "Office strip")), WAIT));
        // Taking the plug offline must turn its card's info line into the offline text.
        plug.setOnline(false);
        assertTrue(AppScreens.waitUntil(() -> main.getString(R.string.deviceOffline).equals(info(card(main, "Desk lamp"))), WAIT));
        assertEquals(listCalls, hosts.cloud.calls("/v1/Device/devList").size());
    }

    @Test
    public void swipingTheListShowsADeviceAddedSince() throws Exception {
        add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        Activity main = open("Desk lamp");
        // Added after launch, so the list already fetched knows nothing of it; the one-second
        // pause and assertNull show that nothing pushes it in.
        add(SimDevice.Kind.BULB, true, "Bedside bulb");
        AppScreens.waitUntil(() -> false, Duration.ofSeconds(1));
        assertNull(card(main, "Bedside bulb"));

        View list = main.findViewById(R.id.srl_device);
        // A vertical swipe down the middle, from y 40 to 600, with no hold so that it is a pull
        // and not a long press; animations run for one second so the refresh can fire.
        float x = list.getWidth() / 2f;
        AppScreens.withViewAnimations(main, () -> drag(list, x, 40, x, 600, false), Duration.ofSeconds(1));
        assertTrue(AppScreens.waitUntil(() -> card(main, "Bedside bulb") != null, WAIT));
    }

    @Test
    public void aDeviceDraggedToTheTopStaysThereAfterARestart() throws Exception {
        add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        add(SimDevice.Kind.PLUG_7688, true, "Heater");
        Activity main = open("Desk lamp", "Heater");
        // Whichever device the list put second is moved, so the test does not depend on the
        // initial order.
        String second = names(main).get(1);

        RecyclerView list = main.findViewById(R.id.rv_device);
        View from = card(main, second);
        View to = list.getChildAt(0);
        // hold is true, so the long press starts the drag; the drop lands near the centre of the
        // top card.
        drag(list, from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f,
                to.getLeft() + to.getWidth() / 2f - 10, to.getTop() + to.getHeight() / 2f, true);
        assertEquals(second, names(main).get(0));

        // the app is closed and its process ends (what it held in memory goes); then it starts again
        main.finish();
        // Resetting the manager drops the list kept in memory, so the order seen after the
        // relaunch must come from what was stored.
        DeviceManager.getInstance().reset();
        Activity again = AppScreens.launch();
        assertTrue(AppScreens.waitUntil(() -> names(again).size() == 2, WAIT));
        assertEquals(second, names(again).get(0));
        // Checked again after two seconds, so a later refresh must not restore the old order.
        AppScreens.waitUntil(() -> false, Duration.ofSeconds(2));
        assertEquals(second, names(again).get(0));
    }

    @Test
    public void headAndSettingsTapsOpenTheScreenTheTypeNeeds() throws Exception {
        add(SimDevice.Kind.STRIP, true, "Office strip");
        add(SimDevice.Kind.OUTDOOR_PLUG, true, "Porch");
        add(SimDevice.Kind.WALL_SWITCH, true, "Hall switch");
        add(SimDevice.Kind.BULB, true, "Bedside bulb");
        add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        Activity main = open("Office strip", "Porch", "Hall switch", "Bedside bulb", "Desk lamp");

        // The head of a strip, an outdoor plug and a wall switch opens a type-specific screen,
        // while the bulb and the plug are tested through their settings icon.
        assertOpens(main, "Office strip", R.id.iv_head, ProtectorActivity.class);
        assertOpens(main, "Porch", R.id.iv_head, OutdoorPlugActivity.class);
        assertOpens(main, "Hall switch", R.id.iv_head, WallSwitchActivity.class);
        assertOpens(main, "Bedside bulb", R.id.iv_setting, BulbSettingActivity.class);
        assertOpens(main, "Desk lamp", R.id.iv_setting, DeviceDetailActivity.class);
    }

    @Test
    public void olderFirmwareOnAnOnlineDeviceShowsASnackbarThatOpensNewFirmware() throws Exception {
        add(SimDevice.Kind.PLUG_7687, true, "Heater");
        Activity main = open("Heater");
        String snack = main.getString(R.string.snackNew);
        // The snackbar appears only because setUp gave the cloud a newer version for this plug
        // type and the plug is online.
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains(snack), WAIT));
        AppScreens.screenshot(main, new File("target/jobs/firmware-snackbar.png"));

        TextView bar = find(main.getWindow().getDecorView(), snack);
        Spanned text = (Spanned) bar.getText();
        // The link is a ClickableSpan inside the snackbar text; the first span is invoked
        // directly, with the bar as its view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(bar);
        assertTrue(AppScreens.nextParceled(WAIT) instanceof NewFirmwareActivity);
    }

    // ------------------------------------------------------------------ helpers

    private SimDevice add(SimDevice.Kind kind, boolean online, String name) throws Exception {
        // The name is set on the cloud record, so it shows only once the list is fetched, which is
        // why devices are added before open.
        SimDevice device = hosts.addDevice(account, kind, online);
        hosts.cloud.device(device.uuid).devName = name;
        return device;
    }

    /** Signs in (the stored session), starts the app from its launcher and waits for these cards. */
    private Activity open(String... names) {
        // Waits up to 10 s for the login result and requires it to be ok before launching.
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        // Returns once every requested name has a card; other cards may also be present.
        assertTrue(AppScreens.waitUntil(() -> names(main).containsAll(java.util.Arrays.asList(names)), WAIT));
        return main;
    }

    /**
     * Each opened screen is finished, so the next tap starts from main again.
     */
    private void assertOpens(Activity main, String name, int view, Class<?> screen) {
        tap(main, name, view);
        Activity opened = AppScreens.nextParceled(WAIT);
        assertNotNull(name, opened);
        assertEquals(name, screen, opened.getClass());
        opened.finish();
    }

    private static void tap(Activity main, String name, int view) {
        // Throws a NullPointerException if no attached card has this name, failing the test at the
        // tap.
        card(main, name).findViewById(view).performClick();
        AppScreens.idle();
    }

    /** The names on the cards, in list order. */
    private static List<String> names(Activity main) {
        List<String> names = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.rv_device);
        // The null check lets polls run before the list exists, and they then return an empty
        // list.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null) {
                names.add(text.getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns null when no attached card shows this name, which the tests use to assert absence.
     */
    private static View card(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.rv_device);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The card shows its device on: the blue dot. */
    private static boolean shownOn(View card) {
        // A missing card or dot yields false, so waits can poll before the card is bound; the
        // drawable's resource id tells the blue dot from any other.
        ImageView dot = card == null ? null : card.findViewById(R.id.iv_dot);
        return dot != null && dot.getVisibility() == View.VISIBLE && dot.getDrawable() != null
                && shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.shape_oval_blue;
    }

    private static String info(View card) {
        // Expects a card that exists; a null card throws.
        return ((TextView) card.findViewById(R.id.tv_info)).getText().toString();
    }

    /**
     * Depth-first search in child order, returning the first view whose whole text equals the
     * given text.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pressed at (x, y), held for a long press (or not), moved to (toX, toY) and lifted. */
    private static void drag(View view, float x, float y, float toX, float toY, boolean hold) {
        // All events share this down time, so the framework treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 700 ms is longer than the platform's default long-press timeout, and zero makes a plain
        // swipe.
        AppScreens.waitUntil(() -> false, Duration.ofMillis(hold ? 700 : 0));
        // Four evenly spaced moves: from x 100 to 300, the moves land at 150, 200, 250 and 300,
        // and the view idles after each.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 4, y + (toY - y) * step / 4, 0));
            AppScreens.idle();
        }
        // Lifted at the destination to end the gesture, then idled so any drop or refresh work
        // runs.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        AppScreens.idle();
    }

    /**
     * Throws if the device has received nothing, so callers use it only after a send is confirmed.
     */
    private static SimDevice.Received last(SimDevice device) {
        List<SimDevice.Received> received = device.received();
        return received.get(received.size() - 1);
    }
}
