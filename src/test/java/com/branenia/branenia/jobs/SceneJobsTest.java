package com.branenia.branenia.jobs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.scene.activity.ChangeSceneIconActivity;
import com.branenia.branenia.scene.activity.SceneSettingsActivity;
import com.branenia.branenia.scene.activity.SelectChannelActionActivity;
import com.branenia.branenia.scene.fragment.SceneFragment;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.data.account.AccountManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Scenes from the app's start (a stored session), against the host stand-ins: the Scene
 * tab lists them, a tap runs one on the simulated devices, "+" creates one, its settings edit and
 * delete it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SceneJobsTest {
    private StandIns hosts;
    /**
     * The one account every device and scene is added to; open signs in with its email and
     * password.
     */
    private CloudStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("home@example.com", "secret12");
        StandIns.phoneOnMobile();
    }

    @After
    public void tearDown() {
        // The AccountManager singleton outlives the test, so the session is dropped before the
        // hosts stop; the next test signs in again through open.
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void sceneTabListsTheAccountsScenesWithNameAndIcon() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7687, true, "Desk lamp");
        hosts.cloud.addScene(account, "Good night", "inset_scenes_3", content(plug, toggleX(0, 0)));
        hosts.cloud.addScene(account, "Party", "inset_scenes_7", content(plug, toggleX(0, 1)));

        Activity main = open();
        RecyclerView list = sceneTab(main);
        // Rows appear only once the list fetched by sceneTab is bound, so the wait covers both
        // scene names rather than checking once.
        assertTrue(AppScreens.waitUntil(() -> row(list, "Good night") != null && row(list, "Party") != null, Duration.ofSeconds(20)));
        // The header count follows the number of scenes seeded above: two scenes give "2 scenes".
        assertTrue(AppScreens.visibleTexts(main).contains("2 scenes"));
        // shadowDrawable reads the resource the icon was created from, so the stored iconId
        // "inset_scenes_3" must show as the drawable of that name.
        assertEquals(R.drawable.inset_scenes_3, shadowDrawable(row(list, "Good night")));
        AppScreens.screenshot(main, new File("target/jobs/scene-list.png"));
    }

    @Test
    public void tappingASceneRunsItOnEachOnlineDevice() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        SimDevice plug = add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        SimDevice bulb = add(SimDevice.Kind.BULB, true, "Bedside bulb");
        // Three strip channels with different states, a channel-less Toggle for the plug and a
        // Light for the bulb are merged by putAll into one content object with three uuid keys.
        JSONObject content = content(strip, toggleX(1, 1), toggleX(2, 0), toggleX(3, 1));
        content.putAll(content(plug, toggle(1)));
        content.putAll(content(bulb, light(0xff0000, 40)));
        hosts.cloud.addScene(account, "Evening", "inset_scenes_6", content);

        Activity main = open();
        // The app must know all three devices before the tap, since a scene's devices are only
        // those the app knows.
        StandIns.waitUntilSynced(30000, strip.uuid, plug.uuid, bulb.uuid);
        RecyclerView list = sceneTab(main);
        assertTrue(AppScreens.waitUntil(() -> row(list, "Evening") != null, Duration.ofSeconds(20)));
        // The tap goes to iv_head, the row's icon; iv_setting on the same row opens the scene's
        // settings instead.
        row(list, "Evening").findViewById(R.id.iv_head).performClick();

        // Each device is checked against the content: strip outlets 1 and 3 on and 2 off, the plug
        // on at channel 0, and the bulb at rgb 0xff0000 with luminance 40.
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> strip.isOn(1) && !strip.isOn(2) && strip.isOn(3)
                && plug.isOn(0) && bulb.light().getIntValue("rgb") == 0xff0000 && bulb.light().getIntValue("luminance") == 40, Duration.ofSeconds(20)));
        assertTrue(AppScreens.waitUntil(() -> "Success".equals(result(list, "Evening")), Duration.ofSeconds(10)));
        // The strip's three ToggleX commands arrive together in exactly one
        // Appliance.Control.Multiple request.
        assertEquals(1, count(strip, "Appliance.Control.Multiple"));
        AppScreens.screenshot(main, new File("target/jobs/scene-run.png"));
    }

    @Test
    public void aSceneWhoseDevicesAreOfflineShowsTheCross() throws Exception {
        // Added offline, so the tap has no device to reach.
        SimDevice plug = add(SimDevice.Kind.PLUG_7687, false, "Garage");
        hosts.cloud.addScene(account, "Away", "inset_scenes_1", content(plug, toggleX(0, 1)));

        Activity main = open();
        RecyclerView list = sceneTab(main);
        assertTrue(AppScreens.waitUntil(() -> row(list, "Away") != null, Duration.ofSeconds(20)));
        row(list, "Away").findViewById(R.id.iv_head).performClick();

        // result gives null until tv_result is visible, so this waits for "Failed" to be shown,
        // not merely set.
        assertTrue(AppScreens.waitUntil(() -> "Failed".equals(result(list, "Away")), Duration.ofSeconds(10)));
        // Nothing at all was sent to the offline plug.
        assertTrue(plug.received().isEmpty());
    }

    @Test
    public void plusCreatesASceneFromIconSettingsNameAndActions() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        SimDevice bulb = add(SimDevice.Kind.BULB, true, "Bedside bulb");
        Activity main = open();
        StandIns.waitUntilSynced(30000, strip.uuid, bulb.uuid);
        RecyclerView list = sceneTab(main);
        // iv_right is the "+" of the title bar; it opens the icon picker first, then the settings
        // screen.
        main.findViewById(R.id.iv_right).performClick();

        Activity icons = next();
        assertTrue(icons instanceof ChangeSceneIconActivity);
        RecyclerView iconGrid = icons.findViewById(R.id.recyclerView);
        // The icon at index 7 is picked; the saved iconId is checked below as inset_scenes_8.
        iconGrid.getChildAt(7).performClick();
        icons.findViewById(R.id.bt_next).performClick();

        Activity settings = next();
        assertTrue(settings instanceof SceneSettingsActivity);
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        assertTrue(AppScreens.waitUntil(() -> row(rows, "Office strip") != null && row(rows, "Bedside bulb") != null, Duration.ofSeconds(10)));
        // The default name here is "Custom" after icon index 7 was picked;
        // createRefusesAnEmptyName... keeps the picker's starting icon and sees "Away".
        assertEquals("Custom", action(rows, "Scene name"));

        row(rows, "Scene name").performClick();
        Activity name = next();
        ((EditText) name.findViewById(R.id.et_name)).setText("Movie night");
        name.findViewById(R.id.bt_ok).performClick();
        // idle lets the name screen's result reach the settings list before its row is read.
        AppScreens.idle();
        assertEquals("Movie night", action(rows, "Scene name"));

        row(rows, "Office strip").performClick();
        Activity channels = next();
        assertTrue(channels instanceof SelectChannelActionActivity);
        RecyclerView outlets = channels.findViewById(R.id.recyclerView);
        // Outlet 2 goes to Off and USB to No action; with the other outlets left as they start,
        // the saved strip content below holds three commands with onoff 1, 0, 1.
        setAction(outlets, "Outlet 2", "Off");
        setAction(outlets, "USB", "No action");
        assertEquals("Off", action(outlets, "Outlet 2"));
        channels.findViewById(R.id.bt_next).performClick();
        AppScreens.idle();

        row(rows, "Bedside bulb").performClick();
        Activity light = next();
        light.findViewById(R.id.color_btn).performClick();
        AppScreens.idle();
        View slider = light.findViewById(R.id.colorSlider);
        // The centre of the colour slider is the touch whose colour the saved rgb is checked for,
        // 0x00ffff.
        touch(slider, slider.getWidth() / 2f, slider.getHeight() / 2f);
        View circle = light.findViewById(R.id.progressCircle);
        // A touch at the top centre of the progress circle (y = 1) gives the luminance the saved
        // scene is checked for, 50.
        touch(circle, circle.getWidth() / 2, 1);
        AppScreens.screenshot(light, new File("target/jobs/scene-bulb-action.png"));
        // tv_right saves the action screen and returns to settings, as in setAction.
        light.findViewById(R.id.tv_right).performClick();
        AppScreens.idle();
        AppScreens.screenshot(settings, new File("target/jobs/scene-create.png"));

        // On a new scene bt_next submits it; on an existing scene's settings the same button asks
        // to delete it (settingsDeleteRemovesTheScene).
        settings.findViewById(R.id.bt_next).performClick();
        // The account held no scenes before, so a size of 1 means the create request was stored.
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> hosts.cloud.scenes(account).size() == 1, Duration.ofSeconds(20)));
        JSONObject saved = hosts.cloud.scenes(account).get(0);
        assertEquals("Movie night", saved.getString("name"));
        assertEquals("inset_scenes_8", saved.getString("iconId"));
        JSONArray stripCmds = saved.getJSONObject("content").getJSONArray(strip.uuid);
        assertEquals(saved.toJSONString(), 3, stripCmds.size());
        // onoffs reads each command's togglex.onoff in stored order.
        assertEquals("[1, 0, 1]", onoffs(stripCmds).toString());
        // The bulb's first command carries its light values under payload.light.
        JSONObject bulbLight = saved.getJSONObject("content").getJSONArray(bulb.uuid).getJSONObject(0).getJSONObject("payload").getJSONObject("light");
        assertEquals(0x00ffff, bulbLight.getIntValue("rgb"));
        assertEquals(50, bulbLight.getIntValue("luminance"));
        // The new scene also appears in the list of the main screen opened at the start.
        assertTrue(AppScreens.waitUntil(() -> row(list, "Movie night") != null, Duration.ofSeconds(10)));
    }

    @Test
    public void createRefusesAnEmptyNameAndASceneWithNoAction() throws Exception {
        add(SimDevice.Kind.PLUG_7687, true, "Desk lamp");
        Activity main = open();
        sceneTab(main);
        main.findViewById(R.id.iv_right).performClick();
        Activity icons = next();
        // No icon is picked, so the picker's starting icon is kept.
        icons.findViewById(R.id.bt_next).performClick();
        Activity settings = next();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        assertTrue(AppScreens.waitUntil(() -> row(rows, "Desk lamp") != null, Duration.ofSeconds(10)));
        // The default name with this icon is "Away".
        assertEquals("Away", action(rows, "Scene name"));

        row(rows, "Scene name").performClick();
        Activity name = next();
        EditText field = name.findViewById(R.id.et_name);
        // Blank input is stripped as typed: the field reads empty, OK stays disabled, and the
        // click below must leave the old name.
        field.setText("   ");
        assertEquals("", field.getText().toString());
        assertFalse(name.findViewById(R.id.bt_ok).isEnabled());
        name.findViewById(R.id.bt_ok).performClick();
        AppScreens.idle();
        assertEquals("Away", action(rows, "Scene name"));

        // The lone plug of a new scene starts with the action "Off".
        assertEquals("Off", action(rows, "Desk lamp"));
        row(rows, "Desk lamp").performClick();
        Activity choice = next();
        // row also finds rows on the action list, since those rows use tv_name too.
        row(choice.findViewById(R.id.recyclerView), "No action").performClick();
        choice.findViewById(R.id.tv_right).performClick();
        AppScreens.idle();
        assertEquals("No action", action(rows, "Desk lamp"));

        settings.findViewById(R.id.bt_next).performClick();
        AppScreens.idle();
        // With the only device on No action the create is refused before any request: the toast
        // and the empty /v1/scene/create call list both show it.
        assertEquals("Set an action for at least one device.", ShadowToast.getTextOfLatestToast());
        assertTrue(hosts.cloud.calls("/v1/scene/create").isEmpty());
    }

    @Test
    public void plusShowsTheLimitAt256Scenes() throws Exception {
        // 256 empty scenes fill the account up to the limit; the list fetch in open and sceneTab
        // brings them in before "+" is tapped.
        for (int i = 0; i < 256; i++) {
            hosts.cloud.addScene(account, "Scene " + i, "inset_scenes_8", new JSONObject());
        }
        Activity main = open();
        sceneTab(main);
        main.findViewById(R.id.iv_right).performClick();
        AppScreens.idle();

        // No screen opens within a second; the latest dialog carries the limit text instead.
        assertNull(AppScreens.nextParceled(Duration.ofSeconds(1)));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Maximum number of scenes reached"));
    }

    @Test
    public void settingsEditNameIconAndActionWithSceneUpdate() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7687, true, "Desk lamp");
        hosts.cloud.addScene(account, "Evening", "inset_scenes_6", content(plug, toggleX(0, 1)));
        Activity main = open();
        RecyclerView list = sceneTab(main);
        assertTrue(AppScreens.waitUntil(() -> row(list, "Evening") != null, Duration.ofSeconds(20)));
        // iv_setting opens the settings of this existing scene rather than running it.
        row(list, "Evening").findViewById(R.id.iv_setting).performClick();
        Activity settings = next();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        assertTrue(AppScreens.waitUntil(() -> row(rows, "Desk lamp") != null, Duration.ofSeconds(10)));
        // The seeded toggleX(0, 1) shows as "On".
        assertEquals("On", action(rows, "Desk lamp"));

        row(rows, "Scene name").performClick();
        Activity name = next();
        ((EditText) name.findViewById(R.id.et_name)).setText("Late evening");
        name.findViewById(R.id.bt_ok).performClick();
        // The name save and the next tap follow each other closely, so pause lets the double-tap
        // guard expire first.
        pause();
        settings.findViewById(R.id.tv_change).performClick();
        Activity icons = next();
        ((RecyclerView) icons.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        icons.findViewById(R.id.bt_next).performClick();
        AppScreens.idle();
        row(rows, "Desk lamp").performClick();
        Activity choice = next();
        row(choice.findViewById(R.id.recyclerView), "Off").performClick();
        choice.findViewById(R.id.tv_right).performClick();

        // The three edits are checked together in one 20 s wait; onoffs reads the plug's command
        // list as [0] after the "Off" choice.
        JSONObject stored = hosts.cloud.scenes(account).get(0);
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> "Late evening".equals(stored.getString("name"))
                && "inset_scenes_3".equals(stored.getString("iconId"))
                && "[0]".equals(onoffs(stored.getJSONObject("content").getJSONArray(plug.uuid)).toString()), Duration.ofSeconds(20)));
        assertEquals("Late evening", action(rows, "Scene name"));
        assertEquals("Off", action(rows, "Desk lamp"));
        AppScreens.screenshot(settings, new File("target/jobs/scene-edit.png"));
        // Finishing settings returns to the main screen, whose list should show the new name
        // within 5 s.
        settings.finish();
        AppScreens.idle();
        assertTrue(AppScreens.waitUntil(() -> row(list, "Late evening") != null, Duration.ofSeconds(5)));
    }

    @Test
    public void settingsDeleteRemovesTheScene() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7687, true, "Desk lamp");
        hosts.cloud.addScene(account, "Evening", "inset_scenes_6", content(plug, toggleX(0, 1)));
        hosts.cloud.addScene(account, "Morning", "inset_scenes_4", content(plug, toggleX(0, 0)));
        Activity main = open();
        RecyclerView list = sceneTab(main);
        assertTrue(AppScreens.waitUntil(() -> row(list, "Evening") != null, Duration.ofSeconds(20)));
        row(list, "Evening").findViewById(R.id.iv_setting).performClick();
        Activity settings = next();
        // Waits out the double-tap guard after the tap that opened this screen.
        pause();
        // On an existing scene bt_next asks for confirmation; the dialog's positive button
        // confirms the delete.
        settings.findViewById(R.id.bt_next).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Two scenes were seeded, so one left means only "Evening" was deleted; the next waits
        // check that settings closes and the list keeps "Morning".
        assertTrue(AppScreens.waitUntil(() -> hosts.cloud.scenes(account).size() == 1, Duration.ofSeconds(20)));
        assertTrue(AppScreens.waitUntil(settings::isFinishing, Duration.ofSeconds(5)));
        assertTrue(AppScreens.waitUntil(() -> row(list, "Evening") == null && row(list, "Morning") != null, Duration.ofSeconds(5)));
    }

    @Test
    public void cloudContentBecomesTheCommandsEachDeviceGets() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        SimDevice plug = add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        // a strip switching all its outlets is stored as one channel-0 toggle; the old plug's
        // Toggle has no channel; a device no longer on the account is passed over
        JSONObject content = content(strip, toggleX(0, 1));
        content.putAll(content(plug, toggle(1)));
        // Reuses the plug's command array under a uuid that belongs to no device on the account.
        content.put("00112233445566778899aabbccddeeff", content(plug, toggle(1)).getJSONArray(plug.uuid));
        hosts.cloud.addScene(account, "Home", "inset_scenes_2", content);

        Activity main = open();
        StandIns.waitUntilSynced(30000, strip.uuid, plug.uuid);
        RecyclerView list = sceneTab(main);
        assertTrue(AppScreens.waitUntil(() -> row(list, "Home") != null, Duration.ofSeconds(20)));
        row(list, "Home").findViewById(R.id.iv_head).performClick();

        // The single channel-0 ToggleX must turn on all four strip channels, 1 to 4.
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> strip.isOn(1) && strip.isOn(2) && strip.isOn(3) && strip.isOn(4)
                && plug.isOn(0), Duration.ofSeconds(20)));
        assertTrue(AppScreens.waitUntil(() -> "Success".equals(result(list, "Home")), Duration.ofSeconds(10)));
        // No Multiple request and exactly one SET reach the strip: the one channel-0 command goes
        // on its own.
        assertEquals(0, count(strip, "Appliance.Control.Multiple"));
        assertEquals(1, strip.received().stream().filter(r -> "SET".equals(r.method())).count());
    }

    // ------------------------------------------------------------------ helpers

    /** Lets the app's double-tap guard (ClickFilter, 300 ms) pass the next tap. */
    private static void pause() {
        // The condition never holds, so this always waits the full 400 ms, 100 ms past the guard.
        AppScreens.waitUntil(() -> false, Duration.ofMillis(400));
    }

    /**
     * Returns the next screen the app starts within 5 s and fails the test if none opens; every
     * screen change in these tests goes through it.
     */
    private static Activity next() {
        Activity next = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertNotNull("no screen opened", next);
        return next;
    }

    /** The action text (tv_action) of the row named so. */
    private static String action(RecyclerView list, String name) {
        View row = row(list, name);
        // A missing row fails with its name as the message rather than with a
        // NullPointerException.
        assertNotNull(name, row);
        return ((TextView) row.findViewById(R.id.tv_action)).getText().toString();
    }

    /** Opens a channel's action screen from the channel list, picks the action and saves it. */
    private static void setAction(RecyclerView channels, String channel, String action) {
        row(channels, channel).performClick();
        Activity screen = next();
        RecyclerView actions = screen.findViewById(R.id.recyclerView);
        row(actions, action).performClick();
        screen.findViewById(R.id.tv_right).performClick();
        AppScreens.idle();
    }

    private static void touch(View view, float x, float y) {
        // Down and up share one point 50 ms apart and go straight to the view, so views that read
        // raw touches get a tap; times use uptime, the clock MotionEvent uses.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppScreens.idle();
    }

    /**
     * Reads payload.togglex.onoff of each command in array order; a Toggle or Light command has no
     * togglex and throws a NullPointerException.
     */
    private static List<Integer> onoffs(JSONArray commands) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < commands.size(); i++) {
            list.add(commands.getJSONObject(i).getJSONObject("payload").getJSONObject("togglex").getIntValue("onoff"));
        }
        return list;
    }

    /**
     * Adds the device to the account, then sets its name in the cloud's device record, the name
     * that rows are matched on.
     */
    private SimDevice add(SimDevice.Kind kind, boolean online, String name) throws Exception {
        SimDevice device = hosts.addDevice(account, kind, online);
        hosts.cloud.device(device.uuid).devName = name;
        return device;
    }

    /** Signs in (a stored session) and starts the app from its launcher: the device list. */
    private Activity open() {
        // The login must succeed within 10 s before launch, so the app starts on a stored session.
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        // Up to 3 s for the tip here; sceneTab looks again with no wait.
        dismissTip(main, Duration.ofSeconds(3));
        return main;
    }

    /** The device list's one-time sorting tip covers the screen until "Got it" is tapped. */
    private static void dismissTip(Activity main, Duration wait) {
        // A one-element array lets the lambda hand the found view back out.
        View[] gotIt = new View[1];
        if (AppScreens.waitUntil(() -> (gotIt[0] = withText(main.getWindow().getDecorView(), "Got it")) != null, wait)) {
            gotIt[0].performClick();
            AppScreens.idle();
        }
    }

    /**
     * Depth-first search from view, returning the first TextView whose text equals text, or null;
     * contentEquals compares against the CharSequence as it is.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // For a view that is not a ViewGroup the loop runs zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the Scene tab (the second) and gives the scene list, once the list it fetches on
     * showing is in (the list fetched at the start may predate the device list, and a scene's
     * devices are only those the app knows).
     */
    private RecyclerView sceneTab(Activity main) {
        dismissTip(main, Duration.ZERO);
        // Counts list fetches before the tap, so the wait below looks for a new one.
        int fetched = hosts.cloud.calls("/v1/scene/sceneList").size();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(AppScreens.waitUntil(() -> hosts.cloud.calls("/v1/scene/sceneList").size() > fetched, Duration.ofSeconds(10)));
        // A fixed 500 ms for the fetched list to be bound to rows; the condition never holds.
        AppScreens.waitUntil(() -> false, Duration.ofMillis(500));
        // The scene page is found by type among the activity's fragments.
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof SceneFragment) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no scene page");
    }

    /** The list row showing this scene name, or null. */
    private static View row(RecyclerView list, String name) {
        // Only attached children of the RecyclerView are searched, so a row not laid out on screen
        // is reported as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Null when the row is missing, has no tv_result, or the result is not visible; tests wait on
     * this turning to "Success" or "Failed".
     */
    private static String result(RecyclerView list, String name) {
        View row = row(list, name);
        TextView result = row == null ? null : row.findViewById(R.id.tv_result);
        return result == null || result.getVisibility() != View.VISIBLE ? null : result.getText().toString();
    }

    private static int shadowDrawable(View row) {
        // Robolectric's drawable shadow records the resource id it was created from, so icons
        // compare by id.
        return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts requests of any method the device received in this namespace.
     */
    private static long count(SimDevice device, String namespace) {
        return device.received().stream().filter(r -> namespace.equals(r.namespace())).count();
    }

    /**
     * Builds a one-key content object, uuid to the commands in argument order; tests merge several
     * with putAll.
     */
    private static JSONObject content(SimDevice device, JSONObject... commands) {
        JSONArray array = new JSONArray();
        for (JSONObject c : commands) {
            array.add(c);
        }
        JSONObject content = new JSONObject();
        content.put(device.uuid, array);
        return content;
    }

    /**
     * Every command is a SET, with its values under payload.<key>, where key is the lower-cased
     * end of the namespace.
     */
    private static JSONObject cmd(String namespace, String key, JSONObject value) {
        JSONObject payload = new JSONObject();
        payload.put(key, value);
        JSONObject cmd = new JSONObject();
        cmd.put("method", "SET");
        cmd.put("namespace", namespace);
        cmd.put("payload", payload);
        return cmd;
    }

    private static JSONObject toggleX(int channel, int onoff) {
        JSONObject t = new JSONObject();
        t.put("channel", channel);
        t.put("onoff", onoff);
        return cmd("Appliance.Control.ToggleX", "togglex", t);
    }

    private static JSONObject toggle(int onoff) {
        JSONObject t = new JSONObject();
        t.put("onoff", onoff);
        return cmd("Appliance.Control.Toggle", "toggle", t);
    }

    /**
     * Channel 0, capacity 5 and temperature 50 are fixed; only rgb and luminance vary.
     */
    private static JSONObject light(int rgb, int luminance) {
        JSONObject l = new JSONObject();
        l.put("channel", 0);
        l.put("capacity", 5);
        l.put("rgb", rgb);
        l.put("temperature", 50);
        l.put("luminance", luminance);
        return cmd("Appliance.Control.Light", "light", l);
    }
}
