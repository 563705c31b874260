package com.branenia.branenia.jobs;

import android.content.Context;
import android.net.ConnectivityManager;

import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.hosts.CloudStandIn;
import com.branenia.hosts.SimDevice;
import com.branenia.hosts.StandIns;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.mqtt.DeviceLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.branenia.mqtt.DeviceLink.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the device list's toggle rests on, through DeviceManager.setToggle: the
 * choice of LAN or MQTT, and the MQTT request's time limits (error 5) and the no-network error 6.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

    /** LAN only on the device's router (its MAC less the last byte); a LAN failure falls back to MQTT. */
    @Test
    public void theToggleGoesOverTheLanOnlyOnTheDevicesRouterAndFallsBackToMqtt() throws Exception {
        StandIns hosts = StandIns.startAndPointApp();
        try {
            CloudStandIn.Account account = hosts.cloud.createAccount("lan@example.com", "secret12");
            SimDevice plug = hosts.addDevice(account, SimDevice.Kind.PLUG_7687, true);
            // The first 15 characters of a colon-separated MAC are its first five bytes plus the
            // trailing colon. For example, "aa:bb:cc:dd:ee:ff" gives "aa:bb:cc:dd:ee:", so adding
            // "ff" later gives an address on the plug's own router.
            String router = plug.wifiMac().substring(0, 15);
            // a neighbour's router: only the fifth byte differs
            StandIns.phoneOnWifi("Other", plug.wifiMac().substring(0, 12) + "00:ff");
            // The login has to succeed first, because the device list and the toggles below need
            // the session.
            assertTrue(StandIns.await(AccountManager.getInstance().login("lan@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
            DeviceManager dm = DeviceManager.getInstance();
            // first() takes only the list's first emission, so the await does not wait on later
            // updates.
            assertTrue(StandIns.await(dm.getAllDevices().first(), 15000).ok());
            // The toggle rules depend on the app already holding the plug's own state. describe()
            // supplies the failure message if the sync times out.
            assertTrue(hosts.describe(), StandIns.waitUntilSynced(45000, plug.uuid));

            // The phone is still on the neighbour's router, so no LAN toggle is expected and the
            // plug's last message must have come over MQTT.
            assertTrue(StandIns.await(dm.setToggle(plug.uuid, true, 0), 20000).ok());
            assertEquals(0, lanRequests(plug));
            assertEquals("mqtt", last(plug).transport);

            // This address has the same five-byte prefix as the plug, so the next toggle is
            // expected over the LAN.
            StandIns.phoneOnWifi("Home", router + "ff");
            assertTrue(StandIns.await(dm.setToggle(plug.uuid, false, 0), 20000).ok());
            assertEquals("lan", last(plug).transport);
            assertFalse(plug.isOn(0));

            // the device's web server is down: the toggle still reaches it, over MQTT
            plug.setLanDown(true);
            // The count taken before the toggle lets the check below show that a LAN attempt was
            // made before the MQTT fallback delivered the message.
            int lan = lanRequests(plug);
            assertTrue(StandIns.await(dm.setToggle(plug.uuid, true, 0), 20000).ok());
            assertTrue(lanRequests(plug) > lan);
            assertEquals("mqtt", last(plug).transport);
            assertTrue(plug.isOn(0));
        } finally {
            AccountManager.getInstance().logout();
            hosts.stop();
        }
    }

    /**
     * A request that cannot go out (no broker) fails with 5 after 12 s in the queue; one sent that
     * gets no reply fails with 5 after 15 s; without a network it fails at once with 6.
     */
    @Test
    public void anUnansweredRequestFailsWithError5AndNoNetworkWithError6() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler now fire only when the test calls advanceTimeBy,
        // which lets it check the exact second each limit expires.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        DeviceLink.start();
        try {
            // No broker answers, so this first toggle stays in the queue.
            OriginDevice plug = DeviceLink.addPlug("tr-plug-1", "Desk lamp", false);

            DeviceLink.Outcome<Void> queued = new DeviceLink.Outcome<>();
            DeviceManager.getInstance().setToggle(plug.getUuid(), true, 0).subscribe(queued);
            // A condition that never holds makes await use its full wait, which gives the toggle
            // time to reach the queue before virtual time moves.
            await(() -> false);
            // At 11 s the request has not failed, and it fails once the clock reaches 12 s.
            // Together these two checks pin the queue limit to exactly 12 s.
            clock.advanceTimeBy(11, TimeUnit.SECONDS);
            assertFalse(await(() -> queued.done));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertTrue(await(() -> queued.done));
            assertEquals(5, queued.code);
            // A failed toggle must clear the channel's loading flag, so the list does not keep
            // showing a pending state.
            assertFalse(plug.getChannels().get(0).loading);

            DeviceLink.Outcome<Void> sent = new DeviceLink.Outcome<>();
            DeviceManager.getInstance().setToggle(plug.getUuid(), true, 0).subscribe(sent);
            // flush() sends the queued request, so the 15 s reply limit applies here instead of
            // the 12 s queue limit.
            DeviceLink.flush();
            clock.advanceTimeBy(14, TimeUnit.SECONDS);
            assertFalse(await(() -> sent.done));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            assertTrue(await(() -> sent.done));
            assertEquals(5, sent.code);
            assertFalse(plug.isOpen());

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means the phone is offline. Error 6 then arrives without any
            // clock step.
            shadowOf(cm).setActiveNetworkInfo(null);
            DeviceLink.Outcome<Void> offline = new DeviceLink.Outcome<>();
            DeviceManager.getInstance().setToggle(plug.getUuid(), true, 0).subscribe(offline);
            assertTrue(await(() -> offline.done));
            assertEquals(6, offline.code);
        } finally {
            // Restoring the real schedulers keeps the TestScheduler out of the other tests.
            RxJavaHooks.reset();
            DeviceLink.stop();
        }
    }

    /**
     * Also counts LAN toggles the plug logged while its web server was down, which the fallback
     * check depends on. startsWith matches every namespace under Appliance.Control.Toggle.
     */
    private static int lanRequests(SimDevice device) {
        int n = 0;
        for (SimDevice.Received r : device.received()) {
            if (r.transport.equals("lan") && r.namespace().startsWith("Appliance.Control.Toggle")) {
                n++;
            }
        }
        return n;
    }

    /**
     * The device must have received at least one message; an empty list makes get throw.
     */
    private static SimDevice.Received last(SimDevice device) {
        List<SimDevice.Received> received = device.received();
        return received.get(received.size() - 1);
    }
}
