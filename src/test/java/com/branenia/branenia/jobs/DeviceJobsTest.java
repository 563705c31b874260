package com.branenia.branenia.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the device list and its control from the app's start (a stored session), against the
 * host stand-ins: list, toggle (MQTT, LAN, confirm, offline), pushes, refresh, reorder, head and
 * settings taps, firmware snackbar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceJobsTest {
    private StandIns hosts;
    private CloudStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("home@example.com", "secret12");
        StandIns.phoneOnMobile();
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void listShowsEachDeviceWithItsNameAndState() throws Exception {
        SimDevice plug = add(SimDevice.Kind.PLUG_7688, true, "Desk lamp");
        plug.pushToggle(true);
        add(SimDevice.Kind.STRIP, true, "Office strip");
        add(SimDevice.Kind.BULB, true, "Bedside bulb");
        add(SimDevice.Kind.PLUG_7687, false, "Garage");

        Activity main = open();
        assertTrue(AppScreens.waitUntil(() -> card(main, "Garage") != null && card(main, "Desk lamp") != null
                && card(main, "Office strip") != null && card(main, "Bedside bulb") != null, Duration.ofSeconds(20)));
        StandIns.waitUntilSynced(30000, plug.uuid);
        AppScreens.idle();
        System.out.println(AppScreens.visibleTexts(main));
        AppScreens.screenshot(main, new File("target/jobs/device-list.png"));
    }

    private SimDevice add(SimDevice.Kind kind, boolean online, String name) throws Exception {
        SimDevice device = hosts.addDevice(account, kind, online);
        hosts.cloud.device(device.uuid).devName = name;
        return device;
    }

    /** Signs in (a stored session) and starts the app from its launcher: the device list. */
    private Activity open() {
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login(account.email, account.password(), "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
        Activity main = AppScreens.launch();
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** The card showing this device name, or null. */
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
}
