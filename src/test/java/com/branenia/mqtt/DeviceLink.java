/*
 * Acts as the device and broker side of the app's MQTT link, so tests can run with no broker at
 * all. start leaves the state a login would: the session key, a closed broker port, the ack and
 * push topics, and a listener that records every payload the app sends. addPlug puts a device on
 * REGION into the app's device map. flush fakes the subscribe ack until a new payload is recorded
 * and returns it parsed. reply and push build a signed message and hand it to each REGION
 * connection's messageArrived, then run the main looper. The static sent list is shared by start,
 * capture and flush.
 */
package com.branenia.mqtt;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.dispatch.PushReceiver;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.Header;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.mqtt.MqttCenter;
import com.mivira.mqtt.MqttListener;
import com.mivira.mqtt.MqttListenerAdapter;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the app's device link without a broker. The test devices sit on a region whose
 * broker port is closed, so the app queues what it sends; flush() plays the broker's subscribe
 * ack (the app then publishes, seen through a global listener), and reply() / push() hand a
 * device message to the connection's own Paho callback, signed with the session key.
 */
public final class DeviceLink {
    /**
     * Replies signed with this key use the same key the app was given, so their signs match;
     * replies signed with any other key do not.
     */
    public static final String KEY = "tc-session-key";
    /**
     * The ack topic is both the from of every request and the topic that replies arrive on.
     */
    public static final String ACK = "/app/tc-user-ack/subscribe";
    public static final String PUSH = "/app/tc-user/subscribe";
    private static final String REGION = "tc-region";
    /**
     * The capture listener appends to this list and flush reads it; a copy-on-write list lets
     * flush read while another thread appends.
     */
    private static final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * Only sent payloads are recorded; connection events are ignored.
     */
    private static final MqttListener capture = new MqttListenerAdapter() {
        @Override
        public void onMessageSent(String topic, String payload, String messageId) {
            sent.add(payload);
        }

        @Override
        public void onConnectionChanged(boolean reconnect) {
        }

        @Override
        public void onConnectionLost(Throwable cause) {
        }
    };

    private DeviceLink() {
    }

    /** What reached the caller: success, or the failure's code and message. */
    public static class Outcome<T> extends ResponseCallback<T> {
        /**
         * The fields are volatile so await's condition reads the latest values whichever thread
         * the callback ran on.
         */
        public volatile boolean done;
        public volatile boolean success;
        public volatile int code;
        public volatile String message;

        @Override
        public void onSuccess(T t) {
            success = true;
            // done is written last, so once await sees it true, success, code and message are
            // already set.
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.message = msg;
            done = true;
        }
    }

    /** The session state a login leaves behind: key, ack and push topics, broker port. */
    public static void start() throws Exception {
        AccountManager.getInstance().key = KEY;
        // The socket is closed again before the app tries to connect, so the app finds nothing
        // listening and queues its requests.
        try (ServerSocket socket = new ServerSocket(0)) {
            AccountManager.getInstance().setPort(socket.getLocalPort());
        }
        DeviceCommander.getInstance().setSource(ACK);
        PushReceiver.initPushPath(PUSH);
        // The listener is added again on every start, since stop's logout removes listeners.
        MqttConnectionManager.getInstance().addGlobalListener(capture);
        // The list is emptied so that flush counts only this test's payloads.
        sent.clear();
    }

