package com.branenia.branenia;

import android.app.Activity;

import com.branenia.branenia.ui.account.SignInOrUpActivity;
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
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start (README): the app launched from its launcher activity, with App, against the host
 * stand-ins, following its own routing; prints the screen it reaches and writes a PNG of it
 * (target/start/). Also the launch job's test: a fresh install ends on the sign-in screen, a
 * stored session on the device list with the account's devices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {
    /**
     * Started in startHosts before every test and stopped in stopHosts after it, so no account or
     * device carries over from one test to the next.
     */
    private StandIns hosts;

    @Before
    public void startHosts() throws Exception {
        hosts = StandIns.startAndPointApp();
    }

    @After
    public void stopHosts() {
        hosts.stop();
    }

    @Test
    public void freshInstallEndsOnSignIn() throws Exception {
        Activity screen = AppScreens.launch();
        show(screen, "fresh-install");
        assertTrue(screen instanceof SignInOrUpActivity);
    }

    @Test
    public void storedSessionEndsOnTheAccountsDevices() throws Exception {
        // The account, its two named devices and a completed login all exist before launch, so the
        // launcher finds a stored session; the login is awaited for up to 10000 ms and must report
        // ok.
        CloudStandIn.Account account = hosts.cloud.createAccount("demo@example.com", "secret12");
        hosts.cloud.device(hosts.addDevice(account, SimDevice.Kind.PLUG_7688, true).uuid).devName = "Desk lamp";
        hosts.cloud.device(hosts.addDevice(account, SimDevice.Kind.STRIP, true).uuid).devName = "Office strip";
        StandIns.phoneOnMobile();
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login("demo@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());

        Activity screen = AppScreens.launch();
        assertTrue(screen instanceof MainActivity);
        // The device names can appear after the screen opens, so the visible texts are polled for
        // up to 20 seconds instead of being read once.
        assertTrue(AppScreens.waitUntil(() -> AppScreens.visibleTexts(screen).containsAll(
                java.util.Arrays.asList("Desk lamp", "Office strip")), Duration.ofSeconds(20)));
        show(screen, "stored-session");
    }

    /**
     * Texts are collected before the picture is written, and the returned PNG path is printed as
     * an absolute path so it can be found from any working directory.
     */
    private static void show(Activity screen, String name) throws Exception {
        List<String> texts = AppScreens.visibleTexts(screen);
        File png = AppScreens.screenshot(screen, new File("target/start/" + name + ".png"));
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println("Visible texts: " + texts);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
