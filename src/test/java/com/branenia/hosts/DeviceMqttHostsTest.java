package com.branenia.hosts;

import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.data.remote.repo.SceneRepository2;
import com.branenia.model.protocol.OriginDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
        if (hosts != null) {
            hosts.stop();
        }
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
        assertEquals(new HashSet<>(Arrays.asList(strip.uuid, plug.uuid)), uuids);

        // brought up to date over MQTT (System.All, abilities, position)
        if (!StandIns.waitUntilSynced(45000, strip.uuid, plug.uuid)) {
            fail("not synced\n" + hosts.describe());
        }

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
        StandIns.Outcome<List<OriginDevice>> again = StandIns.await(SceneRepository2.getInstance().fetchDevices(), 10000);
        assertTrue(again.toString(), again.ok());
        for (OriginDevice d : again.value) {
            assertEquals(d.uuid.equals(plug.uuid) ? "Desk lamp" : hosts.cloud.device(d.uuid).devName, d.devName);
        }
    }

    static SimDevice.Received last(SimDevice device) {
        List<SimDevice.Received> received = device.received();
        return received.get(received.size() - 1);
    }
}