    /** Leaves as a logout does: devices, connections and listeners gone, for the tests that follow. */
    public static void stop() {
        AccountManager.getInstance().logout();
        // idle runs whatever the logout posted to the main looper before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plug as the cloud lists it (on or off), put in the app's device map. */
    public static OriginDevice addPlug(String uuid, String name, boolean on) {
        // The JSON is written with single quotes and turned into double quotes at 263. The region
        // must equal REGION so that deliver finds this device's connection.
        String json = "{'uuid':'" + uuid + "','devName':'" + name + "','devIconId':'device001','deviceType':'mss310',"
                + "'subType':'us','region':'" + REGION + "','domain':'127.0.0.1','reservedDomain':'127.0.0.1',"
                + "'channels':[{'toggle':{'onoff':" + (on ? 1 : 0) + ",'channel':0}}],"
                + "'system':{'online':{'status':1},'hardware':{'type':'mss310','subType':'us','version':'2.0.0'},"
                + "'firmware':{},'time':{'timezone':'UTC'}}}";
        OriginDevice device = JSON.parseObject(json.replace('\'', '"'), OriginDevice.class);
        // The device goes straight into the map, without any device list from the cloud.
        DeviceManager.getInstance().getDeviceMap().put(uuid, device);
        return device;
    }

    /** Plays the broker's subscribe ack until the app has published; returns the last request. */
    public static BaseBean flush() {
        // Only a payload sent after this call ends the wait.
        int before = sent.size();
        assertTrue("nothing was sent", await(() -> {
            ((MqttListener) MessageManager2.getInstance()).onSubscribed(ACK);
            return sent.size() > before;
        }));
        // If several payloads were sent, only the newest is returned.
        return JSON.parseObject(sent.get(sent.size() - 1), BaseBean.class);
    }

    /** The device's answer to a request, on the ack topic. */
    public static void reply(String uuid, BaseBean request, String method, JSONObject payload, boolean rightSign) {
        // The answer carries the request's messageId and namespace, so it names the request it
        // belongs to. method is, for example, SETACK or ERROR.
        deliver(ACK, message(request.header.messageId, request.header.namespace, method, uuid, payload, rightSign));
    }

    /** A message the device pushes by itself, on the push topic. */
    public static void push(String uuid, String namespace, JSONObject payload) {
        // A push gets a fresh id, md5(uuid + nanoTime), and is always signed with KEY.
        deliver(PUSH, message(md5(uuid + System.nanoTime()), namespace, "PUSH", uuid, payload, true));
    }

    /** Idles the main looper until the condition holds, for up to 5 s. */
    public static boolean await(BooleanSupplier condition) {
        // The deadline is 5000 ms of wall time. Each round moves the main looper forward by 10 ms,
        // runs due tasks, checks the condition, then sleeps 20 ms. The condition is always checked
        // at least once, and the method returns false on timeout or interrupt.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads with leading zeros, so a digest whose first byte is 0x0a gives "0a…"
            // rather than "a…". The 1 makes the number positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // This only wraps the checked exceptions; every Java platform must provide both MD5
            // and UTF-8.
            throw new RuntimeException(e);
        }
    }

    private static String message(String messageId, String namespace, String method, String uuid, JSONObject payload, boolean rightSign) {
        // The timestamp is in seconds, matching what the test asserts for the app's own headers.
        long timestamp = System.currentTimeMillis() / 1000;
        BaseBean bean = new BaseBean();
        bean.header = new Header();
        bean.header.messageId = messageId;
        bean.header.namespace = namespace;
        bean.header.method = method;
        bean.header.payloadVersion = 1;
        // The message claims to come from the device's publish topic.
        bean.header.from = "/appliance/" + uuid + "/publish";
        bean.header.timestamp = timestamp;
        // "another-key" makes the sign differ from md5(messageId + KEY + timestamp).
        bean.header.sign = md5(messageId + (rightSign ? KEY : "another-key") + timestamp);
        bean.payload = payload;
        return JSON.toJSONString(bean);
    }

    private static void deliver(String topic, String message) {
        // Only connections whose region is REGION get the message. If there are none, nothing is
        // delivered and no error is raised.
        for (MqttCenter center : MqttConnectionManager.getInstance().getConnections()) {
            if (REGION.equals(center.getRegion())) {
                // This calls the connection's Paho callback directly, as a broker message would
                // arrive.
                center.messageArrived(topic, new MqttMessage(message.getBytes()));
            }
        }
        // The looper is run so that what the app posts in answer is done before reply or push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
