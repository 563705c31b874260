package com.branenia.hosts;

import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.model.protocol.OriginDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Device list and control over MQTT through DeviceManager, against the cloud, broker and devices. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceMqttHostsTest {
    private StandIns hosts;
    private SimDevice strip;
    private SimDevice plug;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        CloudStandIn.Account account = hosts.cloud.createAccount("dev@example.com", "secret12");
        strip = hosts.addDevice(account, SimDevice.Kind.STRIP, true);
        plug = hosts.addDevice(account, SimDevice.Kind.PLUG_7688, true);
        StandIns.phoneOnMobile();
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login("dev@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
        hosts.stop();
    }

    @Test
    public void listsDevicesAndTogglesOverMqtt() {
        DeviceManager dm = DeviceManager.getInstance();
        StandIns.Outcome<List<OriginDevice>> list = StandIns.await(dm.getAllDevices().first(), 15000);
        assertTrue(list.toString(), list.ok());
        HashSet<String> uuids = new HashSet<>();
        for (OriginDevice d : list.value) {
            uuids.add(d.uuid);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(strip.uuid, plug.uuid)), uuids);

        // brought up to date over MQTT (System.All)
        assertTrue(hosts.describe(), StandIns.waitFor(20000, () -> synced(strip.uuid) && synced(plug.uuid)));

        StandIns.Outcome<Void> toggle = StandIns.await(dm.setToggle2(strip.uuid, true, 1), 20000);
        assertTrue(toggle.toString(), toggle.ok());
        assertTrue(strip.isOn(1));
        assertEquals("mqtt", last(strip).transport);
        assertEquals(1, dm.findDevice(strip.uuid).getChannels().get(1).toggle.onoff);

        // a push from the device reaches the app's device store
        strip.pushToggleX(2, true);
        assertTrue(StandIns.waitFor(10000, () -> dm.findDevice(strip.uuid).getChannels().get(2).toggle.onoff == 1));
        plug.pushToggle(true);
        assertTrue(StandIns.waitFor(10000, () -> dm.findDevice(plug.uuid).getChannels().get(0).toggle.onoff == 1));

        assertTrue(StandIns.await(dm.setToggle2(plug.uuid, false, 0), 20000).ok());
        assertFalse(plug.isOn(0));

        // a renamed device is listed with its new name
        assertTrue(StandIns.await(dm.setDeviceName2(plug.uuid, "Desk lamp"), 10000).ok());
        assertEquals("Desk lamp", hosts.cloud.device(plug.uuid).devName);
    }

    static boolean synced(String uuid) {
        OriginDevice d = DeviceManager.getInstance().findDevice(uuid);
        return d != null && !d.isFake && d.system != null && d.system.firmware != null
                && d.system.firmware.innerIp != null && !d.system.firmware.innerIp.isEmpty();
    }

    static SimDevice.Received last(SimDevice device) {
        List<SimDevice.Received> received = device.received();
        return received.get(received.size() - 1);
    }
}
