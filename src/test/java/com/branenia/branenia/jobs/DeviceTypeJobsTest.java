package com.branenia.branenia.jobs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.addDevice.AddStep1Activity;
import com.branenia.branenia.ui.addDevice.AddStep2Activity;
import com.branenia.branenia.ui.bulb.BulbSettingActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.ui.protector.OutdoorPlugActivity;
import com.branenia.branenia.ui.protector.ProtectorActivity;
import com.branenia.branenia.ui.protector.ProtectorSettingActivity;
import com.branenia.branenia.ui.wallswitch.MSS510GangsActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchInstallActivity;
import com.branenia.branenia.widget.BrightnessProgress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.branenia.data.account.AccountManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;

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
import java.util.Arrays;
import java.util.List;

import static com.branenia.branenia.AppScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device-type screens (bulb, wall switch, protector, outdoor plug, install guides) from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceTypeJobsTest {
    /**
     * Recreated for each test in startHosts and stopped in stopHosts, so no device, account or
     * call log carries over from one test to the next.
     */
    private StandIns hosts;
    /**
     * The single account that owns every simulated device and every sign-in of the test.
     */
    private CloudStandIn.Account account;

    @Before
    public void startHosts() throws Exception {
        hosts = StandIns.startAndPointApp();
        // Created before any device, because device() adds each simulated device to this account.
        account = hosts.cloud.createAccount("types@example.com", "secret12");
    }

    @After
    public void stopHosts() {
        // Runs after a failing test too, since JUnit runs @After methods regardless of the test's
        // outcome.
        hosts.stop();
    }

    @Test
    public void bulbSettings() throws Exception {
        // The device is added and named in the cloud before sign-in, so signIn can wait for its
        // state and the card shows this name.
        SimDevice bulb = device(SimDevice.Kind.BULB, "Hall bulb");
        Activity main = signIn(bulb);
        // On the bulb card, the setting icon opens the bulb screen directly rather than the detail
        // screen.
        Activity screen = open(main, "Hall bulb", R.id.iv_setting);
        assertTrue(String.valueOf(screen), screen instanceof BulbSettingActivity);
        // The first screen shows the bulb off and in white mode; these are the simulated bulb's
        // starting values.
        assertEquals(Arrays.asList("Hall bulb", "Color", "Off", "White"), AppScreens.visibleTexts(screen));

        // Clicking the on/off row sends a command that must reach channel 0 of the bulb. The
        // screen's "On" label only follows once the change comes back.
        screen.findViewById(R.id.rl_on_off).performClick();
        assertTrue(StandIns.waitFor(5000, () -> bulb.isOn(0)));
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(screen).contains("On"), Duration.ofSeconds(5)));

        View background = screen.findViewById(R.id.rl_background);
        screen.findViewById(R.id.rl_color_select).performClick();   // colour: the bulb's own rgb
        drag(background, 100, 300, 15, 0, 2);                        // another hue
        screen.findViewById(R.id.rl_sewen).performClick();          // white: the bulb's own temperature
        drag(background, 100, 300, 10, 0, 2);                        // another temperature
        drag(background, 100, 300, 0, 30, 2);                        // dimmer
        // Eight SET payloads are expected. Tap colour gives 1, and the hue drag gives 2 (one
        // mid-drag, one on release). Tap white gives 1, and the temperature drag gives 2. The
        // dimmer drag gives 2: brightness mid-drag, then white's on release.
        assertTrue(StandIns.waitFor(5000, () -> lights(bulb).size() == 8));
        // Capacity 1 payloads carry rgb, 2 carry temperature and 4 carry luminance, which is how
        // the indices read below are chosen.
        List<JSONObject> sent = lights(bulb);
        // a tap sends the bulb's value, a drag one value a 333 ms (its first move only marks the start; a
        // second move within 333 ms would send again on a slow machine), its release the last (white's after brightness)
        assertEquals(Arrays.asList(1, 1, 1, 2, 2, 2, 4, 2), capacities(sent));
        // Index 0 is the tap on Color, so it carries the bulb's own rgb unchanged.
        assertEquals(16753920, (int) sent.get(0).getInteger("rgb"));
        // Index 3 is the tap on White, so it carries the bulb's own temperature, 50.
        assertEquals(50, (int) sent.get(3).getInteger("temperature"));
        int luminance = sent.get(6).getInteger("luminance");
        // Only bounds are checked: the dimmer drag must have moved the value off both ends without
        // fixing it exactly.
        assertTrue(luminance > 1 && luminance < 80);
        // Waits until the device itself holds the sent luminance before reading the rest of its
        // state.
        assertTrue(StandIns.waitFor(5000, () -> bulb.light().getIntValue("luminance") == luminance));
        JSONObject held = bulb.light();
        // The colour the bulb keeps is the hue drag's release value (index 2). Its temperature is
        // the last payload, the one the dimmer's release sent (index 7).
        assertEquals(sent.get(2).getInteger("rgb"), held.getInteger("rgb"));
        assertEquals(sent.get(7).getInteger("temperature"), held.getInteger("temperature"));
        AppScreens.screenshot(screen, new File("target/jobs10/bulb.png"));

        // Closing and reopening shows what the screen reads back from the bulb's state. For
        // example, luminance 40 must show as progress 0.40 with White selected.
        screen.finish();
        Activity again = open(main, "Hall bulb", R.id.iv_setting);
        assertTrue(again.findViewById(R.id.tv_white).isSelected());
        assertEquals(luminance / 100f, ((BrightnessProgress) again.findViewById(R.id.bp_progress)).getProgress(), 0.001);
        // The menu icon leads from the bulb screen to the device's detail screen.
        again.findViewById(R.id.iv_menu).performClick();
        assertTrue(AppScreens.nextParceled(Duration.ofSeconds(5)) instanceof DeviceDetailActivity);
    }

    @Test
    public void wallSwitchChannels() throws Exception {
        SimDevice wall = device(SimDevice.Kind.WALL_SWITCH, "Hall switch");
        // On the wall-switch card, the head icon opens the per-gang screen.
        Activity screen = open(signIn(wall), "Hall switch", R.id.iv_head);
        assertTrue(String.valueOf(screen), screen instanceof WallSwitchActivity);
        // Checks that the WebView loaded this asset page and that the asset exists.
        assertPicture(screen, "mss530h.html");
        assertEquals(Arrays.asList("Gang 1", "Gang 2", "Gang 3", "Hall switch"), AppScreens.visibleTexts(screen));
        AppScreens.screenshot(screen, new File("target/jobs10/wall-switch.png"));

        // Tapping the Gang 2 cell must switch channel 2 of the simulated switch, and only that
        // cell turns on.
        toggle(screen, "Gang 2");
        assertTrue(StandIns.waitFor(5000, () -> wall.isOn(2)));
        assertCells(screen, false, true, false);
        // A change pushed from the device, with no tap in the app, must also reach the screen's
        // third cell.
        wall.pushToggleX(3, true);                                   // switched at the wall
        assertCells(screen, false, true, true);
        // The picture follows too: the last script run on the page colours the third gang.
        assertEquals("javascript:setElementColor('three','#1e88e5')",   // the picture's third gang in the accent colour
                shadowOf((WebView) screen.findViewById(R.id.webview)).getLastEvaluatedJavascript());
    }

    @Test
    public void protectorChannels() throws Exception {
        SimDevice strip = device(SimDevice.Kind.STRIP, "Desk strip");
        Activity screen = open(signIn(strip), "Desk strip", R.id.iv_head);
        assertTrue(String.valueOf(screen), screen instanceof ProtectorActivity);
        assertPicture(screen, "mss425e_us.html");
        // The device name shows twice: once as the title and once as the first cell, which stands
        // for all channels.
        assertEquals(Arrays.asList("Desk strip", "USB", "Outlet 1", "Outlet 2", "Outlet 3", "Desk strip"), AppScreens.visibleTexts(screen));

        toggle(screen, "Outlet 2");
        assertTrue(StandIns.waitFor(5000, () -> strip.isOn(2)));
        // Cell order is all, USB, outlet 1, outlet 2, outlet 3. The all cell shows on while any
        // outlet is on.
        assertCells(screen, true, false, false, true, false);        // all (any on), USB, outlets 1-3
        // The USB cell is channel 4, so a push on channel 4 lights the second cell.
        strip.pushToggleX(4, true);                                  // the USB switched on the strip
        assertCells(screen, true, true, false, true, false);
        // The cell named after the strip is channel 0; tapping it turns off every channel, here 2
        // and 4.
        toggle(screen, "Desk strip");                                // channel 0: all off
        assertTrue(StandIns.waitFor(5000, () -> !strip.isOn(2) && !strip.isOn(4)));
        assertCells(screen, false, false, false, false, false);
    }

    @Test
    public void protectorSettingChannels() throws Exception {
        SimDevice protector = device(SimDevice.Kind.PROTECTOR, "Garage protector");
        Activity screen = open(signIn(protector), "Garage protector", R.id.iv_head);
        assertTrue(String.valueOf(screen), screen instanceof ProtectorSettingActivity);
        // The outlets come in the grid's reading order, two per row, so outlet 4 sits beside
        // outlet 1.
        assertEquals(Arrays.asList("Garage protector", "Outlet 1", "Outlet 4", "Outlet 2", "Outlet 5", "Outlet 3", "Garage protector"),
                AppScreens.visibleTexts(screen));
        AppScreens.screenshot(screen, new File("target/jobs10/protector-setting.png"));

        toggle(screen, "Outlet 4");
        assertTrue(StandIns.waitFor(5000, () -> protector.isOn(4)));
        // Cell order is all, 1, 4, 2, 5, 3, so the on cells are the all cell and outlet 4.
        assertCells(screen, true, false, true, false, false, false); // all, 1, 4, 2, 5, 3
        // A push on channel 5 from the device must light the fifth cell of that order.
        protector.pushToggleX(5, true);
        assertCells(screen, true, false, true, false, true, false);
    }

    @Test
    public void outdoorPlugChannels() throws Exception {
        SimDevice plug = device(SimDevice.Kind.OUTDOOR_PLUG, "Garden plug");
        Activity screen = open(signIn(plug), "Garden plug", R.id.iv_head);
        assertTrue(String.valueOf(screen), screen instanceof OutdoorPlugActivity);
        assertEquals(Arrays.asList("Outlet 1", "Outlet 2", "Garden plug"), AppScreens.visibleTexts(screen));
        AppScreens.screenshot(screen, new File("target/jobs10/outdoor-plug.png"));

        toggle(screen, "Outlet 2");
        // Channels are independent: turning outlet 2 on must leave outlet 1 off.
        assertTrue(StandIns.waitFor(5000, () -> plug.isOn(2) && !plug.isOn(1)));
        assertCells(screen, false, true);
        // A push on channel 1 from the plug shows on the first cell while outlet 2 stays on.
        plug.pushToggleX(1, true);
        assertCells(screen, true, true);
    }

    /** The outdoor plug comes in US and EU variants; one that reports another region shows the US plug's pictures. */
    @Test
    public void outdoorPlugOfAnotherRegionShowsThePlugsPicture() throws Exception {
        SimDevice plug = device(SimDevice.Kind.OUTDOOR_PLUG, "Garden plug");
        // A region other than the two variants, set on the simulated plug before sign-in so the
        // app reads it with the device.
        plug.subType = "uk";
        Activity screen = open(signIn(plug), "Garden plug", R.id.iv_head);
        assertTrue(String.valueOf(screen), screen instanceof OutdoorPlugActivity);
        ImageView picture = screen.findViewById(R.id.iv_image);
        // The picture is set after the screen opens, so the test waits for a drawable before
        // checking which resource it came from.
        assertTrue(AppScreens.waitUntil(() -> picture.getDrawable() != null, Duration.ofSeconds(5)));
        assertEquals(R.drawable.inset_mss_620_15, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wallSwitchInstallGuide() throws Exception {
        // The add-device screen is reached with the phone on Wi-Fi.
        Activity add = addDevice();
        Activity step = pick(add, DeviceType.mss510);
        List<String> titles = new ArrayList<>();
        // Each guide page moves on with the auto button until the app opens a screen other than
        // the guide; the title of every page is collected.
        while (step instanceof WallSwitchInstallActivity) {
            titles.add(title(step));
            // The seventh page is saved as a screenshot while the loop is on it.
            if (titles.size() == 7) {
                AppScreens.screenshot(step, new File("target/jobs10/install-step7.png"));
            }
            step.findViewById(R.id.bt_auto).performClick();
            step = AppScreens.nextParceled(Duration.ofSeconds(5));
        }
        // Ten pages in this order. The string ids are resolved through the application's
        // resources, so the check does not depend on the locale text.
        assertEquals(texts(R.string.beforeWeGetStarted, R.string.checkWifiStrength, R.string.toolsYMN, R.string.turnOffCB,
                R.string.removeTES, R.string.doubleCTP, R.string.findTNW, R.string.getTWR, R.string.connectTW, R.string.getRFU), titles);
        assertTrue(String.valueOf(step), step instanceof AddStep2Activity);
        // The type picked on the first screen travels in the intent to the set-up step.
        assertEquals(DeviceType.mss510, step.getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE"));
        // then the set-up steps: power back on, the light to look for, and the reset if it doesn't blink
        assertTrue(AppScreens.visibleTexts(step).contains("Turn the circuit breaker back on. The switch's light comes on."));
        AppScreens.tap(step.findViewById(R.id.bt_next));
        step = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("Check the Wi-Fi light", "The Wi-Fi light of the switch blinks green when it is ready for setup.",
                "The light is not blinking green"), Arrays.asList(title(step), text(step, R.id.tv_content), text(step, R.id.tv_led)));
        // The "not blinking" link opens the page with the reset instructions.
        AppScreens.tap(step.findViewById(R.id.tv_led));
        step = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertEquals("Press and hold the switch's button for 5 seconds until the Wi-Fi light blinks green.", text(step, R.id.content));
    }

    @Test
    public void multiGangInstallGuide() throws Exception {
        Activity add = addDevice();
        RecyclerView types = add.findViewById(R.id.recyclerView);
        // Scrolls to the list's end so the "more device types" row is laid out and
        // findViewsWithText can reach it.
        types.scrollToPosition(types.getAdapter().getItemCount() - 1);
        AppScreens.idle();
        find(add, add.getString(R.string.moreDeviceTypes)).performClick();   // the other regions' types
        AppScreens.idle();
        // This type opens a chooser for the number of gangs instead of the guide.
        Activity gangs = pick(add, DeviceType.mss510H);
        assertTrue(String.valueOf(gangs), gangs instanceof MSS510GangsActivity);
        assertEquals(Arrays.asList("1-gang", "2-gang", "3-gang", "Please choose your device"), AppScreens.visibleTexts(gangs));
        AppScreens.screenshot(gangs, new File("target/jobs10/gangs.png"));

        ((View) find(gangs, "3-gang").getParent()).performClick();      // the row
        // Choosing a gang count opens the guide's first page.
        Activity step = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertEquals("Check the Wi-Fi signal", title(step));
        // The no button on these pages reads as "skip" and jumps past a whole group of pages.
        assertEquals(step.getString(R.string.skipPrepareSteps), ((TextView) step.findViewById(R.id.bt_no)).getText().toString());
        step.findViewById(R.id.bt_no).performClick();                   // skip the preparation
        step = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertEquals("Turn off the circuit breaker", title(step));
        step.findViewById(R.id.bt_no).performClick();                   // skip the wiring
        step = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertTrue(String.valueOf(step), step instanceof AddStep2Activity);
        // The intent carries a different type than the one picked, so the gang count chosen
        // replaces the picked type.
        assertEquals(DeviceType.mss530H, step.getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE"));
    }

    // ------------------------------------------------------------------ path helpers

    private SimDevice device(SimDevice.Kind kind, String name) throws Exception {
        // The device is added online, and the name is set on the cloud's record so the device list
        // shows it.
        SimDevice sim = hosts.addDevice(account, kind, true);
        hosts.cloud.device(sim.uuid).devName = name;
        return sim;
    }

    /** A stored session, then the launcher: the device list once the app has the devices' own state. */
    private Activity signIn(SimDevice... sims) {
        // The phone is put on mobile data before login. addDevice switches it to Wi-Fi later, once
        // signed in.
        StandIns.phoneOnMobile();
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        // The uuids of all devices passed are collected. addDevice passes none, so the sync wait
        // gets an empty array.
        String[] uuids = new String[sims.length];
        for (int i = 0; i < sims.length; i++) {
            uuids[i] = sims[i].uuid;
        }
        // Allows up to 30 seconds for the app to hold the devices' own state before any screen is
        // opened.
        assertTrue(StandIns.waitUntilSynced(30000, uuids));
        return main;
    }

    /** Clicks a view of the named device's card and returns the screen the app opens. */
    private static Activity open(Activity main, String name, int viewId) {
        RecyclerView list = main.findViewById(R.id.rv_device);
        View card = null;
        // The card is looked for only after the name shows, because the scan below sees only the
        // list's current children.
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains(name), Duration.ofSeconds(10)));
        // The scan keeps the last card whose name matches. Cards without a name view are passed
        // over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                card = list.getChildAt(i);
            }
        }
        // The click goes to the given view inside the card, since different icons on one card open
        // different screens.
        card.findViewById(viewId).performClick();
        return AppScreens.nextParceled(Duration.ofSeconds(5));
    }

    /** The device list's "+" with the phone on Wi-Fi: the add-device screen. */
    private Activity addDevice() {
        Activity main = signIn();
        // Set after sign-in and before the "+" tap, so the add flow starts on Wi-Fi.
        StandIns.phoneOnWifi("Home", "a0:b1:c2:d3:e4:f5");
        main.findViewById(R.id.iv_right).performClick();
        Activity add = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertTrue(String.valueOf(add), add instanceof AddStep1Activity);
        return add;
    }

    /** Taps the add-device row of this type and returns the screen the app opens. */
    private static Activity pick(Activity add, DeviceType type) {
        RecyclerView types = add.findViewById(R.id.recyclerView);
        // The row's position is found by equality in the adapter's own data, so it does not depend
        // on the row's text.
        int position = ((BaseQuickAdapter<?, ?>) types.getAdapter()).getData().indexOf(type);
        types.scrollToPosition(position);
        // Idling after the scroll lets the list bind the row, so findViewHolderForAdapterPosition
        // returns a holder.
        AppScreens.idle();
        // Waits 400 ms, longer than the list's 300 ms gap between taps it takes.
        AppScreens.waitUntil(() -> false, Duration.ofMillis(400));     // the list takes a tap a 300 ms
        types.findViewHolderForAdapterPosition(position).itemView.performClick();
        return AppScreens.nextParceled(Duration.ofSeconds(5));
    }

    private static View find(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window, dialogs' views aside, and returns the first view whose text
        // matches.
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, !found.isEmpty());
        return found.get(0);
    }

    private static String title(Activity screen) {
        return text(screen, R.id.tv_title_info);
    }

    /**
     * Resolves string ids through the application so they can be compared with texts read from the
     * screens.
     */
    private static List<String> texts(int... strings) {
        List<String> out = new ArrayList<>();
        for (int s : strings) {
            out.add(RuntimeEnvironment.getApplication().getString(s));
        }
        return out;
    }

    /** Taps the switch of the named channel cell. */
    private static void toggle(Activity screen, String name) {
        // The tap goes to the cell's switch icon, not the cell itself.
        cell(screen, name).findViewById(R.id.iv_switch).performClick();
    }

    private static View cell(Activity screen, String name) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tv = grid.getChildAt(i).findViewById(R.id.tv_name);
            // The first cell with this name wins. Screens that show the device name twice keep it
            // once in the grid, as the title sits outside it.
            if (name.contentEquals(tv.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** Waits until the grid's cells, in order, show these states (an on cell's name in the title colour). */
    private static void assertCells(Activity screen, Boolean... on) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // On cells are told apart from off cells only by the name's colour matching tv_title.
        int titleColour = screen.getResources().getColor(R.color.tv_title);
        List<Boolean> shown = new ArrayList<>();
        // Rebuilds the list of states on each poll, so a late update is seen within the five
        // seconds.
        AppScreens.waitUntil(() -> {
            shown.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getCurrentTextColor() == titleColour);
            }
            return shown.equals(Arrays.asList(on));
        }, Duration.ofSeconds(5));
        // After a timeout the last states read are compared again, so a failure shows what the
        // grid held.
        assertEquals(Arrays.asList(on), shown);
    }

    /** The picture page the screen loaded: the device's cover from the assets. */
    private static void assertPicture(Activity screen, String file) throws Exception {
        WebView page = screen.findViewById(R.id.webview);
        assertEquals("file:///android_asset/files/" + file, shadowOf(page).getLastLoadedUrl());
        // Fails with an IOException if the asset is missing, so the loaded URL must point at a
        // real file.
        screen.getAssets().open("files/" + file).close();
    }

    /** A finger drag on the view: down, a move of (dx, dy) each frame, up, then half a second to the next gesture. */
    private static void drag(View view, float x, float y, float dx, float dy, int steps) throws InterruptedException {
        // Sleeping 340 ms, just over 333, before the gesture lets the screen's throttle send on
        // the first move after the start.
        Thread.sleep(340);   // the screen sends during a drag 333 ms after its start or its last send, as a user's pause allows
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        frame(view);
        for (int i = 1; i <= steps; i++) {
            // Each move adds one step from the start point. With steps 2 and dx 15 from x 100, the
            // finger goes to 115, then 130, and lifts at 130.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy, 0));
            frame(view);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + steps * dx, y + steps * dy, 0));
        AppScreens.waitUntil(() -> false, Duration.ofMillis(500));   // the finger lifts and comes back
    }

    /** One frame: 20 ms (on the clock and the main looper's), then the window draws (Robolectric draws no surface itself). */
    private static void frame(View view) throws InterruptedException {
        // The thread sleeps and the main looper is advanced by the same 20 ms. Timing read from
        // SystemClock and timing posted on the looper then both move forward.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View root = view.getRootView();
        // Drawing into a throwaway bitmap the size of the root runs the views' draw code, which
        // Robolectric leaves undone on its own.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static List<Integer> capacities(List<JSONObject> lights) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject light : lights) {
            // One entry per payload, in the order the device received them.
            out.add(light.getInteger("capacity"));
        }
        return out;
    }

    /** The Control.Light SET payloads the device got, in order. */
    private static List<JSONObject> lights(SimDevice sim) {
        List<JSONObject> out = new ArrayList<>();
        for (SimDevice.Received r : sim.received()) {
            // Only SET messages of the light namespace count. Reads and other namespaces the bulb
            // received are ignored.
            if ("Appliance.Control.Light".equals(r.namespace()) && "SET".equals(r.method())) {
                out.add(r.message.getJSONObject("payload").getJSONObject("light"));
            }
        }
        return out;
    }
}
