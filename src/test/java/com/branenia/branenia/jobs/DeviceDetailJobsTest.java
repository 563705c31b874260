/*
 * Exercises the device detail screen and firmware updates under Robolectric: each test adds
 * simulated devices to the account, signs in, opens a device's detail from its list card, changes
 * a setting, and checks the request the device or cloud received and what the screens show
 * afterwards. The helpers need a fixed order: device before signIn, because signIn waits for the
 * names in the list, and signIn before openDetail, which waits for the app to sync the device
 * before tapping. Views are found by id and visible text, and lastPayload, row and card read state
 * by scanning received messages and laid-out rows. The final group checks refusals and the
 * firmware version rule directly.
 */
package com.branenia.branenia.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.widget.TextView;

import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.adapter.DeviceHeadAdapter;
import com.branenia.branenia.adapter.TimeZoneAdapter;
import com.branenia.branenia.model.DeviceHead;
import com.branenia.branenia.ui.dev.DebugInfoActivity;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.branenia.ui.deviceDetail.NewPowerConsumptionActivity;
import com.branenia.branenia.ui.deviceDetail.PoorWifiSignalActivity;
import com.branenia.branenia.ui.deviceDetail.PowerConsumptionActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.branenia.branenia.ui.firmware.NewFirmwareActivity;
import com.branenia.branenia.ui.firmware.NewFirmwareDetailActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.BraneniaConfig;
import com.branenia.data.account.AccountManager;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.data.devices.DeviceManager;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.remote.RUpdateConfig;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.branenia.branenia.AppScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device detail and firmware, each job from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceDetailJobsTest {
    private StandIns hosts;
    private CloudStandIn.Account account;

    @Before
    public void startHosts() throws Exception {
        // Each test gets freshly started hosts and a new account; the login is left to signIn so
        // that devices can be added first.
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("detail@example.com", "secret12");
    }

    @After
    public void stopHosts() {
        hosts.stop();
    }

    @Test
    public void detailShowsTheDevice() throws Exception {
        // The hardware and firmware values are what the simulated PLUG_7688 reports; the inner-IP
        // row stays hidden until a long click on the firmware row reveals it.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity detail = openDetail(signIn("Desk lamp"), "Desk lamp", plug);
        List<String> texts = AppScreens.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Desk lamp", "mss310", "1.1.13")));
        assertEquals("1.0.0", text(detail, R.id.tv_hardware));
        assertEquals(plug.mac, text(detail, R.id.tv_mac));
        assertClock(detail, TimeZone.getDefault());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_inner).getVisibility());
        detail.findViewById(R.id.ll_firmware).performLongClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_inner).getVisibility());
        assertEquals(plug.innerIp(), text(detail, R.id.tv_innner));
        AppScreens.screenshot(detail, new File("target/jobs9/detail.png"));
    }

    @Test
    public void renameSingleChannelDevice() throws Exception {
        // An empty name disables bt_ok; the new name must reach the cloud and then appear in the
        // list.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = signIn("Desk lamp");
        Activity rename = click(openDetail(main, "Desk lamp", plug), R.id.ll_name);
        EditText name = rename.findViewById(R.id.et_name);
        name.setText("");
        assertFalse(rename.findViewById(R.id.bt_ok).isEnabled());
        name.setText("Reading lamp");
        rename.findViewById(R.id.bt_ok).performClick();
        assertTrue(AppScreens.waitUntil(rename::isFinishing, Duration.ofSeconds(10)));
        assertEquals("Reading lamp", hosts.cloud.device(plug.uuid).devName);
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains("Reading lamp"), Duration.ofSeconds(5)));
    }

    @Test
    public void renameChannelsOfAStrip() throws Exception {
        // The first field is the device name and the next four are channels 1 to 4; emptying any
        // one disables bt_next, and untouched channels keep their names, so channels 1 and 3 stay
        // Outlet 1 and Outlet 3.
        SimDevice strip = device(SimDevice.Kind.STRIP, "Office strip");
        Activity main = signIn("Office strip");
        Activity names = click(openDetail(main, "Office strip", strip), R.id.ll_name);
        // Only laid-out rows are seen; all five fit on this screen size.
        List<EditText> fields = editTexts(names.findViewById(R.id.recyclerView));
        assertEquals(5, fields.size());
        fields.get(2).setText("");
        assertFalse(names.findViewById(R.id.bt_next).isEnabled());
        fields.get(0).setText("Desk strip");
        fields.get(2).setText("Monitor");
        fields.get(4).setText("Charger");
        names.findViewById(R.id.bt_next).performClick();
        assertTrue(AppScreens.waitUntil(names::isFinishing, Duration.ofSeconds(10)));
        CloudStandIn.Device d = hosts.cloud.device(strip.uuid);
        assertEquals(Arrays.asList("Desk strip", "Outlet 1", "Monitor", "Outlet 3", "Charger"),
                Arrays.asList(d.devName, d.channelName(1), d.channelName(2), d.channelName(3), d.channelName(4)));
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains("Desk strip"), Duration.ofSeconds(5)));
    }

    @Test
    public void builtInIcon() throws Exception {
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = signIn("Desk lamp");
        Activity heads = click(openDetail(main, "Desk lamp", plug), R.id.rl_icon);
        RecyclerView grid = heads.findViewById(R.id.rv_head);
        // The icon string at index 2 is read before the click, to compare with the cloud's
        // devIconId afterwards.
        String icon = ((DeviceHead) ((DeviceHeadAdapter) grid.getAdapter()).getData().get(2)).getResIconStr();
        clickItem(grid, 2);
        heads.findViewById(R.id.bt_next).performClick();
        assertTrue(AppScreens.waitUntil(heads::isFinishing, Duration.ofSeconds(10)));
        assertEquals(icon, hosts.cloud.device(plug.uuid).devIconId);
        // getIdentifier turns the icon string into a drawable id, which must match the resource
        // the card's ImageView was created from.
        int res = heads.getResources().getIdentifier(icon, "drawable", heads.getPackageName());
        assertTrue(AppScreens.waitUntil(() -> shadowOf(((ImageView) card(main, "Desk lamp").findViewById(R.id.iv_head))
                .getDrawable()).getCreatedFromResId() == res, Duration.ofSeconds(5)));
    }

    @Test
    public void photoIcon() throws Exception {
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = signIn("Desk lamp");
        Activity heads = click(openDetail(main, "Desk lamp", plug), R.id.rl_icon);
        // pointS3 is retried for up to 20 s until it succeeds; camera and storage permissions are
        // granted before slot 0's dialog offers the gallery pick.
        assertTrue(StandIns.waitFor(20000, () -> {
            try {
                return hosts.pointS3();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickItem(heads.findViewById(R.id.rv_head), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(heads).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The app's GET_CONTENT intent is answered with a 1600x1200 JPEG from photo; slot 0 must
        // then hold an icon string and be the selected one within 30 s.
        shadowOf(heads).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(heads, 1600, 1200))));
        DeviceHead slot = (DeviceHead) ((DeviceHeadAdapter) ((RecyclerView) heads.findViewById(R.id.rv_head)).getAdapter()).getData().get(0);
        assertTrue(AppScreens.waitUntil(() -> slot.getResIconStr() != null && slot.isChoice(), Duration.ofSeconds(30)));
        // The upload is found by a key prefix built from userId and uuid; it must be square with
        // sides of at most 400 px, so the 1600x1200 photo cannot have been stored as is.
        String folder = "branenia-device-icons/public/device-icon/" + account.userId + "/" + plug.uuid + "/";
        String key = hosts.s3.keys().stream().filter(k -> k.startsWith(folder)).findFirst().get();
        Bitmap uploaded = BitmapFactory.decodeByteArray(hosts.s3.object(key), 0, hosts.s3.object(key).length);
        assertTrue(uploaded.getWidth() <= 400 && uploaded.getWidth() == uploaded.getHeight());
        heads.findViewById(R.id.bt_next).performClick();
        assertTrue(AppScreens.waitUntil(heads::isFinishing, Duration.ofSeconds(10)));
        // iconType must be 2, and userDevIcon must end with the key minus everything up to its
        // first slash.
        assertEquals(2, hosts.cloud.device(plug.uuid).iconType);
        assertTrue(hosts.cloud.device(plug.uuid).userDevIcon.endsWith(key.substring(key.indexOf('/') + 1)));
        assertTrue(AppScreens.waitUntil(() -> ((ImageView) card(main, "Desk lamp").findViewById(R.id.iv_head))
                .getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(20)));
        AppScreens.screenshot(main, new File("target/jobs9/photo-list.png"));
    }

    @Test
    public void timeZone() throws Exception {
        // The first result for "Japan" is picked; the device must receive that zone id with a
        // non-empty timeRule, the detail must show the id, and after a pause the clock must read
        // that zone's time.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity detail = openDetail(signIn("Desk lamp"), "Desk lamp", plug);
        Activity zones = click(detail, R.id.ll_timezone);
        ((EditText) zones.findViewById(R.id.et_search)).setText("Japan");
        AppScreens.idle();
        RecyclerView list = zones.findViewById(R.id.rv_timezone);
        String zone = ((TimeZone) ((TimeZoneAdapter) list.getAdapter()).getData().get(0)).getID();
        clickItem(list, 0);
        zones.findViewById(R.id.bt_next).performClick();
        assertTrue(AppScreens.waitUntil(zones::isFinishing, Duration.ofSeconds(10)));
        assertEquals(zone, plug.time().getString("timezone"));
        assertTrue(plug.time().getJSONArray("timeRule").size() > 0);
        assertEquals(zone, text(detail, R.id.tv_timezone));
        // A condition that is never true keeps the app running for the whole duration, serving as
        // a pause.
        AppScreens.waitUntil(() -> false, Duration.ofMillis(1200)); // a tick of the device clock
        assertClock(detail, TimeZone.getTimeZone(zone));
    }

    @Test
    public void locationTypedAndFromThePhone() throws Exception {
        // Latitude 91 is out of range and keeps save disabled; a valid pair is saved and the
        // device stores each value times one million, e.g. 52.520008 as 52520008.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = signIn("Desk lamp");
        Activity location = click(openDetail(main, "Desk lamp", plug), R.id.ll_location);
        EditText latitude = location.findViewById(R.id.et_latitude);
        EditText longitude = location.findViewById(R.id.et_longitude);
        TextView save = location.findViewById(R.id.tv_right);
        latitude.setText("91");
        longitude.setText("13.404954");
        assertFalse(save.isEnabled());
        latitude.setText("52.520008");
        assertTrue(save.isEnabled());
        save.performClick();
        assertTrue(AppScreens.waitUntil(location::isFinishing, Duration.ofSeconds(10)));
        assertEquals(52520008, plug.position().getIntValue("latitude"));
        assertEquals(13404954, plug.position().getIntValue("longitude"));

        // Counted before reopening, so the wait below proves the reopened screen asked the device
        // again and shows the stored latitude.
        long asked = plug.received().stream().filter(r -> "Appliance.System.Position".equals(r.namespace())).count();
        Activity again = click(openDetail(main, "Desk lamp", plug), R.id.ll_location);
        assertTrue(AppScreens.waitUntil(() -> plug.received().stream().filter(r -> "Appliance.System.Position".equals(r.namespace())).count() > asked
                && "52.520008".equals(text(again, R.id.et_latitude)), Duration.ofSeconds(10)));
        AppScreens.waitUntil(() -> false, Duration.ofSeconds(1)); // the device's answer is shown
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) again.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and permission granted, auto detect takes the simulated fix; saving it
        // must send 48858370 and 2294481.
        again.findViewById(R.id.bt_auto_detect).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.858370);
        here.setLongitude(2.294481);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        assertTrue(AppScreens.waitUntil(() -> text(again, R.id.et_longitude).startsWith("2.294481"), Duration.ofSeconds(5)));
        again.findViewById(R.id.tv_right).performClick();
        assertTrue(AppScreens.waitUntil(() -> plug.position().getIntValue("latitude") == 48858370, Duration.ofSeconds(10)));
        assertEquals(2294481, plug.position().getIntValue("longitude"));
    }

    @Test
    public void powerOfAConsumptionXPlug() throws Exception {
        // After the device pushes channel 0 on, the detail must show 60.0 W and today's
        // consumption, and the chart must load data fetched from electriconsume/list for this
        // uuid.
        SimDevice plug = device(SimDevice.Kind.PLUG_7687, "Heater");
        Activity main = signIn("Heater");
        assertTrue(StandIns.waitUntilSynced(30000, plug.uuid));
        plug.pushToggleX(0, true);
        // the detail gets the device as the list holds it when tapped (a parceled copy): on
        assertTrue(AppScreens.waitUntil(() -> DeviceManager.getInstance().findDevice(plug.uuid).isOpen(), Duration.ofSeconds(10)));
        Activity detail = openDetail(main, "Heater", plug);
        // The day's value divided by 1000 and rounded to two places, e.g. 1234 gives "1.23 kWh".
        String today = String.format(Locale.US, "%.2f kWh", plug.consumptionOn(LocalDate.now().toString()) / 1000f);
        assertTrue(AppScreens.waitUntil(() -> "60.0 W".equals(text(detail, R.id.tv_current_power))
                && today.equals(text(detail, R.id.tv_power_consumption)), Duration.ofSeconds(15)));
        Activity chart = click(detail, R.id.rl_power);
        assertTrue(chart instanceof NewPowerConsumptionActivity);
        assertTrue(AppScreens.waitUntil(() -> ((LineChart) chart.findViewById(R.id.chart)).getData() != null
                && chart.findViewById(R.id.progressbar).getVisibility() == View.GONE, Duration.ofSeconds(15)));
        ILineDataSet days = ((LineChart) chart.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        // The last chart entry is today's value in the same units, within 0.001.
        assertEquals(plug.consumptionOn(LocalDate.now().toString()) / 1000f, days.getEntryForIndex(days.getEntryCount() - 1).getY(), 0.001);
        assertEquals(plug.uuid, hosts.cloud.calls("/v1/electriconsume/list").get(0).params.getString("uuid"));
    }

    @Test
    public void powerOfAnOlderPlug() throws Exception {
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity detail = openDetail(signIn("Desk lamp"), "Desk lamp", plug);
        int week = 0;
        int month = 0;
        // i runs over today and the 29 days before for month; i < 7 also adds the day to week, so
        // week covers today and the 6 days before.
        for (int i = 0; i < 30; i++) {
            int day = plug.consumptionOn(LocalDate.now().minusDays(i).toString());
            month += day;
            week += i < 7 ? day : 0;
        }
        Activity power = click(detail, R.id.rl_power);
        assertTrue(power instanceof PowerConsumptionActivity);
        String weekText = String.format(Locale.US, "%.2f kWh", week / 1000f);
        String monthText = String.format(Locale.US, "%.2f kWh", month / 1000f);
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(power).containsAll(Arrays.asList(weekText, monthText)),
                Duration.ofSeconds(10)));
    }

    @Test
    public void wifiSignal() throws Exception {
        // A signal of 45 must show as "45%" in bt_red, and its row must open the poor-signal
        // screen.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        plug.setSignal(45);
        Activity detail = openDetail(signIn("Desk lamp"), "Desk lamp", plug);
        assertTrue(AppScreens.waitUntil(() -> "45%".equals(text(detail, R.id.tv_signal)), Duration.ofSeconds(10)));
        assertEquals(detail.getResources().getColor(R.color.bt_red), ((TextView) detail.findViewById(R.id.tv_signal)).getCurrentTextColor());
        assertTrue(click(detail, R.id.ll_wifi_signal) instanceof PoorWifiSignalActivity);
    }

    @Test
    public void ledSwitch() throws Exception {
        // The switch starts checked; a click must send DND mode 1, and a newly opened detail must
        // show it unchecked.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = signIn("Desk lamp");
        Activity detail = openDetail(main, "Desk lamp", plug);
        SwitchCompat led = detail.findViewById(R.id.dnd_switch);
        assertTrue(led.isChecked());
        led.performClick();
        assertTrue(AppScreens.waitUntil(() -> plug.dndMode() == 1, Duration.ofSeconds(10)));
        detail.finish();
        Activity again = openDetail(main, "Desk lamp", plug);
        assertTrue(AppScreens.waitUntil(() -> !((SwitchCompat) again.findViewById(R.id.dnd_switch)).isChecked(), Duration.ofSeconds(10)));
    }

    @Test
    public void deleteUnbinds() throws Exception {
        // Two devices so that the list is not empty afterwards: confirming the dialog must send
        // Unbind to the device, drop it from the cloud and the list, and leave the strip listed.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        device(SimDevice.Kind.STRIP, "Office strip");
        Activity main = signIn("Desk lamp", "Office strip");
        Activity detail = openDetail(main, "Desk lamp", plug);
        detail.findViewById(R.id.bt_del).performClick();
        AppScreens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppScreens.waitUntil(detail::isFinishing, Duration.ofSeconds(15)));
        assertTrue(plug.received().toString().contains("Appliance.Control.Unbind"));
        assertNull(hosts.cloud.device(plug.uuid));
        assertTrue(AppScreens.waitUntil(() -> !AppScreens.visibleTexts(main).contains("Desk lamp"), Duration.ofSeconds(10)));
        assertTrue(AppScreens.visibleTexts(main).contains("Office strip"));
    }

    @Test
    public void debugInfo() throws Exception {
        // Two clicks on the model row open the debug screen, which lists raw fields such as
        // sysUpTime and innerIp.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity detail = openDetail(signIn("Desk lamp"), "Desk lamp", plug);
        View model = detail.findViewById(R.id.ll_model);
        model.performClick();
        model.performClick();
        Activity debug = AppScreens.nextParceled(Duration.ofSeconds(10));
        assertTrue(String.valueOf(debug), debug instanceof DebugInfoActivity);
        assertTrue(AppScreens.visibleTexts(debug).containsAll(Arrays.asList("sysUpTime", "1h2m3s", "innerIp", plug.innerIp())));
    }

    @Test
    public void firmwareFromTheListsSnackbar() throws Exception {
        SimDevice old = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        device(SimDevice.Kind.PLUG_7687, "Heater");
        offerFirmware("1.1.15");
        old.setUpgradeTarget("1.1.15");
        Activity main = signIn("Desk lamp", "Heater");
        assertTrue(StandIns.waitUntilSynced(30000, old.uuid));
        TextView snack = linkText(main);
        ClickableSpan link = ((Spanned) snack.getText()).getSpans(0, snack.length(), ClickableSpan.class)[0];
        link.onClick(snack);
        Activity types = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertTrue(String.valueOf(types), types instanceof NewFirmwareActivity);
        assertTrue(AppScreens.waitUntil(() -> ((RecyclerView) types.findViewById(R.id.recyclerView)).getChildCount() == 1, Duration.ofSeconds(10)));
        clickItem(types.findViewById(R.id.recyclerView), 0);
        Activity devices = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertTrue(String.valueOf(devices), devices instanceof NewFirmwareDetailActivity);
        RecyclerView rows = devices.findViewById(R.id.recyclerView);
        assertTrue(AppScreens.waitUntil(() -> row(rows, "Desk lamp") != null && row(rows, "Heater") != null, Duration.ofSeconds(10)));
        assertEquals(View.VISIBLE, row(rows, "Heater").findViewById(R.id.tv_up_to_date).getVisibility());
        // the upgrading arrow bounces without end: frames only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        row(rows, "Desk lamp").findViewById(R.id.bt_update).performClick();
        assertTrue(AppScreens.waitUntil(() -> row(rows, "Desk lamp").findViewById(R.id.iv_upgrading).getVisibility() == View.VISIBLE,
                Duration.ofSeconds(10)));
        // The upgrade request must carry the URL offerFirmware built for that version.
        assertEquals("http://fw.example/mss310-1.1.15.bin", lastPayload(old, "Appliance.Control.Upgrade").getJSONObject("upgrade").getString("url"));
        assertTrue(AppScreens.waitUntil(() -> row(rows, "Desk lamp").findViewById(R.id.tv_up_to_date).getVisibility() == View.VISIBLE,
                Duration.ofSeconds(20)));
        assertEquals("1.1.15", old.firmwareVersion());
        // With every device now up to date, the screen's update-all button stays disabled.
        assertFalse(devices.findViewById(R.id.bt_next).isEnabled());
        AppScreens.screenshot(devices, new File("target/jobs9/firmware-done.png"));
    }

    @Test
    public void firmwareFromPersonUpdatesAllOlderDevices() throws Exception {
        SimDevice old = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        SimDevice newer = device(SimDevice.Kind.PLUG_7687, "Heater");
        offerFirmware("1.1.15");
        Activity main = signIn("Desk lamp", "Heater");
        assertTrue(StandIns.waitUntilSynced(30000, old.uuid, newer.uuid));
        // The tab views sit in the first child of main_tab, not in main_tab itself.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        AppScreens.idle();
        Activity firmware = click(main, R.id.ll_firmware);
        assertTrue(String.valueOf(firmware), firmware instanceof NewFirmwareActivity);
        assertTrue(AppScreens.waitUntil(() -> firmware.findViewById(R.id.bt_next).isEnabled(), Duration.ofSeconds(10)));
        firmware.findViewById(R.id.bt_next).performClick();
        assertTrue(AppScreens.waitUntil(() -> lastPayload(old, "Appliance.Control.Upgrade") != null, Duration.ofSeconds(10)));
        assertNull(lastPayload(newer, "Appliance.Control.Upgrade"));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void aZoneTheCloudCannotResolveIsRefused() throws Exception {
        // AGT must be the first match; saving must fail with the toast for error 500, keep the
        // screen open and send no Time request to the device.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity zones = click(openDetail(signIn("Desk lamp"), "Desk lamp", plug), R.id.ll_timezone);
        ((EditText) zones.findViewById(R.id.et_search)).setText("Argentine");
        RecyclerView list = zones.findViewById(R.id.rv_timezone);
        assertEquals("AGT", ((TimeZone) ((TimeZoneAdapter) list.getAdapter()).getData().get(0)).getID());
        clickItem(list, 0);
        zones.findViewById(R.id.bt_next).performClick();
        assertTrue(AppScreens.waitUntil(() -> ShadowToast.getLatestToast() != null, Duration.ofSeconds(10)));
        assertEquals(BraneniaConfig.getErrorMessage(500), ShadowToast.getTextOfLatestToast());
        assertFalse(zones.isFinishing());
        assertNull(lastPayload(plug, "Appliance.System.Time"));
    }

    @Test
    public void ledSwitchOfAnOfflineDeviceIsRefused() throws Exception {
        // Once the app sees the device offline, the click must be refused with a dialog, the
        // switch must stay checked, and no DNDMode request may reach the device.
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = signIn("Desk lamp");
        assertTrue(StandIns.waitUntilSynced(30000, plug.uuid));
        plug.setOnline(false);
        assertTrue(AppScreens.waitUntil(() -> DeviceManager.getInstance().findDevice(plug.uuid).isOffline(), Duration.ofSeconds(10)));
        Activity detail = openDetail(main, "Desk lamp", plug);
        SwitchCompat led = detail.findViewById(R.id.dnd_switch);
        led.performClick();
        AppScreens.idle();
        assertTrue(led.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(lastPayload(plug, "Appliance.System.DNDMode"));
    }

    @Test
    public void firmwareIsNewerOnlyWithinTheSameMajorOfTheSameModel() {
        // The asserts fix the rule: same type and subType, same major version, a strictly higher
        // version, and a non-empty md5; from 2.1.5, 2.1.7 and 2.2.0 pass while 2.1.5, 2.0.9 and
        // 3.0.0 fail.
        OriginDevice plug = new OriginDevice();
        plug.setDeviceType("mss310");
        plug.setSubType("us");
        plug.setFmwareVersion("2.1.5");
        assertTrue(DeviceUtils.isUpdateAvailable(plug, update("mss310", "us", "2.1.7")));
        assertTrue(DeviceUtils.isUpdateAvailable(plug, update("mss310", "us", "2.2.0")));
        assertFalse(DeviceUtils.isUpdateAvailable(plug, update("mss310", "us", "2.1.5")));
        assertFalse(DeviceUtils.isUpdateAvailable(plug, update("mss310", "us", "2.0.9")));
        assertFalse(DeviceUtils.isUpdateAvailable(plug, update("mss310", "us", "3.0.0")));
        assertFalse(DeviceUtils.isUpdateAvailable(plug, update("mss425e", "us", "2.1.7")));
        assertFalse(DeviceUtils.isUpdateAvailable(plug, update("mss310", "eu", "2.1.7")));
        RUpdateConfig noMd5 = update("mss310", "us", "2.1.7");
        noMd5.md5 = "";
        assertFalse(DeviceUtils.isUpdateAvailable(plug, noMd5));
    }

    // ------------------------------------------------------------------ path helpers

    private SimDevice device(SimDevice.Kind kind, String name) throws Exception {
        // The cloud name is set directly on the device's record, before the app first reads the
        // list.
        SimDevice sim = hosts.addDevice(account, kind, true);
        hosts.cloud.device(sim.uuid).devName = name;
        return sim;
    }

    /** A stored session, then the launcher: the device list with the named devices. */
    private Activity signIn(String... names) {
        // The phone is on mobile data and the login is stored before launch, so the app opens on
        // the list; waits up to 20 s for every name to be visible.
        StandIns.phoneOnMobile();
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).containsAll(java.util.Arrays.asList(names)),
                Duration.ofSeconds(20)));
        return main;
    }

    /** The card's settings icon, once the app has the device's own state. */
    private Activity openDetail(Activity main, String name, SimDevice sim) {
        // The detail gets a copy of the device as the list holds it, so waiting for sync makes it
        // start from the device's own state.
        assertTrue(StandIns.waitUntilSynced(30000, sim.uuid));
        card(main, name).findViewById(R.id.iv_setting).performClick();
        Activity detail = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertTrue(String.valueOf(detail), detail instanceof DeviceDetailActivity);
        return detail;
    }

    /**
     * Searches only laid-out children and throws AssertionError when none carries the name.
     */
    static View card(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.rv_device);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static void idleFor(Duration time) {
        // Moves the main looper's clock forward, running tasks due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A picture in the phone's gallery. */
    private static File photo(Context context, int width, int height) throws Exception {
        // A solid-colour JPEG at quality 90 in the app's external files dir; the name is fixed, so
        // each call overwrites it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 120, 40));
        File file = new File(context.getExternalFilesDir(null), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static RUpdateConfig update(String type, String subType, String version) {
        // The md5 and url are always filled in, so in the rule test only the field being varied
        // decides the result.
        RUpdateConfig config = new RUpdateConfig();
        config.type = type;
        config.subType = subType;
        config.version = version;
        config.url = "http://fw.example/" + type + "-" + version + ".bin";
        config.md5 = "0123456789abcdef0123456789abcdef";
        return config;
    }

    /** The cloud's latestVersion: this version for the mss310 plugs. */
    private void offerFirmware(String version) {
        // Replaces the cloud's whole latest-versions list with this single mss310/us entry.
        JSONObject config = new JSONObject();
        config.put("type", "mss310");
        config.put("subType", "us");
        config.put("version", version);
        config.put("url", "http://fw.example/mss310-" + version + ".bin");
        config.put("md5", "0123456789abcdef0123456789abcdef");
        config.put("description", "Fixes");
        JSONArray versions = new JSONArray();
        versions.add(config);
        hosts.cloud.setLatestVersions(versions);
    }

    /** The payload of the last request the device got in this namespace, or null. */
    private static JSONObject lastPayload(SimDevice sim, String namespace) {
        // Each match overwrites the previous one, so the result is the last matching message's
        // payload.
        JSONObject last = null;
        for (SimDevice.Received r : sim.received()) {
            if (namespace.equals(r.namespace())) {
                last = r.message.getJSONObject("payload");
            }
        }
        return last;
    }

    /** The text with a link that the screen shows (the list's snackbar). */
    private static TextView linkText(Activity activity) {
        // A one-element array lets the lambda pass the found view out; the visible texts serve as
        // the failure message.
        TextView[] found = new TextView[1];
        assertTrue(AppScreens.visibleTexts(activity).toString(), AppScreens.waitUntil(() -> (found[0] = findLink(activity.getWindow().getDecorView())) != null, Duration.ofSeconds(15)));
        return found[0];
    }

    private static TextView findLink(View view) {
        // Depth-first in child order: the first shown TextView whose Spanned text carries a
        // ClickableSpan wins.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText() instanceof Spanned
                && ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).length(), ClickableSpan.class).length > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findLink(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that names the device. */
    private static View row(RecyclerView list, String name) {
        // Returns null instead of throwing, so it can be polled inside waitUntil until the row is
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The detail's device clock shows the time in that zone (this minute or, just past a minute, the one before). */
    private static void assertClock(Activity detail, TimeZone zone) {
        // Accepting the previous minute covers a minute boundary between the app's formatting and
        // this check: at 10:00:00 both 10:00 AM and 9:59 AM pass.
        Calendar now = Calendar.getInstance(zone);
        Calendar before = (Calendar) now.clone();
        before.add(Calendar.MINUTE, -1);
        String shown = text(detail, R.id.tv_device_time);
        assertTrue(shown, DateFormat.format("M/d/yyyy h:mm a", now).toString().equals(shown)
                || DateFormat.format("M/d/yyyy h:mm a", before).toString().equals(shown));
    }

    /** Clicks a view of the screen and opens the screen it starts. */
    private static Activity click(Activity activity, int id) {
        // Moves the main looper's clock 400 ms before clicking, then waits up to 5 s for a started
        // screen and fails if none.
        idleFor(Duration.ofMillis(400));
        activity.findViewById(id).performClick();
        Activity next = AppScreens.nextParceled(Duration.ofSeconds(5));
        assertNotNull("nothing opened", next);
        return next;
    }

    private static void clickItem(RecyclerView list, int position) {
        // Idling before lets the holder exist; idling after runs the click's effects.
        AppScreens.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppScreens.idle();
    }

    private static List<EditText> editTexts(RecyclerView list) {
        // Collects et_name fields from laid-out rows only, in layout order; rows without the field
        // are skipped.
        List<EditText> fields = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View et = list.getChildAt(i).findViewById(R.id.et_name);
            if (et != null) {
                fields.add((EditText) et);
            }
        }
        return fields;
    }
}
