/*
 * The shared setup of the host stand-ins, used by the tests and the start command (under
 * Robolectric): starts the cloud API, the MQTT broker and the S3 stand-in on 127.0.0.1 with ports
 * chosen at run time, makes the JVM trust the broker, points the app at them through its own
 * settings (AccountManager.setHttpUrl / setHost / setSecondHost / setPort and
 * BraneniaConfig.setServerConfig; LanGateway.setBaseLanUrl for a device's setup address), makes
 * simulated devices, and puts the phone on a device's Wi-Fi (Robolectric shadows). waitFor / await
 * idle the paused main looper while they wait for background work.
 */
package com.branenia.hosts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.branenia.BraneniaConfig;
import com.branenia.branenia.utils.S3UploadManager;
import com.branenia.data.account.AccountManager;
import com.branenia.data.device.sync.DeviceSync;
import com.branenia.data.devices.DeviceManager;
import com.branenia.lan.LanGateway;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.utils.PrefsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import rx.Observable;
import rx.Subscriber;

import static org.robolectric.Shadows.shadowOf;

public class StandIns {
    public final CloudStandIn cloud;
    public final BrokerStandIn broker;
    public final S3StandIn s3;
    private final List<SimDevice> devices = new ArrayList<>();
    /** The app's settings before pointApp, put back by stop(). */
    private Object[] before;

    private StandIns(CloudStandIn cloud, BrokerStandIn broker, S3StandIn s3) {
        this.cloud = cloud;
        this.broker = broker;
        this.s3 = s3;
    }

    /** Starts the three stand-ins and makes the JVM trust the broker's certificate. */
    public static StandIns start() throws Exception {
        if (Boolean.getBoolean("hosts.log") || System.getenv("HOSTS_LOG") != null) {
            ShadowLog.stream = System.out;
        }
        trustBroker();
        CloudStandIn cloud = new CloudStandIn().start();
        BrokerStandIn broker = new BrokerStandIn(cloud).start();
        S3StandIn s3 = new S3StandIn().start();
        return new StandIns(cloud, broker, s3);
    }

    /** For a test: a fresh session (freshSession), then starts them and points the app at them. */
    public static StandIns startAndPointApp() throws Exception {
        freshSession();
        StandIns hosts = start();
        hosts.pointApp();
        return hosts;
    }

