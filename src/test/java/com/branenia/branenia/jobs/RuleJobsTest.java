package com.branenia.branenia.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.addRule.GiveNameActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.branenia.widget.MultipleChoice;
import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.TimerType;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
import com.branenia.model.protocol.control.RuleBean;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.widget.WheelMinutesPicker;
import com.branenia.widget.WheelOffsetPicker;
import com.branenia.widget.WheelTimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static com.branenia.branenia.AppScreens.tap;
import static com.branenia.branenia.AppScreens.tapAndFollow;
import static com.branenia.branenia.AppScreens.text;
import static com.branenia.branenia.AppScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules from the app's start (a stored session), against the host stand-ins: the Rule
 * tab's list, refresh and switches (with the conflict check), creating a schedule (7688
 * Control.Timer, 7687 Control.Multiple), a sunset one, an auto-off and a scene schedule, editing
 * and deleting a rule in RuleDetail; then the rules they rest on (texts of time, days and sun
 * offsets, the conflict check, batches of timerx).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class RuleJobsTest {
    /**
     * The limit each wait in this class allows before its assertion fails.
     */
    private static final Duration WAIT = Duration.ofSeconds(10);
    /**
     * Started and set as the app's hosts before each test, stopped after it.
     */
    private StandIns hosts;
    /**
     * The one account every device, scene and schedule here belongs to, made fresh for each test.
     */
    private CloudStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("rules@example.com", "secret12");
        StandIns.phoneOnMobile();
    }

    @After
    public void tearDown() {
        // The log out comes before the hosts stop, so the next test starts without a session.
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void listShowsEachRuleAndItsSwitchTurnsItOff() throws Exception {
        // One rule of each kind is seeded, a device timer, a 7687 auto-off and a cloud scene
        // schedule, so the list must merge all three.
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        // Channel 0, 450 minutes after midnight (07:30), weekdays repeating (0x80 | 0x1f),
        // switching on.
        lamp.holdTimer(timer("t1", 0, 450, 0x80 | 0x1f, 1, "Morning"));
        SimDevice heater = device(SimDevice.Kind.PLUG_7687, "Heater");
        // 1800 seconds is 30 minutes; 0xff is every day, repeating.
        heater.holdTrigger(trigger("a1", 1800, 0xff, "Heater off"));
        JSONObject movie = hosts.cloud.addScene(account, "Movie night", "inset_scenes_6", new JSONObject());
        // 1200 minutes is 8 PM; 0x60 sets bits 5 and 6, Saturday and Sunday.
        JSONObject saturday = sceneSchedule(movie, "Weekend film", 1200, 0x80 | 0x60);
        hosts.cloud.addSchedule(account, saturday);

        Activity main = rules(signIn(lamp, heater));
        assertTrue(AppScreens.waitUntil(() -> rows(main).size() == 3, WAIT));
        // The whole list is compared as one string, so the assert also fixes the order: device
        // timers, then auto-offs, then scene schedules.
        assertEquals("[Morning (Desk lamp) | On at 07:30 AM, Weekdays, Heater off (Heater) | Auto-off after 30 mins, Every day, Weekend film (Movie night) | Execute at 08:00 PM, Weekends]", rows(main).toString());
        shot(main, "list");

        // pull to refresh: a schedule added on the cloud meanwhile shows up
        hosts.cloud.addSchedule(account, sceneSchedule(movie, "Late film", 1320, 0x80 | 0x20));
        // Late film (1320 minutes, 10 PM, Saturdays) is added only on the cloud, so only a refresh
        // can show it.
        pullDown(main.findViewById(R.id.srl_rule));
        assertTrue(AppScreens.waitUntil(() -> rows(main).size() == 4, WAIT));
        // The spinner must have stopped once the refresh is done; pullDown ends its animation
        // itself.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.srl_rule)).isRefreshing());

        // the lamp's timer switched off: the device holds it disabled
        flip(main, "Morning (Desk lamp)");
        // The device's held copy is polled, because the switch's request reaches the device after
        // flip returns.
        assertTrue(AppScreens.waitUntil(() -> lamp.timers().get("t1").getIntValue("enable") == 0, WAIT));
        // the scene schedule switched off: the cloud holds it disabled
        flip(main, "Weekend film (Movie night)");
        assertTrue(AppScreens.waitUntil(() -> saturday.getIntValue("enable") == 0, WAIT));
        // Late film was never flipped and must still be on.
        assertTrue(AppScreens.waitUntil(() -> !checked(main, "Morning (Desk lamp)") && !checked(main, "Weekend film (Movie night)")
                && checked(main, "Late film (Movie night)"), WAIT));
        shot(main, "list-off");
    }

    @Test
    public void scheduleOnAStripOutletAtHalfPastSevenOnWeekdays() throws Exception {
        SimDevice strip = device(SimDevice.Kind.STRIP, "Office strip");
        Activity main = rules(signIn(strip));
        // iv_right adds a rule; ll_schedule chooses a schedule, as ll_auto chooses an auto-off in
        // other tests.
        Activity choice = tapAndFollow(main, R.id.iv_right);
        Activity select = tapAndFollow(choice, R.id.ll_schedule);
        shot(select, "new-select");
        // A strip leads to an outlet chooser before the on/off screen; a single plug skips it.
        Activity channel = pick(select, R.id.rv_device, "Office strip");
        tap(row(channel.findViewById(R.id.recyclerView), "Outlet 2"));
        Activity status = tapAndFollow(channel, R.id.bt_next);
        shot(status, "new-status");
        // ll_on chooses switching on, and the time screen opens.
        Activity time = tapAndFollow(status, R.id.ll_on);
        shown(time);
        WheelTimePicker clock = time.findViewById(R.id.wheelPicker);
        turn(clock.findViewById(R.id.wheel1), 6);      // 7 (12-hour wheel: 1..12)
        turn(clock.findViewById(R.id.wheel2), 3);      // :3
        turn(clock.findViewById(R.id.wheel3), 0);      // :_0
        turn(clock.findViewById(R.id.wheel4), 0);      // AM
        days(time.findViewById(R.id.mc_day), 0x1f);    // Mon..Fri
        shot(time, "new-time");
        Activity name = tapAndFollow(time, R.id.bt_next);
        type(name, R.id.et_name, "Morning");
        shot(name, "new-name");
        tap(name.findViewById(R.id.bt_ok));
        // The strip is polled until it holds the new timer, which arrives after the tap returns.
        assertTrue(AppScreens.waitUntil(() -> strip.timers().size() == 1, WAIT));
        JSONObject held = strip.timers().values().iterator().next();
        assertEquals(2, held.getIntValue("channel"));
        // 7:30 AM is held as minutes after midnight: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, held.getIntValue("time"));
        // Monday to Friday with the repeat bit gives 0x80 | 0x1f = 0x9f.
        assertEquals(0x80 | 0x1f, held.getIntValue("week"));
        assertEquals(1, held.getJSONObject("extend").getJSONObject("toggle").getIntValue("onoff"));
        assertEquals("Morning", held.getString("alias"));
        // The strip gets the timer in an Appliance.Control.Multiple request; the 7688 plug in the
        // sunset test gets Appliance.Control.Timer.
        assertEquals("Appliance.Control.Multiple", last(strip).namespace());
        // After saving, the app starts MainActivity again; reachMain hands that intent to the one
        // open, after which the success dialog shows.
        reachMain(main);
        assertEquals(main.getString(R.string.scheduleSuccess), shownDialogTitle());
        shot(ShadowDialog.getLatestDialog(), "new-created");
        assertTrue(AppScreens.waitUntil(() -> rows(main).contains("Morning (Outlet 2) | On at 07:30 AM, Weekdays"), WAIT));
        shot(main, "new-listed");
    }

    @Test
    public void sunsetScheduleSetsTheDevicePositionFromThePhoneFirst() throws Exception {
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        // A last known location is in place before the time screen asks for the phone's position.
        phoneAt(52.52, 13.405);
        Activity main = rules(signIn(lamp));
        Activity select = tapAndFollow(tapAndFollow(main, R.id.iv_right), R.id.ll_schedule);
        Activity status = pick(select, R.id.rv_device, "Desk lamp");
        Activity time = tapAndFollow(status, R.id.ll_on);
        shown(time);
        // Choosing sunset shows the offset picker next to the day buttons.
        tap(time.findViewById(R.id.sunset));
        WheelOffsetPicker offset = time.findViewById(R.id.offsetPicker);
        assertEquals(View.VISIBLE, offset.getVisibility());
        turn(offset.findViewById(R.id.wheel2), 1);     // 1_
        turn(offset.findViewById(R.id.wheel3), 5);     // _5
        turn(offset.findViewById(R.id.wheel4), 1);     // after
        // 0x7f is all seven days.
        days(time.findViewById(R.id.mc_day), 0x7f);
        shot(time, "sunset-time");
        // Going on to the name screen first sends the phone's position to the device, in
        // millionths of a degree: 52.52 becomes 52520000 and 13.405 becomes 13405000.
        Activity name = tapAndFollow(time, R.id.bt_next);
        JSONObject position = lamp.position();
        assertEquals(13405000, position.getIntValue("longitude"));
        assertEquals(52520000, position.getIntValue("latitude"));

        // The name field drops the semicolon as it is typed.
        type(name, R.id.et_name, "Porch;light");
        assertEquals("Porchlight", text(name, R.id.et_name));
        type(name, R.id.et_name, "Porch light at sunset, every day!");   // 33 bytes
        // The 33 bytes typed are cut to 32, losing the final exclamation mark.
        assertEquals("Porch light at sunset, every day", text(name, R.id.et_name));
        tap(name.findViewById(R.id.bt_ok));
        assertTrue(AppScreens.waitUntil(() -> lamp.timers().size() == 1, WAIT));
        JSONObject held = lamp.timers().values().iterator().next();
        assertEquals("Appliance.Control.Timer", last(lamp).namespace());
        // -200 marks sunset; the offset of +15 minutes from the wheels is held apart as sunOffset.
        assertEquals(-200, held.getIntValue("time"));
        assertEquals(15, held.getIntValue("sunOffset"));
        // All days with the repeat bit: 0x80 | 0x7f = 0xff.
        assertEquals(0xff, held.getIntValue("week"));
        reachMain(main);
        assertEquals(main.getString(R.string.scheduleSuccess), shownDialogTitle());
        assertTrue(AppScreens.waitUntil(() -> rows(main).contains("Porch light at sunset, every day (Desk lamp) | On at sunset +15 min, Every day"), WAIT));
    }

    @Test
    public void autoOffTurnsTheHeaterOffThreeQuartersOfAnHourAfterItIsTurnedOn() throws Exception {
        SimDevice heater = device(SimDevice.Kind.PLUG_7687, "Heater");
        Activity main = rules(signIn(heater));
        Activity select = tapAndFollow(tapAndFollow(main, R.id.iv_right), R.id.ll_auto);
        // A 7687 plug leads straight to the duration screen, with no outlet chooser.
        Activity duration = pick(select, R.id.rv_device, "Heater");
        WheelMinutesPicker minutes = duration.findViewById(R.id.minutePicker);
        turn(minutes.findViewById(R.id.wheel2), 4);    // 4_ minutes
        turn(minutes.findViewById(R.id.wheel3), 5);    // _5
        days(duration.findViewById(R.id.mc_day), 0x7f);
        shot(duration, "auto-off-time");
        Activity name = tapAndFollow(duration, R.id.bt_next);
        type(name, R.id.et_name, "Heater safety");
        tap(name.findViewById(R.id.bt_ok));
        assertTrue(AppScreens.waitUntil(() -> heater.triggers().size() == 1, WAIT));
        JSONObject rule = heater.triggers().values().iterator().next().getJSONObject("rule");
        // 45 minutes held as seconds: 45 * 60 = 2700.
        assertEquals(45 * 60, rule.getIntValue("duration"));
        // All seven days with the repeat bit, 0xff, as with schedules.
        assertEquals(0xff, rule.getIntValue("week"));
        reachMain(main);
        // An auto-off ends on its own success title, not the schedule one.
        assertEquals(main.getString(R.string.autoOffSuccess), shownDialogTitle());
        assertTrue(AppScreens.waitUntil(() -> rows(main).contains("Heater safety (Heater) | Auto-off after 45 mins, Every day"), WAIT));
    }

    @Test
    public void sceneScheduleGoesToTheCloud() throws Exception {
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        // The scene exists only on the cloud; it is listed with the devices on the select screen.
        JSONObject movie = hosts.cloud.addScene(account, "Movie night", "inset_scenes_6", new JSONObject());
        Activity main = rules(signIn(lamp));
        Activity select = tapAndFollow(tapAndFollow(main, R.id.iv_right), R.id.ll_schedule);
        // Picking a scene leads straight to the time screen.
        Activity time = pick(select, R.id.rv_device, "Movie night");
        // Scenes have no sunrise or sunset timing, so the offset picker stays hidden.
        assertEquals(View.GONE, time.findViewById(R.id.offsetPicker).getVisibility());
        WheelTimePicker clock = time.findViewById(R.id.wheelPicker);
        turn(clock.findViewById(R.id.wheel1), 7);      // 8
        turn(clock.findViewById(R.id.wheel2), 0);      // :0_
        turn(clock.findViewById(R.id.wheel3), 0);      // :_0
        turn(clock.findViewById(R.id.wheel4), 1);      // PM
        days(time.findViewById(R.id.mc_day), 0x20);    // Saturday
        Activity name = tapAndFollow(time, R.id.bt_next);
        type(name, R.id.et_name, "Saturday film");
        tap(name.findViewById(R.id.bt_ok));
        // A scene schedule is held by the cloud, not by any device; the wait polls the cloud's
        // list.
        assertTrue(AppScreens.waitUntil(() -> hosts.cloud.schedules(account).size() == 1, WAIT));
        JSONObject held = hosts.cloud.schedules(account).get(0);
        // The schedule names its scene by id and holds 8 PM as 20 * 60 = 1200 minutes.
        assertEquals(movie.getIntValue("id"), held.getIntValue("sceneId"));
        assertEquals(20 * 60, held.getIntValue("time"));
        // Saturday alone with the repeat bit: 0x80 | 0x20 = 0xa0.
        assertEquals(0x80 | 0x20, held.getIntValue("week"));
        assertEquals("Saturday film", held.getString("name"));
        reachMain(main);
        assertEquals(main.getString(R.string.scheduleSuccess), shownDialogTitle());
        assertTrue(AppScreens.waitUntil(() -> rows(main).contains("Saturday film (Movie night) | Execute at 08:00 PM, Sat"), WAIT));
    }

    @Test
    public void detailEditsATimerOnTheDeviceAndInTheList() throws Exception {
        SimDevice strip = device(SimDevice.Kind.STRIP, "Office strip");
        // The timer sits on outlet 2 of the strip; the second device gives the device chooser a
        // place to move it to.
        strip.holdTimer(timer("t1", 2, 450, 0x80 | 0x1f, 1, "Morning"));
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = rules(signIn(strip, lamp));
        Activity detail = openRule(main, "Morning (Outlet 2)");
        shot(detail, "detail");

        Activity rename = tapAndFollow(detail, R.id.ll_name);
        type(rename, R.id.et_name, "Wake up");
        tap(rename.findViewById(R.id.bt_ok));
        // Two waits: first the device holds the new alias, then the rename screen has closed and
        // the detail shows the name.
        assertTrue(AppScreens.waitUntil(() -> "Wake up".equals(strip.timers().get("t1").getString("alias")), WAIT));
        assertTrue(AppScreens.waitUntil(() -> rename.isFinishing() && "Wake up".equals(text(detail, R.id.tv_name)), WAIT));

        Activity status = tapAndFollow(detail, R.id.ll_status);
        // ll_off switches the rule's action to off before saving.
        tap(status.findViewById(R.id.ll_off));
        shot(status, "detail-status");
        tap(status.findViewById(R.id.bt_save));
        assertTrue(AppScreens.waitUntil(() -> strip.timers().get("t1").getJSONObject("extend").getJSONObject("toggle").getIntValue("onoff") == 0, WAIT));
        assertTrue(AppScreens.waitUntil(() -> status.isFinishing() && "Off".equals(text(detail, R.id.tv_status)), WAIT));

        Activity time = tapAndFollow(detail, R.id.ll_time);
        shown(time);
        // Index 7 is 8 on the 12-hour wheel; the minutes and AM stay, so the time becomes 8 * 60 +
        // 30 = 510 minutes.
        turn(((ViewGroup) time.findViewById(R.id.wheelPicker)).findViewById(R.id.wheel1), 7);   // 8:30
        tap(time.findViewById(R.id.bt_next));
        assertTrue(AppScreens.waitUntil(() -> strip.timers().get("t1").getIntValue("time") == 8 * 60 + 30, WAIT));
        // The detail text now shows the earlier change too: Off, at the new time.
        assertTrue(AppScreens.waitUntil(() -> time.isFinishing() && text(detail, R.id.tv_time).equals("Off at 08:30 AM, Weekdays"), WAIT));

        Activity outlet = tapAndFollow(detail, R.id.ll_outlet);
        // The timer moves from outlet 2 to outlet 3 of the same strip.
        tap(row(outlet.findViewById(R.id.recyclerView), "Outlet 3"));
        tap(outlet.findViewById(R.id.bt_next));
        assertTrue(AppScreens.waitUntil(() -> strip.timers().get("t1").getIntValue("channel") == 3, WAIT));
        // The outlet screen closes with a result, which returnResult hands to the detail so its
        // outlet line updates.
        returnResult(detail, outlet);
        assertTrue(AppScreens.waitUntil(() -> text(detail, R.id.tv_outlet).equals("Outlet 3"), WAIT));

        Activity devices = tapAndFollow(detail, R.id.ll_device);
        tap(row(devices.findViewById(R.id.rv_device), "Desk lamp"));
        shot(devices, "detail-device");
        // Saving on another device removes the timer from the strip and creates it on the lamp.
        tap(devices.findViewById(R.id.bt_save));
        assertTrue(AppScreens.waitUntil(() -> lamp.timers().size() == 1 && strip.timers().isEmpty(), WAIT));
        returnResult(detail, devices);
        // Closing the detail returns to the list, which then holds a single row: the lamp's timer
        // with every edit made above.
        detail.finish();
        assertTrue(AppScreens.waitUntil(() -> rows(main).equals(Collections.singletonList("Wake up (Desk lamp) | Off at 08:30 AM, Weekdays")), WAIT));
    }

    @Test
    public void detailEditsAnAutoOffAndASceneSchedule() throws Exception {
        SimDevice heater = device(SimDevice.Kind.PLUG_7687, "Heater");
        // The auto-off runs 1800 seconds (30 minutes) every day.
        heater.holdTrigger(trigger("a1", 1800, 0xff, "Heater off"));
        JSONObject movie = hosts.cloud.addScene(account, "Movie night", "inset_scenes_6", new JSONObject());
        JSONObject party = hosts.cloud.addScene(account, "Party", "inset_scenes_6", new JSONObject());
        hosts.cloud.addSchedule(account, sceneSchedule(movie, "Weekend film", 1200, 0x80 | 0x60));
        Activity main = rules(signIn(heater));

        Activity autoOff = openRule(main, "Heater off (Heater)");
        Activity duration = tapAndFollow(autoOff, R.id.ll_time);
        // wheel1 is the hour wheel: 1 hour on top of the 30 minutes held gives 90 * 60 = 5400
        // seconds.
        turn(((ViewGroup) duration.findViewById(R.id.minutePicker)).findViewById(R.id.wheel1), 1);   // 1 h 30 min
        tap(duration.findViewById(R.id.bt_next));
        assertTrue(AppScreens.waitUntil(() -> heater.triggers().get("a1").getJSONObject("rule").getIntValue("duration") == 90 * 60, WAIT));
        assertTrue(AppScreens.waitUntil(() -> duration.isFinishing() && text(autoOff, R.id.tv_time).equals("Auto-off after 1 hour 30 mins, Every day"), WAIT));
        // The auto-off's detail is closed before the scene schedule's opens from the same list.
        autoOff.finish();

        Activity film = openRule(main, "Weekend film (Movie night)");
        Activity rename = tapAndFollow(film, R.id.ll_name);
        type(rename, R.id.et_name, "Film night");
        tap(rename.findViewById(R.id.bt_ok));
        assertTrue(AppScreens.waitUntil(() -> "Film night".equals(hosts.cloud.schedules(account).get(0).getString("name")), WAIT));

        Activity time = tapAndFollow(film, R.id.ll_time);
        // Index 8 is 9 on the 12-hour wheel; PM stays, so the time becomes 21 * 60 = 1260 minutes.
        turn(((ViewGroup) time.findViewById(R.id.wheelPicker)).findViewById(R.id.wheel1), 8);   // 9 PM
        tap(time.findViewById(R.id.bt_next));
        assertTrue(AppScreens.waitUntil(() -> hosts.cloud.schedules(account).get(0).getIntValue("time") == 21 * 60, WAIT));

        // The scene list calls made so far are counted, so the wait below sees only the one this
        // screen makes.
        int listed = hosts.cloud.calls("/v1/scene/sceneList").size();
        Activity scenes = tapAndFollow(film, R.id.ll_device);
        // the screen asks the cloud for the scene list; the user picks once it has come back
        assertTrue(AppScreens.waitUntil(() -> hosts.cloud.calls("/v1/scene/sceneList").size() > listed, WAIT));
        tap(row(scenes.findViewById(R.id.rv_device), "Party"));
        shot(scenes, "detail-scene");
        tap(scenes.findViewById(R.id.bt_save));
        // Still one schedule, now pointing at Party: changing the scene edits the schedule rather
        // than adding one.
        assertTrue(AppScreens.waitUntil(() -> hosts.cloud.schedules(account).size() == 1
                && hosts.cloud.schedules(account).get(0).getIntValue("sceneId") == party.getIntValue("id"), WAIT));
        returnResult(film, scenes);
        film.finish();
        // The list row shows the new name, the new scene and 9 PM on weekends.
        assertTrue(AppScreens.waitUntil(() -> rows(main).contains("Film night (Party) | Execute at 09:00 PM, Weekends"), WAIT));
    }

    @Test
    public void deleteRemovesATimerFromTheDeviceAndASceneScheduleFromTheCloud() throws Exception {
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        lamp.holdTimer(timer("t1", 0, 450, 0x80 | 0x1f, 1, "Morning"));
        JSONObject movie = hosts.cloud.addScene(account, "Movie night", "inset_scenes_6", new JSONObject());
        // The seeded schedule is weekends (0x80 | 0x60) at 8 PM, held only on the cloud.
        hosts.cloud.addSchedule(account, sceneSchedule(movie, "Weekend film", 1200, 0x80 | 0x60));
        Activity main = rules(signIn(lamp));

        // The same steps for both kinds: delete asks for confirmation, and confirming removes the
        // rule and closes the detail.
        for (String title : new String[]{"Morning (Desk lamp)", "Weekend film (Movie night)"}) {
            Activity detail = openRule(main, title);
            tap(detail.findViewById(R.id.bt_del));
            assertEquals(main.getString(R.string.disCard), shownDialogTitle());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppScreens.waitUntil(detail::isFinishing, WAIT));
        }
        // The timer has left the device and the schedule the cloud.
        assertTrue(lamp.timers().isEmpty());
        assertTrue(hosts.cloud.schedules(account).isEmpty());
        assertTrue(AppScreens.waitUntil(() -> rows(main).isEmpty(), WAIT));
    }

    @Test
    public void switchingOnARuleThatContradictsAnotherAsksFirst() throws Exception {
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        // Lights on at 07:30 on weekdays stays enabled.
        lamp.holdTimer(timer("on", 0, 450, 0x80 | 0x1f, 1, "Lights on"));
        JSONObject off = timer("off", 0, 450, 0x80 | 0x01, 0, "Lights off");
        // Lights off at the same minute on Monday starts disabled, so switching it on would
        // contradict Lights on, whose weekdays include Monday.
        off.put("enable", 0);
        lamp.holdTimer(off);
        Activity main = rules(signIn(lamp));
        assertTrue(AppScreens.waitUntil(() -> rows(main).size() == 2, WAIT));

        flip(main, "Lights off (Desk lamp)");
        assertEquals(main.getString(R.string.conflictSchedule), shownDialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A false condition makes waitUntil simply wait a second, giving any request time to
        // arrive before the asserts.
        AppScreens.waitUntil(() -> false, Duration.ofSeconds(1));
        assertEquals(0, lamp.timers().get("off").getIntValue("enable"));
        assertEquals(1, lamp.timers().get("on").getIntValue("enable"));

        // going on anyway switches the contradicted rule off first
        flip(main, "Lights off (Desk lamp)");
        assertEquals(main.getString(R.string.conflictSchedule), shownDialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppScreens.waitUntil(() -> lamp.timers().get("off").getIntValue("enable") == 1, WAIT));
        assertEquals(0, lamp.timers().get("on").getIntValue("enable"));
        assertTrue(AppScreens.waitUntil(() -> !checked(main, "Lights on (Desk lamp)") && checked(main, "Lights off (Desk lamp)"), WAIT));
    }

    @Test
    public void aRuleTheDeviceAlreadyHasIsRefused() throws Exception {
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = rules(signIn(lamp));
        Activity select = tapAndFollow(tapAndFollow(main, R.id.iv_right), R.id.ll_schedule);
        Activity time = tapAndFollow(pick(select, R.id.rv_device, "Desk lamp"), R.id.ll_on);
        shown(time);
        // The time and days are left as the screen starts them.
        Activity name = tapAndFollow(time, R.id.bt_next);
        type(name, R.id.et_name, "Again");
        // The device answers the next Control.Timer request with code 5053, which the app reports
        // with its same-rule text.
        lamp.failNext("Appliance.Control.Timer", 5053);
        tap(name.findViewById(R.id.bt_ok));
        String exists = name.getString(R.string.sameRule, name.getString(R.string.schedule));
        // The refusal shows as a toast; the rule is not held and the name screen stays open.
        assertTrue(AppScreens.waitUntil(() -> exists.equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertTrue(lamp.timers().isEmpty());
        assertFalse(name.isFinishing());
    }

    @Test
    public void anOutletAutoOffAgainstTheStripsOnlyAutoOffAsksAndSwitchesTheStripsOff() throws Exception {
        SimDevice strip = device(SimDevice.Kind.STRIP, "Office strip");
        strip.holdTrigger(trigger("a1", 1800, 0xff, "Strip off"));     // the whole strip (channel 0)
        Activity main = rules(signIn(strip));
        Activity select = tapAndFollow(tapAndFollow(main, R.id.iv_right), R.id.ll_auto);
        Activity channel = pick(select, R.id.rv_device, "Office strip");
        tap(row(channel.findViewById(R.id.recyclerView), "Outlet 2"));
        Activity duration = tapAndFollow(channel, R.id.bt_next);
        WheelMinutesPicker minutes = duration.findViewById(R.id.minutePicker);
        // Wheels 2 and 3 read 4 and 5: 45 minutes, as in the plug's auto-off test.
        turn(minutes.findViewById(R.id.wheel2), 4);    // 45 minutes
        turn(minutes.findViewById(R.id.wheel3), 5);
        days(duration.findViewById(R.id.mc_day), 0x7f);
        tap(duration.findViewById(R.id.bt_next));
        // The strip's existing auto-off brings up a prompt; confirming goes on to naming.
        AppScreens.awaitDialog(duration.getString(R.string.existTitle)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity name = AppScreens.nextParceled(WAIT);
        type(name, R.id.et_name, "Outlet safety");
        tap(name.findViewById(R.id.bt_ok));
        // The strip's whole-device trigger is switched off and a second one is held.
        assertTrue(AppScreens.waitUntil(() -> strip.triggers().size() == 2 && strip.triggers().get("a1").getIntValue("enable") == 0, WAIT));
        // The new trigger is for outlet 2 and enabled.
        assertTrue(strip.triggers().values().stream().anyMatch(t -> t.getIntValue("channel") == 2 && t.getIntValue("enable") == 1));
    }

    @Test
    public void aOneTimeTimerDoesNotClashWithARepeatingOneOnAnotherDay() throws Exception {
        // the device holds "off at 12:00 AM on Mondays" (when today is Sunday or Monday: on Wednesdays,
        // so that the day is neither today nor tomorrow)
        int today = 1 << (LocalDate.now().getDayOfWeek().getValue() - 1);     // bit 0 Monday .. bit 6 Sunday
        // A Sunday today gives 0x40, which picks Wednesday; a Tuesday gives 0x02, which keeps
        // Monday.
        int day = today == 0x01 || today == 0x40 ? 0x04 : 0x01;
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        // Off at 0 minutes, midnight, repeating on that day.
        lamp.holdTimer(timer("off", 0, 0, 0x80 | day, 0, "Midnight off"));
        Activity main = rules(signIn(lamp));
        Activity select = tapAndFollow(tapAndFollow(main, R.id.iv_right), R.id.ll_schedule);
        Activity time = tapAndFollow(pick(select, R.id.rv_device, "Desk lamp"), R.id.ll_on);
        shown(time);
        // on once at 12:00 AM (no day chosen)
        WheelTimePicker clock = time.findViewById(R.id.wheelPicker);
        // Index 11 is 12 on the 12-hour wheel; with AM that is midnight, 0 minutes.
        turn(clock.findViewById(R.id.wheel1), 11);     // 12
        turn(clock.findViewById(R.id.wheel2), 0);
        turn(clock.findViewById(R.id.wheel3), 0);
        turn(clock.findViewById(R.id.wheel4), 0);      // AM
        // No day is chosen, so the timer runs once.
        days(time.findViewById(R.id.mc_day), 0);
        tap(time.findViewById(R.id.bt_next));
        Activity name = AppScreens.nextParceled(WAIT);
        Dialog shown = ShadowDialog.getLatestDialog();     // none: no conflict to report
        // The title of any dialog showing is asserted null, so a failure prints the unexpected
        // title.
        assertNull(shown == null ? null : ((TextView) shown.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(name instanceof GiveNameActivity);
        type(name, R.id.et_name, "Once on");
        tap(name.findViewById(R.id.bt_ok));
        assertTrue(AppScreens.waitUntil(() -> lamp.timers().size() == 2, WAIT));
        // The one-time timer is held at 0 minutes with week 0x80 and no day bits.
        assertTrue(lamp.timers().values().stream().anyMatch(t -> t.getIntValue("time") == 0 && t.getIntValue("week") == 0x80));
        // The repeating off rule stays enabled: nothing was switched off for a conflict.
        assertEquals(1, lamp.timers().get("off").getIntValue("enable"));
    }

    // ------------------------------------------------------------------ the rules the jobs rest on

    @Test
    public void ruleTextsShowTimeDaysAndSunOffsets() {
        Context context = RuntimeEnvironment.getApplication();
        // Strings come straight from the app's resources, so the texts follow the default locale.
        ScheduleUtils.FormattedResolver strings = new ScheduleUtils.FormattedResolver() {
            @Override
            public String formatString(int resId, String... args) {
                return context.getString(resId, (Object[]) args);
            }

            @Override
            public String getString(int resId) {
                return context.getString(resId);
            }
        };
        // minutes after midnight in 12- and 24-hour form; bit 0 Monday .. bit 6 Sunday, 0x80 repeats
        assertEquals("On at 12:00 AM, Every day", ScheduleUtils.getScheduleTimeText(R.string.on, 0xff, 0, 0, false, strings));
        // 0xc5 is 0x80 | 0x45: Monday, Wednesday and Sunday, repeating; 750 minutes is 12:30 PM.
        assertEquals("Off at 12:30 PM, Mon,Wed,Sun", ScheduleUtils.getScheduleTimeText(R.string.off, 0xc5, 750, 0, false, strings));
        // The last flag chooses the 24-hour form, so 1145 minutes prints as 19:05.
        assertEquals("On at 19:05, Weekends", ScheduleUtils.getScheduleTimeText(R.string.on, 0x80 | 0x60, 19 * 60 + 5, 0, true, strings));
        // A null sun offset is passed for a scene's execute text and still prints the plain time.
        assertEquals("Execute at 07:30 AM, Weekdays", ScheduleUtils.getScheduleTimeText(R.string.execute, 0x80 | 0x1f, 450, null, false, strings));
        // sunrise is -100 and sunset -200, with their offset in minutes
        assertEquals("On at sunrise -10 min, Weekdays", ScheduleUtils.getScheduleTimeText(R.string.on, 0x9f, -100, -10, false, strings));
        // 0xa0 is Saturday alone; a zero offset prints no minutes.
        assertEquals("Off at sunset, Sat", ScheduleUtils.getScheduleTimeText(R.string.off, 0xa0, -200, 0, false, strings));
        // 0x80 with no day bits prints no day part at all.
        assertEquals("Off at sunset +15 min", ScheduleUtils.getScheduleTimeText(R.string.off, 0x80, -200, 15, false, strings));
        // an auto-off waits its duration (seconds) on its days
        Trigger trigger = new Trigger();
        trigger.setRule(new RuleBean());
        // 5400 seconds is 1 hour 30 minutes; 0x41 is Monday and Sunday.
        trigger.getRule().set_then_(Trigger.composeDelay(5400, 0x80 | 0x41));
        assertEquals("Auto-off after 1 hour 30 mins, Mon,Sun", ScheduleUtils.getAutoOffText(trigger, strings));
        // a new rule starts on today, as the day picker does
        assertEquals(new MultipleChoice(context).getChoice(), ScheduleUtils.getCurrentWeekBit());
    }

    @Test
    public void conflictCheckFindsContradictingRulesOnSharedDaysAndRepeatedOnes() throws Exception {
        SimDevice lamp = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        lamp.holdTimer(timer("mon-off", 0, 450, 0x80 | 0x01, 0, "Monday off"));
        lamp.holdTimer(timer("sat-off", 0, 450, 0x80 | 0x20, 0, "Saturday off"));
        lamp.holdTimer(timer("wd-on", 0, 450, 0x80 | 0x1f, 1, "Weekdays on"));
        JSONObject late = timer("late-off", 0, 480, 0x80 | 0x1f, 0, "Later off");
        lamp.holdTimer(late);
        SimDevice strip = device(SimDevice.Kind.STRIP, "Office strip");
        strip.holdTimer(timer("all-off", 0, 450, 0x80 | 0x1f, 0, "All off"));
        // The app is signed in and synced with both devices, so TimerScheduler sees the timers
        // they hold.
        signIn(lamp, strip);
        TimerScheduler timers = TimerScheduler.getInstance();

        // on at 07:30 on weekdays: contradicts "Monday off" (same minute, shared day), not "Saturday off" or "Later off"
        assertEquals(Collections.singletonList("mon-off"), ids(timers.listConflictingTimers(newTimer(lamp, 0, 450, 0x80 | 0x1f, 1))));
        // and repeats "Weekdays on" exactly: the same rule
        assertEquals("wd-on", timers.findDuplicateOnAnyChannel(newTimer(lamp, 0, 450, 0x80 | 0x1f, 1)).id);
        // 0x0f drops Friday, so the days differ and no duplicate is found.
        assertNull(timers.findDuplicateOnAnyChannel(newTimer(lamp, 0, 450, 0x80 | 0x0f, 1)));
        // a rule switched off contradicts nothing
        Timer off = newTimer(lamp, 0, 450, 0x80 | 0x1f, 1);
        off.setEnable(false);
        // Only enabled rules are checked for contradictions.
        assertTrue(timers.listConflictingTimers(off).isEmpty());
        // an outlet switched on while the whole strip is switched off at that minute
        assertEquals(Collections.singletonList("all-off"), ids(timers.listConflictingTimers(newTimer(strip, 2, 450, 0x80 | 0x04, 1))));
        // Off on outlet 2 agrees with the strip's off, so nothing conflicts.
        assertTrue(timers.listConflictingTimers(newTimer(strip, 2, 450, 0x80 | 0x04, 0)).isEmpty());
    }

    @Test
    public void timersForSeveralOutletsGoInBatchesOfTheDeviceLimit() throws Exception {
        SimDevice strip = device(SimDevice.Kind.STRIP, "Office strip");
        // The strip takes at most two commands per request.
        strip.setMaxCmdNum(2);
        signIn(strip);
        Timer timer = newTimer(strip, 0, 450, 0x80 | 0x1f, 1);
        // One timer on three outlets becomes three held timers, one per channel.
        timer.channels = new ArrayList<>(Arrays.asList(1, 2, 3));
        assertTrue(StandIns.await(ScheduleManager.getInstance().addSchedule(timer), 10000).ok());

        List<Integer> batches = new ArrayList<>();
        for (SimDevice.Received r : strip.received()) {
            if ("Appliance.Control.Multiple".equals(r.namespace())) {
                // Only Control.Multiple requests count; each batch's size is its multiple array
                // length.
                batches.add(r.message.getJSONObject("payload").getJSONArray("multiple").size());
            }
        }
        // Three timers in batches of two give a request of two and then one of one.
        assertEquals(Arrays.asList(2, 1), batches);
        List<Integer> channels = new ArrayList<>();
        for (JSONObject held : strip.timers().values()) {
            channels.add(held.getIntValue("channel"));
        }
        assertEquals(Arrays.asList(1, 2, 3), channels);
        // The app's own record of the strip's timers also holds all three.
        assertEquals(3, DeviceManager.getInstance().getDeviceTimers(strip.uuid).size());
    }

    // ------------------------------------------------------------------ rules as the devices and the cloud hold them

    /** A new rule as the schedule screens build it: on or off at this minute on these days. */
    private static Timer newTimer(SimDevice sim, int channel, int time, int week, int onoff) {
        // Builds the timer in memory only; nothing is sent to the device.
        Timer timer = new Timer();
        timer.setUuid(sim.uuid);
        timer.setChannel(channel);
        timer.setEnable(true);
        Toggle toggle = new Toggle();
        toggle.setOnoff(onoff);
        timer.setToggleExtend(toggle);
        timer.setTime(time);
        timer.setWeek(week);
        // A week above 128 (the repeat bit with at least one day) repeats; 0x80 alone or less runs
        // once.
        timer.setType(week > 128 ? TimerType.SINGLE_WEEK_LOOP.value : TimerType.SINGLE_SINGLE.value);
        timer.setAlias("New");
        // A random id, so two timers from here never share one.
        timer.setId(ScheduleUtils.generateRandomId());
        return timer;
    }

    private static List<String> ids(List<Timer> timers) {
        List<String> ids = new ArrayList<>();
        for (Timer t : timers) {
            ids.add(t.id);
        }
        return ids;
    }

    private static JSONObject timer(String id, int channel, int time, int week, int onoff, String alias) {
        JSONObject toggle = new JSONObject();
        toggle.put("channel", channel);
        toggle.put("onoff", onoff);
        JSONObject extend = new JSONObject();
        extend.put("toggle", toggle);
        JSONObject t = new JSONObject();
        t.put("id", id);
        t.put("channel", channel);
        t.put("time", time);
        t.put("week", week);
        // type follows the same week > 128 rule as newTimer.
        t.put("type", week > 128 ? 1 : 2);
        t.put("enable", 1);
        t.put("alias", alias);
        t.put("duration", 0);
        t.put("sunOffset", 0);
        // Created five minutes before now, in seconds.
        t.put("createTime", System.currentTimeMillis() / 1000 - 300);
        t.put("extend", extend);
        return t;
    }

    /** An auto-off as a 7687 device holds it: off this many seconds after it is turned on. */
    private static JSONObject trigger(String id, int seconds, int week, String alias) {
        JSONObject rule = new JSONObject();
        rule.put("duration", seconds);
        rule.put("week", week);
        JSONObject t = new JSONObject();
        t.put("id", id);
        // Channel 0 covers the whole device.
        t.put("channel", 0);
        t.put("enable", 1);
        t.put("alias", alias);
        // Created 200 seconds before now, in seconds.
        t.put("createTime", System.currentTimeMillis() / 1000 - 200);
        t.put("rule", rule);
        return t;
    }

    private static JSONObject sceneSchedule(JSONObject scene, String name, int time, int week) {
        JSONObject s = new JSONObject();
        // The schedule points at its scene by the id the cloud gave it.
        s.put("sceneId", scene.getIntValue("id"));
        s.put("name", name);
        s.put("time", time);
        s.put("week", week);
        s.put("type", 1);
        // Held in the test's default time zone, like the devices set up in device().
        s.put("tz", TimeZone.getDefault().getID());
        s.put("enable", 1);
        return s;
    }

    // ------------------------------------------------------------------ driving the screens

    private SimDevice device(SimDevice.Kind kind, String name) throws Exception {
        SimDevice sim = hosts.addDevice(account, kind, true);
        // The name is set on the cloud's record, where the app's lists read it.
        hosts.cloud.device(sim.uuid).devName = name;
        sim.setTimezone(TimeZone.getDefault().getID());     // as set up from this phone
        return sim;
    }

    /** A stored session, then the launcher: the device list once the app has the devices' own state. */
    private Activity signIn(SimDevice... sims) {
        // The session is stored before launch, so the launcher opens MainActivity rather than
        // sign-in.
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        String[] uuids = new String[sims.length];
        for (int i = 0; i < sims.length; i++) {
            uuids[i] = sims[i].uuid;
        }
        // Waits up to 30 seconds until every given device's state has reached the app; the tests
        // read device names and rules only after this.
        assertTrue(StandIns.waitUntilSynced(30000, uuids));
        return main;
    }

    /** Taps the list row showing this text and returns the screen the app opens. */
    private static Activity pick(Activity screen, int listId, String text) throws InterruptedException {
        // The row must be shown before it is looked up among the list's children.
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(screen).contains(text), WAIT));
        tap(row(screen.findViewById(listId), text));
        // Returns the activity the tap started, waited for up to WAIT.
        Activity next = AppScreens.nextParceled(WAIT);
        assertTrue("nothing opened for " + text, next != null);
        return next;
    }

    /** The list row that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        // Text is trimmed before comparing, so padding in a row's label does not matter.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return true;
        }
        // Searches child views depth-first, so the text may sit anywhere inside the row.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The schedule time screen once it has the device (its sunrise / sunset tabs show). */
    private static void shown(Activity time) {
        assertTrue(AppScreens.waitUntil(() -> time.findViewById(R.id.tabs).getVisibility() == View.VISIBLE, WAIT));
    }

    /** Turns a wheel to this item, a tap on an item above or below the middle at a time, as a finger does. */
    private static void turn(WheelPicker wheel, int position) throws Exception {
        // The wheel's item height is a private field, read to place taps one row above or below
        // the middle.
        int itemHeight = ReflectionHelpers.getField(wheel, "itemHeight");
        for (int taps = 0; wheel.getCurrentItemPosition() != position; taps++) {
            // Stops after 20 taps, with the position the wheel is stuck at in the message.
            assertTrue("wheel stays at " + wheel.getCurrentItemPosition(), taps < 20);
            int from = wheel.getCurrentItemPosition();
            float x = wheel.getWidth() / 2f;
            // Taps at most two rows from the middle: going from 0 to 6, each tap aims two rows
            // down.
            float y = wheel.getHeight() / 2f + Math.max(-2, Math.min(2, position - from)) * itemHeight;
            long down = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0));
            // Draws up to 50 frames (about a second) until the wheel leaves its old position.
            for (int i = 0; i < 50 && wheel.getCurrentItemPosition() == from; i++) {
                frame(wheel);
            }
        }
    }

    /** One frame: 20 ms on the clock and the main looper, then the window draws (scrolls move on a draw). */
    private static void frame(View view) throws InterruptedException {
        // The real clock and the main looper both advance 20 ms before the draw.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View root = view.getRootView();
        // Drawing the root view into a throwaway bitmap runs the wheel's onDraw, which moves its
        // scroll.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the day buttons until exactly these days (bit 0 Monday .. bit 6 Sunday) are chosen. */
    private static void days(ViewGroup choice, int days) throws InterruptedException {
        for (int position = 0; position < 7; position++) {
            // The buttons run Sunday first: position 0 holds bit 6 and position 1 bit 0 (Monday).
            int bit = position == 0 ? 6 : position - 1;
            View day = choice.getChildAt(position);
            // Only buttons whose state differs are clicked, so the result is exact whatever was
            // chosen before; 0x1f leaves positions 1 to 5 chosen.
            if (day.isSelected() != ((days >> bit & 1) == 1)) {
                day.performClick();
            }
        }
        AppScreens.idle();
    }

    /**
     * The app starts MainActivity; it is singleTask (manifest), so the one already open gets the
     * intent (onNewIntent), as on a phone (which also closes the screens above it).
     */
    private static void reachMain(Activity main) throws Exception {
        Intent[] started = new Intent[1];
        // Polls the application's started activities until the app starts one.
        assertTrue(AppScreens.waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, WAIT));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // Checks the manifest declares singleTask, so delivering the intent to the open
        // MainActivity matches the phone.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started[0]);
        AppScreens.idle();
    }

    /** The title of the dialog on top (an alert or the app's CommonDialog), waited for. */
    private static String shownDialogTitle() {
        assertTrue(AppScreens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), WAIT));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Alert dialogs keep their title under alertTitle, the app's own dialog under title.
        TextView title = dialog.findViewById(dialog instanceof AlertDialog ? R.id.alertTitle : R.id.title);
        return title.getText().toString();
    }

    /** The last request the device got. */
    private static SimDevice.Received last(SimDevice sim) {
        List<SimDevice.Received> got = sim.received();
        // Fails with an index error if the device got no requests.
        return got.get(got.size() - 1);
    }

    /** The phone may locate itself (permission granted, network provider on) and is here. */
    private static void phoneAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so the app's position lookup may proceed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The network provider's last known fix is what the app reads as the phone's position.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Taps the rule row with this title and returns RuleDetail. */
    private static Activity openRule(Activity main, String title) throws InterruptedException {
        // Waits for a row whose text starts with the title and " |", so one title that starts
        // another cannot match.
        assertTrue(AppScreens.waitUntil(() -> rows(main).stream().anyMatch(r -> r.startsWith(title + " |")), WAIT));
        RecyclerView list = main.findViewById(R.id.rv_rule);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // The match is on the exact name text.
            if (name != null && title.equals(name.getText().toString())) {
                tap(list.getChildAt(i));
                Activity detail = AppScreens.nextParceled(WAIT);
                assertTrue(detail != null);
                return detail;
            }
        }
        throw new AssertionError(title);
    }

    /** The screen closed with a result: the screen that started it for a result gets it. */
    private static void returnResult(Activity caller, Activity closed) {
        assertTrue(AppScreens.waitUntil(closed::isFinishing, WAIT));
        // The caller's onActivityResult gets the closed screen's result code and data; its intent
        // is how the pending request is found.
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        AppScreens.idle();
    }

    /** The Rule tab (the third). */
    private static Activity rules(Activity main) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tab)).getChildAt(0)).getChildAt(2).performClick();
        AppScreens.idle();
        return main;
    }

    /** The rule rows shown: "name (device)" and the time text of each. */
    private static List<String> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.rv_rule);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            TextView info = row.findViewById(R.id.tv_info);
            // Rows without both a name and an info text are skipped.
            if (name != null && info != null) {
                rows.add(name.getText() + " | " + info.getText());
            }
        }
        return rows;
    }

    /** Whether the switch of the rule row with this name is on. */
    private static boolean checked(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.rv_rule);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_name);
            if (title != null && name.equals(title.getText().toString())) {
                return ((SwitchCompat) list.getChildAt(i).findViewById(R.id.switch_enable)).isChecked();
            }
        }
        throw new AssertionError("no rule row " + name);
    }

    /** Taps the switch of the rule row with this name, as a finger does (pressed, then clicked). */
    private static void flip(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.rv_rule);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_name);
            if (title != null && name.equals(title.getText().toString())) {
                SwitchCompat sw = list.getChildAt(i).findViewById(R.id.switch_enable);
                // The switch is pressed during the click, as it is under a finger.
                sw.setPressed(true);
                sw.performClick();
                sw.setPressed(false);
                // Lets the looper run what the switch started, such as a conflict dialog or a
                // request.
                AppScreens.idle();
                return;
            }
        }
        throw new AssertionError("no rule row " + name + " in " + rows(main));
    }

    /**
     * A finger pulls the list down from its top and lets go. The spinner then settles with a view
     * animation; Robolectric runs it on the looper but never calls the view's onAnimationEnd,
     * which the platform calls when the animation has drawn its last frame, so that is called here.
     */
    private static void pullDown(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Touches down at y 50, moves 25 px every 20 ms for 20 steps, and lets go at y 550, 500 px
        // lower.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int i = 1; i <= 20; i++) {
            AppScreens.waitUntil(() -> false, Duration.ofMillis(20));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 50 + i * 25, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 550, 0));
        // mCircleView is the private spinner view of SwipeRefreshLayout.
        View spinner = ReflectionHelpers.getField(view, "mCircleView");
        // Waits until the spinner's animation has run and been cleared before ending it.
        assertTrue(AppScreens.waitUntil(() -> spinner.getAnimation() == null, WAIT));
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
        AppScreens.idle();
    }

    private static void shot(Activity screen, String name) throws Exception {
        AppScreens.screenshot(screen, new File("target/jobs/rules-" + name + ".png"));
    }

    private static void shot(Dialog dialog, String name) throws Exception {
        // Draws the dialog's decor view into a bitmap the size it is laid out at.
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Writes the PNG under target/jobs with the rules- prefix; the stream closes even if
        // writing fails.
        try (FileOutputStream out = new FileOutputStream("target/jobs/rules-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
