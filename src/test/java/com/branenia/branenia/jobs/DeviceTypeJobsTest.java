package com.branenia.branenia.jobs;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.bulb.BulbSettingActivity;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 10: the device-type screens (bulb, wall switch, protector, outdoor plug, install guides) from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceTypeJobsTest {
    private StandIns hosts;
    private CloudStandIn.Account account;

    @Before
    public void startHosts() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("types@example.com", "secret12");
    }

    @After
    public void stopHosts() {
        hosts.stop();
    }

    @Test
    public void bulbSettings() throws Exception {
        SimDevice bulb = device(SimDevice.Kind.BULB, "Hall bulb");
        Activity main = signIn(bulb);
        Activity screen = open(main, "Hall bulb", R.id.iv_setting);
        assertTrue(String.valueOf(screen), screen instanceof BulbSettingActivity);
        System.out.println(AppScreens.visibleTexts(screen));
        screen.findViewById(R.id.rl_on_off).performClick();
        assertTrue(StandIns.waitFor(5000, () -> bulb.isOn(0)));
        AppScreens.waitUntil(() -> false, Duration.ofSeconds(1));
        System.out.println(AppScreens.visibleTexts(screen));
        AppScreens.screenshot(screen, new File("target/jobs10/bulb.png"));
        int before = lights(bulb).size();
        drag(screen.findViewById(R.id.rl_background), 100, 300, 40, 0, 5);
        AppScreens.waitUntil(() -> false, Duration.ofSeconds(1));
        System.out.println(lights(bulb));
        System.out.println(hosts.describe());
    }

    // ------------------------------------------------------------------ path helpers

    private SimDevice device(SimDevice.Kind kind, String name) throws Exception {
        SimDevice sim = hosts.addDevice(account, kind, true);
        hosts.cloud.device(sim.uuid).devName = name;
        return sim;
    }

    /** A stored session, then the launcher: the device list once the app has the devices' own state. */
    private Activity signIn(SimDevice... sims) {
        StandIns.phoneOnMobile();
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        String[] uuids = new String[sims.length];
        for (int i = 0; i < sims.length; i++) {
            uuids[i] = sims[i].uuid;
        }
        assertTrue(StandIns.waitUntilSynced(30000, uuids));
        return main;
    }

    /** Clicks a view of the named device's card and returns the screen the app opens. */
    private static Activity open(Activity main, String name, int viewId) {
        RecyclerView list = main.findViewById(R.id.rv_device);
        View card = null;
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(main).contains(name), Duration.ofSeconds(10)));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                card = list.getChildAt(i);
            }
        }
        card.findViewById(viewId).performClick();
        return AppScreens.next(Duration.ofSeconds(5));
    }

    /** A finger drag on the view: down, steps moves of (dx, dy) each, up. */
    private static void drag(View view, float x, float y, float dx, float dy, int steps) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppScreens.idle();
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + i * dx, y + i * dy, 0));
            AppScreens.idle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + steps * dx, y + steps * dy, 0));
        AppScreens.idle();
    }

    /** The Control.Light SET payloads the device got, in order. */
    private static List<JSONObject> lights(SimDevice sim) {
        List<JSONObject> out = new ArrayList<>();
        for (SimDevice.Received r : sim.received()) {
            if ("Appliance.Control.Light".equals(r.namespace()) && "SET".equals(r.method())) {
                out.add(r.message.getJSONObject("payload").getJSONObject("light"));
            }
        }
        return out;
    }
}