    /**
     * The platform's default trust (what the app's MQTT SSLContext uses) reads the JVM trust
     * store: here tls/trust.p12, which holds the broker's certificate. The app's client key store
     * is BKS, which BouncyCastle reads.
     */
    public static void trustBroker() throws Exception {
        URL url = StandIns.class.getResource("/tls/trust.p12");
        if (url == null) {
            throw new IllegalStateException("missing test resource /tls/trust.p12");
        }
        File file;
        if ("file".equals(url.getProtocol())) {
            file = new File(url.toURI());
        } else {
            file = File.createTempFile("trust", ".p12");
            file.deleteOnExit();
            try (InputStream in = url.openStream(); FileOutputStream out = new FileOutputStream(file)) {
                out.write(SimDevice.readAll(in));
            }
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", BrokerStandIn.PASSWORD);
        // Conscrypt (Robolectric's TLS provider) keeps the default trust manager it made first in
        // this JVM: have it made again from the trust store set above.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            try {
                Field cached = conscrypt.getClass().getClassLoader()
                        .loadClass("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
                cached.setAccessible(true);
                cached.set(null, null);
            } catch (ReflectiveOperationException ignored) {
                // another Conscrypt: nothing cached under that name
            }
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
    }

    /** Points the app's cloud URL and MQTT host / port at the stand-ins, by its own settings. */
    public void pointApp() {
        if (before == null) {
            AccountManager am = AccountManager.getInstance();
            before = new Object[]{BraneniaConfig.baseUrl, BraneniaConfig.smartBaseUrl, BraneniaConfig.baseHost,
                    BraneniaConfig.port, BraneniaConfig.smartHost, am.getHttpUrl(), am.getHost(), am.getSecondHost(), am.getPort()};
        }
        String url = cloud.baseUrl();
        BraneniaConfig.setServerConfig(url, url, "127.0.0.1", broker.port(), "localhost");
        AccountManager account = AccountManager.getInstance();
        account.setHttpUrl(url);
        account.setHost("127.0.0.1");
        account.setSecondHost("localhost");
        account.setPort(broker.port());
        useStandInS3Credentials();
    }

    /**
     * Before the app sets up AWS (MBaseActivity.initAwsClient): static credentials for its S3
     * client instead of a Cognito identity, so no AWS host is asked for one.
     */
    public static void useStandInS3Credentials() {
        AWSMobileClient.getInstance().setCredentialsProvider(
                new StaticCredentialsProvider(new BasicAWSCredentials("stand-in", "stand-in")));
    }

    /**
     * After the app set up AWS (S3UploadManager.init built its TransferUtility): points that S3
     * client at the S3 stand-in with the SDK's endpoint setting. False while it isn't built yet.
     */
    public boolean pointS3() throws Exception {
        TransferUtility transfers = S3UploadManager.getInstance().getTransferUtility();
        if (transfers == null) {
            return false;
        }
        Field field = TransferUtility.class.getDeclaredField("s3");
        field.setAccessible(true);
        ((AmazonS3) field.get(transfers)).setEndpoint(s3.endpoint());
        return true;
    }

    /**
     * For a test: drops what an earlier test in this JVM left in the app's singletons (session,
     * preferences (kept by the PrefsManager singleton), device store, MQTT connections, the common
     * config fetched from an earlier stand-in, an S3 client set up with the Cognito identity).
     */
    public static void freshSession() throws Exception {
        PrefsManager.getInstance().clearAll();
        AccountManager.getInstance().logout();
        DeviceManager.getInstance().clearConfig();
        Field field = S3UploadManager.class.getDeclaredField("transferUtility");
        field.setAccessible(true);
        field.set(S3UploadManager.getInstance(), null);
    }

    /** Points the app's LAN setup address at a device (as on the device's hotspot). */
    public static void pointLanAt(SimDevice device) {
        LanGateway.getInstance().setBaseLanUrl(device.lanUrl());
    }

    /** A new simulated device the cloud knows (not bound to anyone). */
    public SimDevice newDevice(SimDevice.Kind kind) throws Exception {
        String uuid = Protocol.randomHex(32);
        StringBuilder mac = new StringBuilder("48:e1:e9");
        for (int i = 0; i < 3; i++) {
            mac.append(':').append(String.format(Locale.US, "%02x", Protocol.randomInt(256)));
        }
        SimDevice device = new SimDevice(kind, uuid, mac.toString(), BrokerStandIn.clientSocketFactory());
        cloud.register(device);
        synchronized (devices) {
            devices.add(device);
        }
        return device;
    }

    /** A new device bound to the account (as after setup) and, if online, connected. */
    public SimDevice addDevice(CloudStandIn.Account account, SimDevice.Kind kind, boolean online) throws Exception {
        SimDevice device = newDevice(kind);
        cloud.addDevice(account, device, online);
        return device;
    }

    /** What went on at the hosts: broker logins, messages, cloud calls (for failure messages). */
    public String describe() {
        StringBuilder sb = new StringBuilder("logins ").append(broker.logins()).append('\n');
        for (BrokerStandIn.Published p : broker.published()) {
            sb.append("mqtt ").append(p).append('\n');
        }
        for (CloudStandIn.Call c : cloud.calls()) {
            sb.append("http ").append(c.path).append('\n');
        }
        synchronized (devices) {
            for (SimDevice d : devices) {
                sb.append(d).append(" got ").append(d.received()).append('\n');
            }
        }
        return sb.toString();
    }

    public void stop() {
        synchronized (devices) {
            for (SimDevice d : devices) {
                d.close();
            }
            devices.clear();
        }
        try {
            broker.stop();
        } catch (Exception ignored) {
        }
        cloud.stop();
        s3.stop();
        if (before != null) {
            BraneniaConfig.setServerConfig((String) before[0], (String) before[1], (String) before[2], (Integer) before[3], (String) before[4]);
            AccountManager am = AccountManager.getInstance();
            if (before[5] != null && !((String) before[5]).isEmpty()) {
                am.setHttpUrl((String) before[5]);
            }
            am.setHost((String) before[6]);
            am.setSecondHost((String) before[7]);
            am.setPort((Integer) before[8]);
            before = null;
        }
    }

    // ------------------------------------------------------------------ the phone's network

    /** The phone on a Wi-Fi network whose access point is bssid. */
    public static void phoneOnWifi(String ssid, String bssid) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("\"" + ssid + "\"");
        shadowOf(wifiInfo).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    /** The phone on a mobile network (no Wi-Fi). */
    public static void phoneOnMobile() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    // ------------------------------------------------------------------ waiting

    /** The app's copy of the device came from the device itself (System.All) and its abilities and position are in. */
    public static boolean synced(String uuid) {
        OriginDevice d = DeviceManager.getInstance().findDevice(uuid);
        return d != null && !d.isFake && d.system != null && d.system.firmware != null
                && d.system.firmware.innerIp != null && !d.system.firmware.innerIp.isEmpty()
                && d.getAbilities() != null && !d.getAbilities().isEmpty() && d.position != null;
    }

    /**
     * Waits until DeviceManager has brought each device up to date over MQTT. Paho 1.2.0 can drop
     * one of two QoS 0 publishes sent back to back (its issue 477, fixed in 1.2.1), and the app
     * sends the queued System.All requests of all devices at once: a device whose request was lost
     * is synced again after the app's 15 s reply timeout, as the app does after a reconnect.
     */
    public static boolean waitUntilSynced(long timeoutMs, String... uuids) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            boolean all = waitFor(Math.min(18000, Math.max(0, end - System.currentTimeMillis())), () -> {
                for (String uuid : uuids) {
                    if (!synced(uuid)) {
                        return false;
                    }
                }
                return true;
            });
            if (all) {
                return true;
            }
            for (String uuid : uuids) {
                if (!synced(uuid)) {
                    DeviceSync.sync(uuid);
                }
            }
        }
        return false;
    }

    /** Idles the paused main looper until the condition holds or the time is up. */
    public static boolean waitFor(long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The outcome of an Observable: its last value, or its error. */
    public static class Outcome<T> {
        public volatile T value;
        public volatile Throwable error;
        volatile boolean done;

        public boolean ok() {
            return done && error == null;
        }

        @Override
        public String toString() {
            return error != null ? "error " + error : "value " + value;
        }
    }

    /** Subscribes and waits (idling the main looper) until it completes or fails. */
    public static <T> Outcome<T> await(Observable<T> observable, long timeoutMs) {
        Outcome<T> outcome = new Outcome<>();
        Subscriber<T> subscriber = new Subscriber<T>() {
            @Override
            public void onCompleted() {
                outcome.done = true;
            }

            @Override
            public void onError(Throwable e) {
                outcome.error = e;
                outcome.done = true;
            }

            @Override
            public void onNext(T t) {
                outcome.value = t;
            }
        };
        observable.subscribe(subscriber);
        if (!waitFor(timeoutMs, () -> outcome.done)) {
            subscriber.unsubscribe();
            outcome.error = new AssertionError("no result within " + timeoutMs + " ms");
        }
        return outcome;
    }
}
