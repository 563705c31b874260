package com.branenia.hosts;

import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The same toggle over the LAN when the phone is on the device's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceLanHostsTest {
    private StandIns hosts;
    private SimDevice strip;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        CloudStandIn.Account account = hosts.cloud.createAccount("lan@example.com", "secret12");
        strip = hosts.addDevice(account, SimDevice.Kind.STRIP, true);
        // the phone's access point is the router the device reports (the app compares all but the last byte)
        StandIns.phoneOnWifi("Home", strip.wifiMac().substring(0, 15) + "01");
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login("lan@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
        if (hosts != null) {
            hosts.stop();
        }
    }

    @Test
    public void togglesOverLan() {
        DeviceManager dm = DeviceManager.getInstance();
        assertTrue(StandIns.await(dm.getAllDevices().first(), 15000).ok());
        if (!StandIns.waitUntilSynced(45000, strip.uuid)) {
            fail("not synced\n" + hosts.describe());
        }
        assertTrue(dm.findDevice(strip.uuid).canLocalControl());

        StandIns.Outcome<Void> toggle = StandIns.await(dm.setToggle2(strip.uuid, true, 1), 20000);
        assertTrue(toggle.toString(), toggle.ok());
        assertTrue(strip.isOn(1));
        SimDevice.Received last = DeviceMqttHostsTest.last(strip);
        assertEquals("lan", last.transport);
        assertEquals("Appliance.Control.ToggleX", last.namespace());
        assertEquals(1, dm.findDevice(strip.uuid).getChannels().get(1).toggle.onoff);
    }
}
