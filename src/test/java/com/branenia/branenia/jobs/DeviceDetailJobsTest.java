package com.branenia.branenia.jobs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branenia.branenia.AppScreens;
import com.branenia.branenia.R;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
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

/** Issue 9: device detail and firmware, each job from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DeviceDetailJobsTest {
    private StandIns hosts;
    private CloudStandIn.Account account;

    @Before
    public void startHosts() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("detail@example.com", "secret12");
    }

    @After
    public void stopHosts() {
        hosts.stop();
    }

    @Test
    public void detailShowsTheDevice() throws Exception {
        SimDevice plug = device(SimDevice.Kind.PLUG_7688, "Desk lamp");
        Activity main = signIn("Desk lamp");
        Activity detail = openDetail(main, "Desk lamp", plug);
        System.out.println(AppScreens.visibleTexts(detail));
        AppScreens.screenshot(detail, new File("target/jobs9/detail.png"));
    }

    // ------------------------------------------------------------------ path helpers

    private SimDevice device(SimDevice.Kind kind, String name) throws Exception {
        SimDevice sim = hosts.addDevice(account, kind, true);
        hosts.cloud.device(sim.uuid).devName = name;
        return sim;
    }

    /** A stored session, then the launcher: the device list with the named devices. */
    private Activity signIn(String... names) {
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
        assertTrue(StandIns.waitUntilSynced(30000, sim.uuid));
        card(main, name).findViewById(R.id.iv_setting).performClick();
        Activity detail = AppScreens.next(Duration.ofSeconds(5));
        assertTrue(String.valueOf(detail), detail instanceof DeviceDetailActivity);
        return detail;
    }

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
}
