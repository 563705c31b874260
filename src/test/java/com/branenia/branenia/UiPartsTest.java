package com.branenia.branenia;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.adapter.DeviceAdapter;
import com.branenia.branenia.adapter.ScheduleAdapter;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.ui.main.device.DeviceDragCallback;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.TimerType;
import com.branenia.enums.ToggleStatus;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.mqtt.DeviceLink;
import com.mivira.framework.base.rx.RxSchedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.branenia.mqtt.DeviceLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the schedule helpers and the list adapters that the jobs rest on, through the app's own
 * ScheduleManager, DeviceManager, device link and adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class UiPartsTest {

    @After
    public void tearDown() {
        DeviceLink.stop();
    }

    /** Weekdays, a sunrise offset and "on" go to the device as one timer, switching it off keeps it, and its report reads back as the rule text. */
    @Test
    public void scheduleGoesToTheDeviceAndComesBackAsItsText() throws Exception {
        DeviceLink.start();
        OriginDevice plug = DeviceLink.addPlug("tc-plug-4", "Porch", false);
        // built as the add-rule screens build it: device, on/off, time with offset and days, name
        Timer timer = new Timer();
        timer.setDeviceName(plug.getDevName());
        timer.setUuid(plug.getUuid());
        timer.setChannel(0);
        timer.setEnable(true);
        Toggle toggle = new Toggle();
        toggle.setOnoff(ToggleStatus.ON.value);
        timer.setToggleExtend(toggle);
        timer.setWeek(0x80 | 0x1 | 0x4);
        timer.setDuration(0);
        timer.setSunOffset(15);
        timer.setType(TimerType.SINGLE_WEEK_LOOP.value);
        timer.setTime(-100);
        timer.setAlias("Porch light");
        timer.setId(ScheduleUtils.generateRandomId());

        DeviceLink.Outcome<Void> added = new DeviceLink.Outcome<>();
        ScheduleManager.getInstance().addSchedule(timer).compose(RxSchedulers.executorToMain()).subscribe(added);
        BaseBean request = DeviceLink.flush();
        assertEquals("Appliance.Control.Multiple", request.header.namespace);
        JSONObject command = request.payload.getJSONArray("multiple").getJSONObject(0);
        assertEquals("Appliance.Control.TimerX", command.getJSONObject("header").getString("namespace"));
        JSONObject sent = command.getJSONObject("payload").getJSONObject("timerx");
        assertEquals(timer.getId(), sent.getString("id"));
        assertEquals(0x85, sent.getIntValue("week"));
        assertEquals(-100, sent.getIntValue("time"));
        assertEquals(15, sent.getIntValue("sunOffset"));
        assertEquals(0, sent.getIntValue("channel"));
        assertEquals(1, sent.getIntValue("enable"));
        assertEquals(1, sent.getJSONObject("extend").getJSONObject("toggle").getIntValue("onoff"));
        JSONObject ack = new JSONObject();
        ack.put("multiple", new JSONArray());
        DeviceLink.reply(plug.getUuid(), request, "SETACK", ack, true);
        assertTrue(await(() -> added.done));
        assertTrue(added.message, added.success);

        // the device reports the timer it now holds
        JSONObject report = new JSONObject();
        report.put("timerx", new JSONArray(Collections.singletonList(sent)));
        JSONObject digest = new JSONObject();
        digest.put("id", timer.getId());
        digest.put("count", 1);
        report.put("digest", new JSONArray(Collections.singletonList(digest)));
        DeviceLink.push(plug.getUuid(), "Appliance.Control.TimerX", report);
        List<Timer> held = DeviceManager.getInstance().getDeviceTimers(plug.getUuid());
        assertEquals(1, held.size());

        // switching the rule off sends the device the disabled timer; the rule stays
        Schedule rule = new Schedule(held.get(0));
        rule.getTimer().setEnable(false);
        DeviceLink.Outcome<Void> switched = new DeviceLink.Outcome<>();
        ScheduleManager.getInstance().updateSchedule(rule).compose(RxSchedulers.executorToMain()).subscribe(switched);
        BaseBean update = DeviceLink.flush();
        assertEquals("Appliance.Control.TimerX", update.header.namespace);
        assertEquals("SET", update.header.method);
        assertEquals(timer.getId(), update.payload.getJSONObject("timerx").getString("id"));
        assertEquals(0, update.payload.getJSONObject("timerx").getIntValue("enable"));
        DeviceLink.reply(plug.getUuid(), update, "SETACK", new JSONObject(), true);
        assertTrue(await(() -> switched.done));
        assertTrue(switched.message, switched.success);
        assertEquals(1, DeviceManager.getInstance().getDeviceTimers(plug.getUuid()).size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScheduleAdapter adapter = new ScheduleAdapter(activity, R.layout.item_rule_single);
        RecyclerView list = show(activity, adapter, new LinearLayoutManager(activity));
        adapter.setNewData(new ArrayList<>(Collections.singletonList(rule)));
        layOut();
        TextView info = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_info);
        String sunrise = activity.getString(R.string.sunTimeStr, activity.getString(R.string.sunriseLower), "+15");
        String days = activity.getString(R.string.mon) + activity.getString(R.string.comma) + activity.getString(R.string.wed);
        assertEquals(activity.getString(R.string.scheduleTimeStr, activity.getString(R.string.on), sunrise, days), info.getText().toString());
    }

    /** Each row shows its device's name and on/off dot; a tap on the head reaches the listener with its row. */
    @Test
    public void deviceRowsShowNameAndStateAndAHeadTapReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = deviceList(activity);
        DeviceAdapter adapter = (DeviceAdapter) list.getAdapter();
        int[] tapped = {-1, -1};
        adapter.setOnItemChildClickListener((a, view, position) -> {
            tapped[0] = view.getId();
            tapped[1] = position;
        });

        String[] names = {"Desk lamp", "Heater"};
        int[] dots = {R.drawable.shape_oval_blue, R.drawable.shape_oval_white};
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            ImageView dot = row.findViewById(R.id.iv_dot);
            assertEquals(dots[i], shadowOf(dot.getDrawable()).getCreatedFromResId());
        }

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_head).performClick();
        assertEquals(R.id.iv_head, tapped[0]);
        assertEquals(1, tapped[1]);
    }

    /** A long press on a row and a drag over the next one swaps them in the list. */
    @Test
    public void draggingARowChangesTheOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = deviceList(activity);
        DeviceAdapter adapter = (DeviceAdapter) list.getAdapter();
        View from = list.findViewHolderForAdapterPosition(0).itemView;
        View to = list.findViewHolderForAdapterPosition(1).itemView;
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float dx = to.getLeft() - from.getLeft() + 10;
        float dy = to.getTop() - from.getTop();

        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        layOut();

        assertEquals("Heater", ((OriginDevice) adapter.getData().get(0)).getDevName());
        assertEquals("Desk lamp", ((OriginDevice) adapter.getData().get(1)).getDevName());
    }

    /** The device list wired as the device screen wires it, showing an "on" and an "off" plug. */
    private static RecyclerView deviceList(Activity activity) {
        DeviceAdapter adapter = new DeviceAdapter(activity, SceneRepository.INSTANCE);
        RecyclerView list = show(activity, adapter, new GridLayoutManager(activity, 2));
        DeviceDragCallback dragCallback = new DeviceDragCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(list);
        dragCallback.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        adapter.enableDragItem(touchHelper);
        adapter.clearAll();
        adapter.setNewData(new ArrayList<>(Arrays.asList(
                DeviceLink.addPlug("tc-plug-5", "Desk lamp", true),
                DeviceLink.addPlug("tc-plug-6", "Heater", false))));
        layOut();
        return list;
    }

    private static RecyclerView show(Context context, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layout) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        ((Activity) context).setContentView(list);
        layOut();
        return list;
    }

    private static void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
