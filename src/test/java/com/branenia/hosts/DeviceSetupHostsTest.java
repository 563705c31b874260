package com.branenia.hosts;

import android.util.Base64;

import com.branenia.data.account.AccountManager;
import com.branenia.data.remote.repo.SceneRepository2;
import com.branenia.lan.LanGateway;
import com.branenia.model.protocol.OriginDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The LAN setup of a new device (its hotspot address set by LanGateway.setBaseLanUrl), then the cloud lists it online. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceSetupHostsTest {
    private StandIns hosts;
    private CloudStandIn.Account account;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
        account = hosts.cloud.createAccount("setup@example.com", "secret12");
        assertTrue(StandIns.await(AccountManager.getInstance()
                .login("setup@example.com", "secret12", "Acme", "com.branenia.branenia", "1.3.4"), 10000).ok());
    }

    @After
    public void tearDown() {
        AccountManager.getInstance().logout();
        if (hosts != null) {
            hosts.stop();
        }
    }

    @Test
    public void setsUpANewPlug() throws Exception {
        SimDevice plug = hosts.newDevice(SimDevice.Kind.PLUG_7687);
        StandIns.pointLanAt(plug);
        LanGateway lan = LanGateway.getInstance();
        AccountManager am = AccountManager.getInstance();

        StandIns.Outcome<OriginDevice> info = StandIns.await(lan.getDeviceInfo(), 10000);
        assertTrue(info.toString(), info.ok());
        assertEquals(plug.uuid, info.value.system.hardware.uuid);
        assertTrue(StandIns.await(lan.configWifi(am.getUserId(), am.getKey(), am.getHost(), am.getPort(),
                am.getSecondHost(), am.getSecondPort()), 10000).ok());
        String ssid = Base64.encodeToString("Home".getBytes(), Base64.NO_WRAP);
        String password = Base64.encodeToString("wifi-pass".getBytes(), Base64.NO_WRAP);
        assertTrue(StandIns.await(lan.configStaticIp(ssid, password, 6, 6, 3, "a0:b1:c2:d3:e4:f5"), 10000).ok());

        // the plug joins the network, logs in to the broker and the cloud binds it to the account
        assertTrue(StandIns.waitFor(10000, () -> hosts.cloud.device(plug.uuid) != null && plug.isConnected()));
        assertEquals(account.userId, hosts.cloud.device(plug.uuid).userId);
        StandIns.Outcome<OriginDevice> bound = StandIns.await(SceneRepository2.getInstance().fetchDevice(plug.uuid), 10000);
        assertTrue(bound.toString(), bound.ok());
        assertNotNull(bound.value);
        assertEquals(OriginDevice.ONLINE, bound.value.getOnlineStatus());
    }
}
