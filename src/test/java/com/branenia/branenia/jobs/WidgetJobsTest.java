package com.branenia.branenia.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.scene.fragment.SceneFragment;
import com.branenia.branenia.ui.account.login.LoginActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.ui.widget.WidgetConfigureActivity;
import com.branenia.branenia.utils.WidgetDataManager;
import com.branenia.branenia.widgets.BraneniaAppWidgetProvider;
import com.branenia.branenia.widgets.BraneniaAppWidgetService;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.data.account.AccountManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.mqtt.MqttCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget, driven as the phone's launcher drives it (Robolectric's
 * AppWidgetManager shadow plays the launcher; Launcher below binds the app's list service for the
 * grid and taps), against the host stand-ins: configure, show, tap a channel (MQTT or the cloud),
 * tap a scene, refresh, log out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WidgetJobsTest {
    private static final Duration WAIT = Duration.ofSeconds(20);
    private StandIns hosts;
    private CloudStandIn.Account account;
    /**
     * The launched main screen. It is set only by configured, and used by tests that go back into
     * the app (scene rename, logout).
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("home@example.com", "secret12");
        // Every test starts with the phone on mobile data.
        StandIns.phoneOnMobile();
    }

    @After
    public void tearDown() {
        // Logs out before the hosts stop, so the app's stored session ends with the test.
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void configureKeepsUpToEightChosenItemsInTheDraggedOrder() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        SimDevice plug = add(SimDevice.Kind.PLUG_7687, true, "Desk lamp");
        // The scene ids are kept to check the saved order, where scenes are stored by id.
        int night = hosts.cloud.addScene(account, "Good night", "inset_scenes_3", new JSONObject()).getIntValue("id");
        int party = hosts.cloud.addScene(account, "Party", "inset_scenes_7", new JSONObject()).getIntValue("id");
        hosts.cloud.addScene(account, "Away", "inset_scenes_1", new JSONObject());
        // Opens the person tab, then its right icon, which opens the settings screen with the
        // widget row.
        Activity settings = tapAndFollow(personTab(signInAndLaunch()), R.id.iv_right);
        tap(row(settings, settings.getString(R.string.widget)));
        Activity configure = next();
        assertTrue(configure instanceof WidgetConfigureActivity);
        RecyclerView available = configure.findViewById(R.id.recyclerView);
        assertTrue(AppScreens.waitUntil(() -> row(available, "USB") != null && row(available, "Desk lamp") != null, WAIT));
        List<String> shown = AppScreens.visibleTexts(configure);
        // The first seven texts: the counter at 0 of 8, the hint, the scenes header, the scenes in
        // the cloud's order, then the devices header.
        assertEquals(Arrays.asList("Widget(0/8)", "Drag to sort. Tap an item to add or remove it.", "Scenes", "Good night", "Party", "Away", "Devices"), shown.subList(0, 7));
        // The device rows' order is not fixed, so the next six texts are only checked as a set.
        assertTrue(shown.toString(), shown.subList(7, 13).containsAll(Arrays.asList("Office strip", "Outlet 1", "Outlet 2", "Outlet 3", "USB", "Desk lamp")));

        // Eight taps fill the widget in this order.
        for (String name : new String[]{"Good night", "Outlet 2", "Desk lamp", "Party", "Office strip", "Outlet 1", "Outlet 3", "USB"}) {
            tap(row(available, name));
        }
        // A ninth tap is refused with a dialog, and the counter stays at 8/8.
        tap(row(available, "Away"));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertTrue(texts(refused.getWindow().getDecorView()).contains(configure.getString(R.string.widgetMaxDesc)));
        refused.dismiss();
        assertEquals("Widget(8/8)", ((TextView) configure.findViewById(R.id.tv_label)).getText().toString());

        RecyclerView chosen = configure.findViewById(R.id.widgetRecyclerView);
        // Dragging Desk lamp onto Good night moves it to first place, ahead of Good night.
        drag(chosen, row(chosen, "Desk lamp"), row(chosen, "Good night"));
        AppScreens.screenshot(configure, new File("target/jobs/widget-configure.png"));
        tap(configure.findViewById(R.id.tv_right));
        assertTrue(configure.isFinishing());
        // Keys are the device uuid plus a channel, or a scene's id. The Office strip row is
        // channel 0 and USB is 4. Tap order night, strip+2, lamp, party, strip+0, +1, +3, +4
        // becomes lamp+0, night, strip+2, … after the drag.
        assertEquals(Arrays.asList(plug.uuid + 0, "" + night, strip.uuid + 2, "" + party, strip.uuid + 0, strip.uuid + 1, strip.uuid + 3, strip.uuid + 4),
                JSON.parseArray(PrefsManager.getInstance().getString(WidgetDataManager.PREF_WIDGET_ITEM, ""), String.class));
    }

    @Test
    public void theWidgetAsksToLogInThenToChooseThenShowsTheChosenItemsWithTheirState() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        // Outlet 2 is turned on at the device before the widget exists, so the first grid must
        // show it on.
        strip.pushToggleX(2, true);
        hosts.cloud.addScene(account, "Good night", "inset_scenes_3", new JSONObject());
        Launcher widget = new Launcher();
        // Before any login the widget shows only a log-in button.
        assertEquals("Log in to use the widget", text(widget.view(), R.id.button));

        Activity login = widget.open(R.id.button);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.et_username)).setText(account.email);
        ((EditText) login.findViewById(R.id.et_password)).setText(account.password());
        // Waits 320 ms, past the app's 300 ms click filter, so the login tap is not dropped after
        // opening the screen.
        Thread.sleep(320);
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(AppScreens.follow(login, Duration.ofSeconds(3)) instanceof MainActivity);
        // Once logged in, the widget shows the choose prompt on its own, with no further launcher
        // action.
        assertEquals("Tap to choose devices and scenes", text(widget.view(), R.id.tv_info));

        Activity configure = widget.open(R.id.tv_info);
        assertTrue(configure instanceof WidgetConfigureActivity);
        // Waits for the strip's state before choosing, so the grid can show each channel's state.
        StandIns.waitUntilSynced(30000, strip.uuid);
        choose(configure, "Outlet 3", "Good night", "Outlet 2");
        // The grid keeps the order the items were tapped in, not the configuration list's order.
        assertEquals(Arrays.asList("Outlet 3", "Good night", "Outlet 2"), widget.names());
        assertTrue(widget.shownOn("Outlet 2"));
        assertFalse(widget.shownOn("Outlet 3"));
        widget.screenshot("widget-grid");
    }

    @Test
    public void tappingAChannelSwitchesItOverMqttAndRefreshShowsTheNewState() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        Launcher widget = configured("Outlet 2");
        StandIns.waitUntilSynced(30000, strip.uuid);

        widget.tap("Outlet 2");
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> strip.isOn(2), WAIT));
        // The switch command reached the strip over MQTT. The cloud's event endpoint is never
        // called, as checked next.
        assertTrue(strip.received().stream().anyMatch(r -> "mqtt".equals(r.transport) && "Appliance.Control.ToggleX".equals(r.namespace())));
        assertTrue(hosts.cloud.calls("/v1/mqtt/event").isEmpty());
        // The refresh re-reads state, so the cell turns on only after the device changed.
        widget.refresh();
        assertTrue(AppScreens.waitUntil(() -> widget.shownOn("Outlet 2"), WAIT));
    }

    @Test
    public void withoutMqttATapGoesThroughTheCloudWhichForwardsItToTheDevice() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        Launcher widget = configured("Outlet 3");
        cutOffMqtt(strip);

        widget.tap("Outlet 3");
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> strip.isOn(3), WAIT));
        // Without MQTT, one switchStatus call and an event call reach the cloud. The event holds a
        // ToggleX SET for channel 3 under the strip's uuid.
        assertEquals(1, hosts.cloud.calls("/v1/mqtt/switchStatus").size());
        JSONObject event = hosts.cloud.calls("/v1/mqtt/event").get(0).params.getJSONObject("event");
        assertEquals("DEVICE_EVENT", event.getString("eventType"));
        JSONObject command = event.getJSONObject("eventData").getJSONArray(strip.uuid).getJSONObject(0);
        assertEquals("Appliance.Control.ToggleX", command.getJSONObject("header").getString("namespace"));
        assertEquals("{\"channel\":3,\"onoff\":1}", command.getJSONObject("payload").getJSONObject("togglex").toJSONString());
        // The cell shows Success under its name once the cloud reports the command done.
        assertTrue(AppScreens.waitUntil(() -> "Success".equals(widget.feedback("Outlet 3")), WAIT));
        widget.refresh();
        assertTrue(AppScreens.waitUntil(() -> widget.shownOn("Outlet 3"), WAIT));
    }

    @Test
    public void tappingASceneRunsItOnTheDevicesThroughTheCloud() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        JSONArray actions = new JSONArray();
        actions.add(toggleX(1, 1));
        actions.add(toggleX(4, 1));
        JSONObject content = new JSONObject();
        // The scene's content maps a device uuid to the commands it runs: channels 1 and 4 on.
        content.put(strip.uuid, actions);
        int id = hosts.cloud.addScene(account, "Evening", "inset_scenes_6", content).getIntValue("id");
        Launcher widget = configured("Evening");

        widget.tap("Evening");
        // Channel 2 must stay off, so the scene did not switch every channel.
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> strip.isOn(1) && strip.isOn(4) && !strip.isOn(2), WAIT));
        JSONObject event = hosts.cloud.calls("/v1/mqtt/event").get(0).params.getJSONObject("event");
        assertEquals("SCENE_EVENT", event.getString("eventType"));
        // The scene's event carries its id, not its commands.
        assertEquals(id, event.getJSONObject("eventData").getIntValue("sceneId"));
        assertTrue(AppScreens.waitUntil(() -> "Success".equals(widget.feedback("Evening")), WAIT));
        widget.screenshot("widget-scene-run");
    }

    @Test
    public void aSceneRenamedInTheAppShowsOnceUnderItsNewName() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7687, true, "Desk lamp");
        JSONArray actions = new JSONArray();
        actions.add(toggleX(0, 1));
        JSONObject content = new JSONObject();
        content.put(plug.uuid, actions);
        hosts.cloud.addScene(account, "Evening", "inset_scenes_6", content);
        Launcher widget = configured("Evening");

        ((ViewGroup) ((TabLayout) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(1).performClick(); // Scene tab
        AppScreens.idle();
        // Finds the scene page among the main screen's fragments once the tab click has been idled
        // through.
        Fragment page = ((MainActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SceneFragment).findFirst().get();
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        assertTrue(AppScreens.waitUntil(() -> row(list, "Evening") != null, WAIT));
        tap(row(list, "Evening").findViewById(R.id.iv_setting));
        Activity settings = next();
        tap(row(settings, "Scene name"));
        Activity name = next();
        ((EditText) name.findViewById(R.id.et_name)).setText("Late evening");
        tap(name.findViewById(R.id.bt_ok));
        // The new name is first waited for on the cloud's scene record.
        assertTrue(AppScreens.waitUntil(() -> "Late evening".equals(hosts.cloud.scenes(account).get(0).getString("name")), WAIT));

        assertTrue(AppScreens.waitUntil(() -> widget.names().contains("Late evening"), WAIT));
        // Exactly one entry: the widget must not list the scene under both its old and new names.
        assertEquals(Arrays.asList("Late evening"), widget.names());
    }

    /** A second widget added later: log out turns both back to log in. */
    @Test
    public void logOutTurnsEachWidgetBackToLogIn() throws Exception {
        add(SimDevice.Kind.STRIP, true, "Office strip");
        Launcher widget = configured("Outlet 1");
        // Created after the first widget was configured, so it gets a second widget id that was
        // never configured.
        Launcher second = new Launcher();
        tap(personTab(main).findViewById(R.id.tv_logout));
        assertTrue(AppScreens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), WAIT));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppScreens.follow(main, Duration.ofSeconds(2));

        assertEquals("Log in to use the widget", text(widget.view(), R.id.button));
        assertEquals("Log in to use the widget", text(second.view(), R.id.button));
        // "?" is the default, so an empty string shows the saved items were cleared, not just
        // missing.
        assertEquals("", PrefsManager.getInstance().getString(WidgetDataManager.PREF_WIDGET_ITEM, "?"));
    }

    /** Whole 72 dp cells of the smallest width: 1 to 4 columns; three cells give four when more than 50 px are left, fewer with fewer items. */
    @Test
    public void theGridsColumnsFollowTheWidgetsWidth() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        Launcher widget = configured("Office strip", "Outlet 1", "Outlet 2", "Outlet 3");
        // Pairs of minimum width in dp and expected columns. For example, 280 holds three 72 dp
        // cells (216) and leaves 64, over 50, so four. 250 leaves 34, so three. 150 holds two.
        int[][] widthsAndColumns = {{0, 2}, {100, 1}, {150, 2}, {250, 3}, {280, 4}, {300, 4}, {400, 2}};
        for (int[] c : widthsAndColumns) {
            // The maximum width is set 100 dp above the minimum.
            widget.resize(c[0], c[0] + 100);
            assertEquals("min width " + c[0] + " dp", c[1], widget.columns());
        }
        widget.screenshot("widget-four-columns");
        // Saves two items straight to preferences. The resize below makes the provider rebuild the
        // widget with them.
        WidgetDataManager.INSTANCE.save(Arrays.asList(strip.uuid + 1, strip.uuid + 2));
        widget.resize(280, 380);
        // The same 280 dp that gave four columns now gives two, because only two items are shown.
        assertEquals(2, widget.columns());
        assertEquals(Arrays.asList("Outlet 1", "Outlet 2"), widget.names());
    }

    /** Through the cloud a legacy (MT7688) plug is sent Appliance.Control.Toggle, the others ToggleX. */
    @Test
    public void throughTheCloudALegacyPlugIsSentToggle() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        Launcher widget = configured("Desk lamp");
        cutOffMqtt(plug);

        widget.tap("Desk lamp");
        assertTrue(hosts.describe(), AppScreens.waitUntil(() -> plug.isOn(0), WAIT));
        JSONObject command = hosts.cloud.calls("/v1/mqtt/event").get(0).params.getJSONObject("event")
                .getJSONObject("eventData").getJSONArray(plug.uuid).getJSONObject(0);
        assertEquals("Appliance.Control.Toggle", command.getJSONObject("header").getString("namespace"));
        assertEquals(1, command.getJSONObject("payload").getJSONObject("toggle").getIntValue("onoff"));
    }

    /** A refresh shows a device the cloud can't reach as unreachable. */
    @Test
    public void aRefreshShowsADeviceTheCloudCannotReachAsUnreachable() throws Exception {
        SimDevice strip = add(SimDevice.Kind.STRIP, true, "Office strip");
        Launcher widget = configured("Outlet 1");
        cutOffMqtt(strip);
        // While the device is reachable, the info line under the cell is empty.
        assertEquals("", text(widget.cell("Outlet 1"), R.id.tv_info));

        // Taken offline after MQTT is cut, so the refresh can only learn its state from the cloud.
        strip.setOnline(false);
        widget.refresh();
        assertTrue(AppScreens.waitUntil(() -> "Unreachable".equals(text(widget.cell("Outlet 1"), R.id.tv_info)), WAIT));
    }

    // ------------------------------------------------------------------ the launcher

    /**
     * The phone's launcher for one widget of the app: adds it (the AppWidgetManager shadow runs the
     * provider's onUpdate), resizes it, fills its grid from the app's list service as the launcher's
     * RemoteViewsAdapter does (bind, onDataSetChanged, getViewAt as collection items) and taps.
     */
    private static final class Launcher {
        /**
         * The application context: every service, view and resource of the launcher comes from it.
         */
        private final Context app = RuntimeEnvironment.getApplication();
        private final ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        /**
         * The one widget id this launcher drives; each Launcher adds its own widget.
         */
        private final int id = manager.createWidget(BraneniaAppWidgetProvider.class, R.layout.widget_grid_two);
        /**
         * The grid the factory was created for. A different grid means the widget's views were
         * replaced and the service must be bound again.
         */
        private GridView boundGrid;
        private RemoteViewsService.RemoteViewsFactory factory;

        /** The widget as shown, laid out at its size (250 x 180 dp). */
        View view() {
            // Idles first, so updates the provider posted are applied before the views are read.
            AppScreens.idle();
            View root = manager.getViewFor(id);
            // Measured and laid out at 250 × 180 dp converted to pixels, so children have sizes,
            // as on a home screen.
            root.measure(View.MeasureSpec.makeMeasureSpec(px(250), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(px(180), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, px(250), px(180));
            return root;
        }

        /** The grid's cells, read again from the app's list service. */
        List<View> cells() {
            GridView grid = view().findViewById(R.id.gridView);
            // Binds again only when the grid is a new view. The same GridView keeps the factory
            // and its state.
            if (grid != boundGrid) {
                Intent service;
                try {
                    Object adapter = grid.getAdapter();
                    // The service intent sits on the adapter the RemoteViews set up, read by
                    // reflection on its runtime class.
                    service = (Intent) adapter.getClass().getMethod("getRemoteViewsServiceIntent").invoke(adapter);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                factory = Robolectric.buildService(BraneniaAppWidgetService.class, service).create().get().onGetViewFactory(service);
                factory.onCreate();
                boundGrid = grid;
            }
            // Called on every read, so items saved or changed since the last read show in the
            // cells.
            factory.onDataSetChanged();
            List<View> cells = new ArrayList<>();
            for (int i = 0; i < factory.getCount(); i++) {
                RemoteViews cell = factory.getViewAt(i);
                // Each cell is flagged as a collection child before it is applied into the grid,
                // as items of a launcher's collection are.
                cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                cells.add(cell.apply(app, grid));
            }
            // A plain adapter hands back the cells already applied, so lookups and clicks run on
            // the same views the factory built.
            grid.setAdapter(new BaseAdapter() {
                public int getCount() {
                    return cells.size();
                }

                public Object getItem(int position) {
                    return cells.get(position);
                }

                public long getItemId(int position) {
                    return position;
                }

                public View getView(int position, View convertView, ViewGroup parent) {
                    return cells.get(position);
                }
            });
            // Lays the grid out again with the new adapter, so the cells become its children and
            // indexOfChild finds them.
            view();
            return cells;
        }

        List<String> names() {
            List<String> names = new ArrayList<>();
            for (View cell : cells()) {
                // Reads each cell's name in grid order.
                names.add(text(cell, R.id.tv_name));
            }
            return names;
        }

        View cell(String name) {
            for (View cell : cells()) {
                // The first cell with this name is returned, rebuilt from the service on every
                // call.
                if (name.equals(text(cell, R.id.tv_name))) {
                    return cell;
                }
            }
            throw new AssertionError("no cell " + name);
        }

        /** The icon's ring is the "on" one. */
        boolean shownOn(String name) {
            // A cell counts as on when its icon's background was made from the blue ring resource.
            return shadowOf(cell(name).findViewById(R.id.iv_head).getBackground()).getCreatedFromResId() == R.drawable.bg_circle_blue;
        }

        /** The result line under the cell (Success / Failed), or null while none shows. */
        String feedback(String name) {
            TextView action = cell(name).findViewById(R.id.tv_action);
            // A hidden feedback line gives null, so waits can poll until a result shows.
            return action.getVisibility() == View.VISIBLE ? action.getText().toString() : null;
        }

        /** A tap on a cell: the grid's click template filled in by the cell, sent as the launcher sends it. */
        void tap(String name) {
            View cell = cell(name);
            GridView grid = view().findViewById(R.id.gridView);
            // The position comes from the laid-out grid, which cells() arranged in the factory's
            // order. It is passed as the id too, matching getItemId.
            int position = grid.indexOfChild(cell);
            grid.performItemClick(cell, position, position);
            AppScreens.idle();
        }

        /** A tap on the refresh icon (SYNCHRONIZE). */
        void refresh() {
            // Idles afterwards so the provider's handling of the click has run before the test
            // reads the widget.
            view().findViewById(R.id.iv_refresh).performClick();
            AppScreens.idle();
        }

        /** A tap on a view of the widget that opens a screen of the app. */
        Activity open(int viewId) {
            // The click starts an activity; next() returns it or fails if none opened.
            view().findViewById(viewId).performClick();
            return next();
        }

        /** The launcher resizes the widget: new width bounds in dp. */
        void resize(int minWidth, int maxWidth) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidth);
            // Sets the options through the real manager, so the provider sees the new sizes as it
            // would from a launcher.
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
            AppScreens.idle();
        }

        int columns() {
            // The column count the provider set on the grid for the current options.
            return ((GridView) view().findViewById(R.id.gridView)).getNumColumns();
        }

        void screenshot(String name) throws Exception {
            // Fills the grid from the service before the capture, so the picture shows the cells.
            cells();
            AppScreens.screenshot(view(), new File("target/jobs/" + name + ".png"));
        }

        private int px(int dp) {
            // Rounds dp times density. At density 2, 250 dp is 500 px.
            return Math.round(dp * app.getResources().getDisplayMetrics().density);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in (a stored session), starts the app, adds the widget and chooses the items in the app's configuration. */
    private Launcher configured(String... names) throws Exception {
        // Keeps the launched main screen for tests that go back into the app after configuring.
        main = signInAndLaunch();
        Launcher widget = new Launcher();
        // The widget's prompt opens the configuration screen, where the items are tapped in order
        // and saved.
        choose(widget.open(R.id.tv_info), names);
        return widget;
    }

    /** Once the app has the device's state: the phone can't reach the MQTT broker any more (the cloud still can). */
    private void cutOffMqtt(SimDevice device) {
        // The device's state is awaited first, so cutting MQTT can't stop the app from ever
        // learning it.
        assertTrue(StandIns.waitUntilSynced(30000, device.uuid));
        hosts.broker.shutOutApps();
        // Waits until none of the app's MQTT connections is still connected, so the next tap must
        // go through the cloud.
        assertTrue(AppScreens.waitUntil(() -> MqttConnectionManager.getInstance().getConnections().stream().noneMatch(MqttCenter::isConnected), WAIT));
    }

    /** On the configuration screen: taps the items in this order and saves. */
    private static void choose(Activity configure, String... names) throws Exception {
        RecyclerView available = configure.findViewById(R.id.recyclerView);
        // Waits only for the last name's row, taken as the sign that the list has loaded.
        assertTrue(AppScreens.waitUntil(() -> row(available, names[names.length - 1]) != null, WAIT));
        for (String name : names) {
            tap(row(available, name));
        }
        // The right-hand action saves the choice and closes the screen.
        tap(configure.findViewById(R.id.tv_right));
    }

    private SimDevice add(SimDevice.Kind kind, boolean online, String name) throws Exception {
        // The name is set on the cloud's record, so the app and widget show it.
        SimDevice device = hosts.addDevice(account, kind, online);
        hosts.cloud.device(device.uuid).devName = name;
        return device;
    }

    private Activity signInAndLaunch() {
        // Logs in through the account manager, as a stored session would, rather than through the
        // login screen.
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    private static Activity personTab(Activity main) {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(3).performClick();
        AppScreens.idle();
        return main;
    }

    private static Activity next() {
        Activity next = AppScreens.nextParceled(Duration.ofSeconds(5));
        // Fails with a clear message when a tap opened no screen within five seconds.
        assertNotNull("no screen opened", next);
        return next;
    }

    private static Activity tapAndFollow(Activity screen, int id) throws InterruptedException {
        tap(screen.findViewById(id));
        return next();
    }

    /** A tap as a user makes it: after the app's click filter (300 ms) lets the next one through. */
    private static void tap(View view) throws InterruptedException {
        assertNotNull(view);
        // Sleeps just past the 300 ms filter, so two taps in a row are both taken.
        Thread.sleep(320);
        view.performClick();
        AppScreens.idle();
    }

    /** A long press on one item and a drag onto another (ItemTouchHelper), then the finger lifts. */
    private static void drag(RecyclerView list, View from, View to) {
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        // a little past the target: the helper swaps once the dragged item's edge passes the target's
        float dx = to.getLeft() - from.getLeft() + Math.signum(to.getLeft() - from.getLeft()) * from.getWidth() / 4f;
        float dy = to.getTop() - from.getTop() + Math.signum(to.getTop() - from.getTop()) * from.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds past the long-press timeout, by 100 ms, so the helper starts the drag before the
        // finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 4; step++) {
            // Four equal moves, each followed by 100 ms of looper time, so the helper sees a
            // gradual drag rather than a jump.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Gives the dropped item 500 ms to settle before the test reads the order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The row of a list (settings, configuration) showing this name, or null. */
    private static View row(Activity screen, String name) {
        View found = row((RecyclerView) screen.findViewById(R.id.recyclerView), name);
        // Unlike the RecyclerView overload, this one fails when no row has the name.
        assertNotNull(name, found);
        return found;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a name view are passed over, and the first matching row is returned. It
            // returns null when none matches, so waits can poll on it.
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects the texts of a view and all its descendants, depth first, each parent's text before
     * its children's.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Builds a ToggleX SET command as used in scene content, with the channel and on/off value in
     * its payload.
     */
    private static JSONObject toggleX(int channel, int onoff) {
        JSONObject toggle = new JSONObject();
        toggle.put("channel", channel);
        toggle.put("onoff", onoff);
        JSONObject payload = new JSONObject();
        payload.put("togglex", toggle);
        JSONObject command = new JSONObject();
        command.put("method", "SET");
        command.put("namespace", "Appliance.Control.ToggleX");
        command.put("payload", payload);
        return command;
    }
}
