/*
 * A plain stand-in for one Wi-Fi device (plug on the 7688 or 7687 protocol, multi-channel strip,
 * bulb, wall switch, protector, outdoor plug), used by the tests and the start command. It keeps
 * its own state and answers the app's GET / SET / DELETE messages from it, both as an MQTT client on
 * /appliance/<uuid>/subscribe (replying to the request's header.from topic) and on its LAN
 * endpoint POST http://127.0.0.1:<port>/config (its innerIp is "127.0.0.1:<port>"). Every change
 * is pushed to /app/<userId>/subscribe with header.from "/appliance/<uuid>/publish". Replies and
 * pushes are signed md5(messageId + key + timestamp) with the key it got from Config.Key; before
 * it has a key it echoes the request's timestamp and sign. It logs in to the broker as client id
 * "fmware:<uuid>", user name its MAC, password "<userId>_" + md5(mac + key). It does not check
 * the LAN Authorization header.
 */
package com.branenia.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

public class SimDevice {

    public enum Kind {
        /** mss310, hardware 1.0.0, MT7688: Control.Toggle / Timer / Trigger / Consumption. */
        PLUG_7688("mss310", "1.0.0", "MT7688", "1.1.13", 1),
        /** mss310, hardware 2.0.0, MT7687: Control.ToggleX / TimerX / TriggerX / ConsumptionX. */
        PLUG_7687("mss310", "2.0.0", "MT7687", "2.1.1", 1),
        /** mss425e strip: channel 0 switches all, 1-3 outlets, 4 USB. */
        STRIP("mss425e", "2.0.0", "MT7687", "2.1.1", 5),
        /** msl120 bulb: ToggleX channel 0 and Control.Light. */
        BULB("msl120", "2.0.0", "MT7687", "2.1.1", 1),
        /** mss530h wall switch: channel 0 switches all, 1-3 gangs. */
        WALL_SWITCH("mss530h", "2.0.0", "MT7687", "2.1.1", 4),
        /** mss426s protector: channel 0 switches all, 1-5 outlets. */
        PROTECTOR("mss426s", "2.0.0", "MT7687", "2.1.1", 6),
        /** mss620 outdoor plug: channel 0 switches both, 1-2 outlets. */
        OUTDOOR_PLUG("mss620", "2.0.0", "MT7687", "2.1.1", 3),
        /** mss110 mini plug (us), old firmware: the app limits its Wi-Fi password (no ';', 32 once Base64-encoded). */
        PLUG_MINI("mss110", "1.0.0", "MT7688", "1.1.14", 1);

        final String type;
        final String hardware;
        final String chip;
        final String firmware;
        final int channels;

        Kind(String type, String hardware, String chip, String firmware, int channels) {
            this.type = type;
            this.hardware = hardware;
            this.chip = chip;
            this.firmware = firmware;
            this.channels = channels;
        }

        public boolean legacy() {
            return "MT7688".equals(chip);
        }
    }

    /** One request the device received: "mqtt" or "lan", and the message. */
    public static class Received {
        public final String transport;
        public final JSONObject message;

        Received(String transport, JSONObject message) {
            this.transport = transport;
            this.message = message;
        }

        public String namespace() {
            return message.getJSONObject("header").getString("namespace");
        }

        public String method() {
            return message.getJSONObject("header").getString("method");
        }

        @Override
        public String toString() {
            return transport + " " + method() + " " + namespace();
        }
    }

    public final String uuid;
    public final String mac;
    public final Kind kind;
    /** The region the device reports (hardware subType), "us" unless a test sets another. */
    public volatile String subType = "us";
    private volatile String firmwareVersion;
    private String upgradeTarget;

    private final int[] onoff;
    private final int[] lmTime;
    private final JSONObject[] lights;
    private final Map<String, JSONObject> timers = new LinkedHashMap<>();
    private final Map<String, JSONObject> triggers = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private JSONObject position;
    private int dndMode;
    private volatile int maxCmdNum = 5;
    private JSONObject time = new JSONObject();
    private int signal = 85;
    private String wifiMac = "a0:b1:c2:d3:e4:f5";
    private JSONObject wifi;
    private JSONObject keyConfig;
    private JSONArray wifiList = new JSONArray();
    /** The home network's password: with another one in Config.Wifi the device never gets online (null: any). */
    private String homePassword;
    private final Map<String, Integer> failNext = new HashMap<>();
    /** LAN requests are answered HTTP 500 (the device's web server is down). */
    private volatile boolean lanDown;
    private final Map<String, Integer> failing = new HashMap<>();

    private volatile String userId;
    private volatile String key;
    private volatile String brokerHost;
    private volatile int brokerPort;

    private final HttpServer lan;
    private volatile MqttAsyncClient mqtt;
    private final SSLSocketFactory socketFactory;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "sim-device");
        t.setDaemon(true);
        return t;
    });
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final List<JSONObject> pushes = new CopyOnWriteArrayList<>();

    public SimDevice(Kind kind, String uuid, String mac, SSLSocketFactory socketFactory) throws IOException {
        this.kind = kind;
        this.uuid = uuid;
        this.mac = mac;
        this.socketFactory = socketFactory;
        this.firmwareVersion = kind.firmware;
        this.onoff = new int[kind.channels];
        this.lmTime = new int[kind.channels];
        this.lights = new JSONObject[kind.channels];
        if (kind == Kind.BULB) {
            JSONObject light = new JSONObject();
            light.put("capacity", 6);
            light.put("channel", 0);
            light.put("rgb", 16753920);
            light.put("temperature", 50);
            light.put("luminance", 80);
            lights[0] = light;
        }
        time.put("timestamp", now());
        time.put("timezone", "");
        time.put("timeRule", new JSONArray());
        JSONObject network = new JSONObject();
        network.put("ssid", Base64.getEncoder().encodeToString("Home".getBytes(StandardCharsets.UTF_8)));
        network.put("bssid", wifiMac);
        network.put("channel", 6);
        network.put("encryption", 6);
        network.put("cipher", 3);
        network.put("signal", 90);
        wifiList.add(network);

        lan = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lan.createContext("/config", this::serveLan);
        lan.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sim-device-lan");
            t.setDaemon(true);
            return t;
        }));
        lan.start();
    }

    // ------------------------------------------------------------------ test API

    public int lanPort() {
        return lan.getAddress().getPort();
    }

    /** The device's innerIp as it reports it: host and LAN port. */
    public String innerIp() {
        return "127.0.0.1:" + lanPort();
    }

    /** The base URL the app's LanGateway.setBaseLanUrl takes during setup. */
    public String lanUrl() {
        return "http://" + innerIp();
    }

    public synchronized boolean isOn(int channel) {
        return onoff[channel] == 1;
    }

    public synchronized JSONObject light() {
        return lights[0] == null ? null : (JSONObject) lights[0].clone();
    }

    public synchronized Map<String, JSONObject> timers() {
        return new LinkedHashMap<>(timers);
    }

    public synchronized Map<String, JSONObject> triggers() {
        return new LinkedHashMap<>(triggers);
    }

    public synchronized JSONObject position() {
        return position;
    }

    public synchronized int dndMode() {
        return dndMode;
    }

    public synchronized JSONObject time() {
        return (JSONObject) time.clone();
    }

    /** The last Config.Wifi payload, or null. */
    public synchronized JSONObject wifiConfig() {
        return wifi;
    }

    /** The last Config.Key payload, or null. */
    public synchronized JSONObject keyConfig() {
        return keyConfig;
    }

    public String firmwareVersion() {
        return firmwareVersion;
    }

    public String userId() {
        return userId;
    }

    public String key() {
        return key;
    }

    /** The router MAC the device reports as firmware.wifiMac (the app compares it with its BSSID). */
    public synchronized String wifiMac() {
        return wifiMac;
    }

    public synchronized void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public synchronized void setSignal(int signal) {
        this.signal = signal;
    }

    public synchronized void setWifiList(JSONArray list) {
        this.wifiList = list;
    }

    /** The device joins the home network (and gets online) only with this password. */
    public synchronized void setHomePassword(String password) {
        this.homePassword = password;
    }

    /** The version the next Control.Upgrade installs. */
    public synchronized void setUpgradeTarget(String version) {
        this.upgradeTarget = version;
    }

    /** From now on LAN requests are received but answered HTTP 500 (down) or served again (false). */
    public void setLanDown(boolean down) {
        this.lanDown = down;
    }

    /** The next request in this namespace is answered ERROR with this code. */
    public synchronized void failNext(String namespace, int code) {
        failNext.put(namespace, code);
    }

    /** Every request in this namespace is answered ERROR with this code, until called with code 0. */
    public synchronized void failAll(String namespace, int code) {
        if (code == 0) {
            failing.remove(namespace);
        } else {
            failing.put(namespace, code);
        }
    }

    /** The time zone the device keeps, as the app sets it during setup (System.Time). */
    public synchronized void setTimezone(String zone) {
        time.put("timezone", zone);
    }

    /** How many commands one Control.Multiple may carry (its ability says so); 5 unless set. */
    public void setMaxCmdNum(int maxCmdNum) {
        this.maxCmdNum = maxCmdNum;
    }

    /** A timer (Timer / TimerX payload) the device already holds, as if set earlier. */
    public synchronized void holdTimer(JSONObject timer) {
        timers.put(timer.getString("id"), timer);
        counts.put(timer.getString("id"), 1);
    }

    /** A trigger (Trigger / TriggerX payload) the device already holds, as if set earlier. */
    public synchronized void holdTrigger(JSONObject trigger) {
        triggers.put(trigger.getString("id"), trigger);
        counts.put(trigger.getString("id"), 1);
    }

    public List<Received> received() {
        return new ArrayList<>(received);
    }

    public List<JSONObject> pushes() {
        return new ArrayList<>(pushes);
    }

    public boolean isConnected() {
        MqttAsyncClient client = mqtt;
        return client != null && client.isConnected();
    }

    /** Gives the device an owner and a broker as Config.Key would (without the LAN setup). */
    public synchronized void configure(String userId, String key, String host, int port) {
        this.userId = userId;
        this.key = key;
        this.brokerHost = host;
        this.brokerPort = port;
    }

    /** Switched by hand: changes the channel and pushes the new state. */
    public void pushToggleX(int channel, boolean on) {
        synchronized (this) {
            setChannel(channel, on);
        }
        pushToggleChange(channel);
    }

    /** The 7688 form of pushToggleX (channel 0). */
    public void pushToggle(boolean on) {
        pushToggleX(0, on);
    }

    /** Connects to the broker (online) or disconnects (offline). */
    public void setOnline(boolean online) throws Exception {
        if (online) {
            connect();
        } else {
            disconnect();
        }
    }

    public void close() {
        disconnect();
        lan.stop(0);
        timer.shutdownNow();
    }

    // ------------------------------------------------------------------ MQTT

    public synchronized void connect() throws Exception {
        if (isConnected()) {
            return;
        }
        if (key == null || brokerHost == null) {
            throw new IllegalStateException("device " + uuid + " has no key or broker yet");
        }
        MqttAsyncClient client = new MqttAsyncClient("ssl://" + brokerHost + ":" + brokerPort, "fmware:" + uuid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setKeepAliveInterval(30);
        options.setUserName(mac);
        options.setPassword((userId + "_" + Protocol.md5(mac + key)).toCharArray());
        options.setSocketFactory(socketFactory);
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                onMqttMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        client.connect(options).waitForCompletion(10000);
        client.subscribe("/appliance/" + uuid + "/subscribe", 1).waitForCompletion(10000);
        mqtt = client;
        JSONObject online = new JSONObject();
        JSONObject status = new JSONObject();
        status.put("status", 1);
        online.put("online", status);
        push("Appliance.System.Online", online);
    }

    public synchronized void disconnect() {
        MqttAsyncClient client = mqtt;
        mqtt = null;
        if (client != null) {
            try {
                client.disconnect().waitForCompletion(5000);
            } catch (Exception ignored) {
            }
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }

    private void onMqttMessage(String text) {
        JSONObject request;
        try {
            request = JSON.parseObject(text);
        } catch (Exception e) {
            return;
        }
        received.add(new Received("mqtt", request));
        deferred.set(new ArrayList<>());
        List<Object[]> held;
        JSONObject reply;
        try {
            reply = handle(request);
        } finally {
            held = deferred.get();
            deferred.remove();
        }
        if (reply != null) {
            String to = request.getJSONObject("header").getString("from");
            if (to != null && to.startsWith("/")) {
                publish(to, reply);
            }
        }
        flush(held);
        afterReply(request);
    }

    /** Pushes caused by a request go out after its reply. */
    private final ThreadLocal<List<Object[]>> deferred = new ThreadLocal<>();

    private void flush(List<Object[]> pending) {
        for (Object[] p : pending) {
            push((String) p[0], (JSONObject) p[1]);
        }
    }

    private void publish(String topic, JSONObject message) {
        MqttAsyncClient client = mqtt;
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            MqttMessage m = new MqttMessage(message.toJSONString().getBytes(StandardCharsets.UTF_8));
            m.setQos(1);
            client.publish(topic, m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void push(String namespace, JSONObject payload) {
        List<Object[]> pending = deferred.get();
        if (pending != null) {
            pending.add(new Object[]{namespace, payload});
            return;
        }
        if (userId == null || key == null) {
            return;
        }
        JSONObject message = Protocol.message(namespace, "PUSH", "/appliance/" + uuid + "/publish", key, payload);
        pushes.add(message);
        publish("/app/" + userId + "/subscribe", message);
    }

    // ------------------------------------------------------------------ LAN

    private void serveLan(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            received.add(new Received("lan", request));
            if (lanDown) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            deferred.set(new ArrayList<>());
            List<Object[]> held;
            JSONObject reply;
            try {
                reply = handle(request);
            } finally {
                held = deferred.get();
                deferred.remove();
            }
            byte[] out = (reply == null ? "{}" : reply.toJSONString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
            flush(held);
            afterReply(request);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ protocol

    /** Answers one request; null for messages that get no reply. */
    JSONObject handle(JSONObject request) {
        JSONObject header = request.getJSONObject("header");
        JSONObject payload = request.getJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        String namespace = header.getString("namespace");
        String method = header.getString("method");
        if ("PUSH".equals(method)) {
            if ("Appliance.Control.Unbind".equals(namespace)) {
                return null;
            }
        }
        Integer code;
        synchronized (this) {
            code = failNext.remove(namespace);
            if (code == null) {
                code = failing.get(namespace);
            }
            if (code == null && key != null && !Protocol.signValid(header, key)) {
                code = 1023;
            }
        }
        if (code != null) {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("detail", "error " + code);
            JSONObject errorPayload = new JSONObject();
            errorPayload.put("error", error);
            return reply(header, "ERROR", errorPayload);
        }
        JSONObject answer = answer(namespace, method, payload);
        if (answer == null) {
            JSONObject error = new JSONObject();
            error.put("code", 5000);
            error.put("detail", "unsupported " + method + " " + namespace);
            JSONObject errorPayload = new JSONObject();
            errorPayload.put("error", error);
            return reply(header, "ERROR", errorPayload);
        }
        return reply(header, method + "ACK", answer);
    }

    private JSONObject reply(JSONObject requestHeader, String method, JSONObject payload) {
        String messageId = requestHeader.getString("messageId");
        JSONObject header = new JSONObject();
        header.put("messageId", messageId);
        header.put("namespace", requestHeader.getString("namespace"));
        header.put("method", "DELETEACK".equals(method) ? "DELACK" : method);
        header.put("payloadVersion", 1);
        header.put("from", "/appliance/" + uuid + "/publish");
        String k = key;
        if (k == null) {
            // no key yet: the request's own timestamp and sign carry over
            header.put("timestamp", requestHeader.getLongValue("timestamp"));
            header.put("sign", requestHeader.getString("sign"));
        } else {
            long now = System.currentTimeMillis();
            header.put("timestamp", now / 1000);
            header.put("timestampMs", (int) (now % 1000));
            header.put("sign", Protocol.sign(messageId, k, now / 1000));
        }
        JSONObject message = new JSONObject();
        message.put("header", header);
        message.put("payload", payload);
        return message;
    }

    /** Work that follows a reply: pushes and the delayed steps of upgrade, Wi-Fi join, unbind. */
    private void afterReply(JSONObject request) {
        JSONObject header = request.getJSONObject("header");
        String namespace = header.getString("namespace");
        String method = header.getString("method");
        if ("Appliance.Control.Unbind".equals(namespace) && "PUSH".equals(method)) {
            push("Appliance.Control.Unbind", new JSONObject());
            timer.schedule(() -> {
                disconnect();
                synchronized (SimDevice.this) {
                    userId = null;
                    key = null;
                }
            }, 300, TimeUnit.MILLISECONDS);
        }
    }

    private JSONObject answer(String namespace, String method, JSONObject p) {
        JSONObject out = new JSONObject();
        switch (namespace + " " + method) {
            case "Appliance.System.All GET":
                out.put("all", all());
                return out;
            case "Appliance.System.Ability GET":
                out.put("ability", ability());
                return out;
            case "Appliance.System.Hardware GET":
                out.put("hardware", hardware());
                return out;
            case "Appliance.System.Firmware GET":
                out.put("firmware", firmware());
                return out;
            case "Appliance.System.Online GET": {
                JSONObject online = new JSONObject();
                online.put("status", isConnected() ? 1 : 2);
                out.put("online", online);
                return out;
            }
            case "Appliance.System.Time GET":
                synchronized (this) {
                    out.put("time", time());
                }
                return out;
            case "Appliance.System.Time SET":
                synchronized (this) {
                    JSONObject t = p.getJSONObject("time");
                    if (t != null) {
                        time.putAll(t);
                        if (!t.containsKey("timestamp")) {
                            time.put("timestamp", now());
                        }
                    }
                }
                return out;
            case "Appliance.System.Position GET":
                synchronized (this) {
                    out.put("position", position == null ? new JSONObject() : position);
                }
                return out;
            case "Appliance.System.Position SET":
                synchronized (this) {
                    position = p.getJSONObject("position");
                }
                return out;
            case "Appliance.System.DNDMode GET": {
                JSONObject mode = new JSONObject();
                synchronized (this) {
                    mode.put("mode", dndMode);
                }
                out.put("DNDMode", mode);
                return out;
            }
            case "Appliance.System.DNDMode SET":
                synchronized (this) {
                    JSONObject mode = p.getJSONObject("DNDMode");
                    if (mode != null) {
                        dndMode = mode.getIntValue("mode");
                    }
                }
                return out;
            case "Appliance.System.Runtime GET": {
                JSONObject runtime = new JSONObject();
                synchronized (this) {
                    runtime.put("signal", signal);
                }
                out.put("runtime", runtime);
                return out;
            }
            case "Appliance.System.Debug GET": {
                JSONObject debug = new JSONObject();
                JSONObject system = new JSONObject();
                system.put("version", firmwareVersion);
                // The uptime is a fixed string in this stub and never grows, unlike a running
                // device, whose uptime increases.
                system.put("sysUpTime", "1h2m3s");
                JSONObject network = new JSONObject();
                network.put("linkStatus", "connected");
                network.put("signal", signal);
                network.put("innerIp", innerIp());
                JSONObject cloud = new JSONObject();
                cloud.put("activeServer", brokerHost);
                cloud.put("mainServer", brokerHost);
                cloud.put("mainPort", brokerPort);
                debug.put("system", system);
                debug.put("network", network);
                debug.put("cloud", cloud);
                out.put("debug", debug);
                return out;
            }
            case "Appliance.Control.Toggle SET": {
                JSONObject toggle = p.getJSONObject("toggle");
                int channel = p.getIntValue("channel");
                synchronized (this) {
                    setChannel(channel, toggle != null && toggle.getIntValue("onoff") == 1);
                }
                pushToggleChange(channel);
                return out;
            }
            case "Appliance.Control.ToggleX SET": {
                JSONObject toggle = p.getJSONObject("togglex");
                int channel = toggle == null ? 0 : toggle.getIntValue("channel");
                if (channel >= kind.channels) {
                    return null;
                }
                synchronized (this) {
                    setChannel(channel, toggle != null && toggle.getIntValue("onoff") == 1);
                }
                pushToggleChange(channel);
                return out;
            }
            case "Appliance.Control.ToggleX GET":
                synchronized (this) {
                    out.put("togglex", toggles());
                }
                return out;
            case "Appliance.Control.Light SET": {
                JSONObject light = p.getJSONObject("light");
                if (light == null || lights[0] == null) {
                    return null;
                }
                JSONObject stored;
                synchronized (this) {
                    stored = lights[0];
                    int capacity = light.getIntValue("capacity");
                    if ((capacity & 1) != 0) {
                        stored.put("rgb", light.getIntValue("rgb"));
                        stored.put("capacity", 5);
                    }
                    if ((capacity & 2) != 0) {
                        stored.put("temperature", light.getIntValue("temperature"));
                        stored.put("capacity", 6);
                    }
                    if ((capacity & 4) != 0) {
                        stored.put("luminance", light.getIntValue("luminance"));
                    }
                    setChannel(0, true);
                    stored = (JSONObject) stored.clone();
                }
                JSONObject push = new JSONObject();
                push.put("light", stored);
                push("Appliance.Control.Light", push);
                return out;
            }
            case "Appliance.Control.Light GET":
                synchronized (this) {
                    out.put("light", lights[0]);
                }
                return out;
            case "Appliance.Control.Timer GET":
                synchronized (this) {
                    out.put("timer", new JSONArray(new ArrayList<Object>(timers.values())));
                }
                return out;
            case "Appliance.Control.Timer SET":
                return setRule(timers, p.getJSONObject("timer"), "Appliance.Control.Timer", "timer", false);
            case "Appliance.Control.Timer DELETE":
                return deleteRule(timers, p.getJSONObject("timer"), "Appliance.Control.Timer", "timer", false);
            case "Appliance.Control.Trigger GET":
                synchronized (this) {
                    out.put("trigger", new JSONArray(new ArrayList<Object>(triggers.values())));
                }
                return out;
            case "Appliance.Control.Trigger SET":
                return setRule(triggers, p.getJSONObject("trigger"), "Appliance.Control.Trigger", "trigger", false);
            case "Appliance.Control.Trigger DELETE":
                return deleteRule(triggers, p.getJSONObject("trigger"), "Appliance.Control.Trigger", "trigger", false);
            case "Appliance.Control.TimerX GET":
                return getRule(timers, p.getJSONObject("timerx"), "timerx");
            case "Appliance.Control.TimerX SET":
                return setRule(timers, p.getJSONObject("timerx"), "Appliance.Control.TimerX", "timerx", true);
            case "Appliance.Control.TimerX DELETE":
                return deleteRule(timers, p.getJSONObject("timerx"), "Appliance.Control.TimerX", "timerx", true);
            case "Appliance.Control.TriggerX GET":
                return getRule(triggers, p.getJSONObject("triggerx"), "triggerx");
            case "Appliance.Control.TriggerX SET":
                return setRule(triggers, p.getJSONObject("triggerx"), "Appliance.Control.TriggerX", "triggerx", true);
            case "Appliance.Control.TriggerX DELETE":
                return deleteRule(triggers, p.getJSONObject("triggerx"), "Appliance.Control.TriggerX", "triggerx", true);
            case "Appliance.Control.Multiple SET": {
                JSONArray results = new JSONArray();
                JSONArray multiple = p.getJSONArray("multiple");
                for (int i = 0; multiple != null && i < multiple.size(); i++) {
                    JSONObject item = multiple.getJSONObject(i);
                    JSONObject itemHeader = item.getJSONObject("header");
                    JSONObject itemPayload = item.getJSONObject("payload");
                    String ns = itemHeader.getString("namespace");
                    String m = itemHeader.getString("method");
                    JSONObject itemAnswer = answer(ns, m, itemPayload == null ? new JSONObject() : itemPayload);
                    JSONObject resultHeader = new JSONObject();
                    resultHeader.put("namespace", ns);
                    if (itemAnswer == null) {
                        resultHeader.put("method", "ERROR");
                        JSONObject error = new JSONObject();
                        error.put("code", 5000);
                        itemAnswer = new JSONObject();
                        itemAnswer.put("error", error);
                    } else {
                        resultHeader.put("method", "DELETE".equals(m) ? "DELACK" : m + "ACK");
                    }
                    JSONObject result = new JSONObject();
                    result.put("header", resultHeader);
                    result.put("payload", itemAnswer);
                    results.add(result);
                }
                out.put("multiple", results);
                return out;
            }
            case "Appliance.Control.Consumption GET": {
                JSONObject consumption = new JSONObject();
                List<JSONObject> days = dailyConsumption(30);
                int day = days.isEmpty() ? 0 : days.get(days.size() - 1).getIntValue("value");
                int week = 0;
                int month = 0;
                for (int i = 0; i < days.size(); i++) {
                    int v = days.get(i).getIntValue("value");
                    month += v;
                    if (i >= days.size() - 7) {
                        week += v;
                    }
                }
                consumption.put("channel", 0);
                consumption.put("day", day);
                consumption.put("week", week);
                consumption.put("month", month);
                consumption.put("total", month);
                JSONObject e = electricity(0);
                consumption.put("power", e.get("power"));
                consumption.put("current", e.get("current"));
                consumption.put("voltage", e.get("voltage"));
                out.put("consumption", consumption);
                out.put("channel", 0);
                return out;
            }
            case "Appliance.Control.ConsumptionX GET":
                out.put("consumptionx", new JSONArray(new ArrayList<Object>(dailyConsumption(30))));
                return out;
            case "Appliance.Control.Electricity GET": {
                JSONObject e = p.getJSONObject("electricity");
                out.put("electricity", electricity(e == null ? 0 : e.getIntValue("channel")));
                return out;
            }
            case "Appliance.Control.Upgrade SET":
                timer.schedule(() -> upgradeStep(1), 200, TimeUnit.MILLISECONDS);
                timer.schedule(() -> upgradeStep(2), 400, TimeUnit.MILLISECONDS);
                // installed: the device restarts on the new firmware (the app takes status 3 / 4 as a failure)
                timer.schedule(this::restartUpgraded, 800, TimeUnit.MILLISECONDS);
                return out;
            case "Appliance.Config.Key SET":
                synchronized (this) {
                    JSONObject k = p.getJSONObject("key");
                    keyConfig = k;
                    if (k != null) {
                        userId = k.getString("userId");
                        key = k.getString("key");
                        JSONObject gateway = k.getJSONObject("gateway");
                        if (gateway != null) {
                            brokerHost = gateway.getString("host");
                            brokerPort = gateway.getIntValue("port");
                        }
                    }
                }
                return out;
            case "Appliance.Config.Wifi SET":
                synchronized (this) {
                    wifi = p.getJSONObject("wifi");
                    if (wifi != null && wifi.getString("bssid") != null && wifi.getString("bssid").contains(":")) {
                        wifiMac = wifi.getString("bssid").toLowerCase();
                    }
                    if (homePassword != null && (wifi == null || !homePassword.equals(new String(
                            Base64.getDecoder().decode(wifi.getString("password")), StandardCharsets.UTF_8)))) {
                        return out; // wrong password: never joins
                    }
                }
                // joins the home network, then the broker
                timer.schedule(() -> {
                    try {
                        connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 300, TimeUnit.MILLISECONDS);
                return out;
            case "Appliance.Config.WifiList GET":
                synchronized (this) {
                    out.put("wifiList", wifiList);
                }
                return out;
            case "Appliance.Config.Trace GET": {
                JSONObject trace = new JSONObject();
                trace.put("code", 0);
                trace.put("info", "ok");
                trace.put("ssid", wifi == null ? "" : wifi.getString("ssid"));
                out.put("trace", trace);
                return out;
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ state

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Channel 0 of a multi-channel device switches all; the others keep channel 0 as "any on". */
    private void setChannel(int channel, boolean on) {
        int t = now();
        if (kind.channels > 1 && channel == 0) {
            for (int i = 0; i < kind.channels; i++) {
                onoff[i] = on ? 1 : 0;
                lmTime[i] = t;
            }
            return;
        }
        onoff[channel] = on ? 1 : 0;
        lmTime[channel] = t;
        if (kind.channels > 1) {
            int any = 0;
            for (int i = 1; i < kind.channels; i++) {
                any |= onoff[i];
            }
            onoff[0] = any;
            lmTime[0] = t;
        }
    }

    private void pushToggleChange(int channel) {
        JSONObject payload = new JSONObject();
        if (kind.legacy()) {
            JSONObject toggle = new JSONObject();
            synchronized (this) {
                toggle.put("onoff", onoff[0]);
                toggle.put("lmTime", lmTime[0]);
            }
            payload.put("toggle", toggle);
            push("Appliance.Control.Toggle", payload);
            return;
        }
        synchronized (this) {
            if (kind.channels > 1 && channel == 0) {
                payload.put("togglex", toggles());
            } else {
                payload.put("togglex", toggleOf(channel));
            }
        }
        push("Appliance.Control.ToggleX", payload);
    }

    private JSONObject toggleOf(int channel) {
        JSONObject toggle = new JSONObject();
        toggle.put("channel", channel);
        toggle.put("onoff", onoff[channel]);
        toggle.put("lmTime", lmTime[channel]);
        return toggle;
    }

    private JSONArray toggles() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < kind.channels; i++) {
            array.add(toggleOf(i));
        }
        return array;
    }

    private JSONObject digestOf(String id, JSONObject rule) {
        JSONObject digest = new JSONObject();
        digest.put("id", id);
        digest.put("count", counts.containsKey(id) ? counts.get(id) : 0);
        digest.put("channel", rule == null ? 0 : rule.getIntValue("channel"));
        return digest;
    }

    private JSONArray digests(Map<String, JSONObject> rules) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, JSONObject> e : rules.entrySet()) {
            array.add(digestOf(e.getKey(), e.getValue()));
        }
        return array;
    }

    private JSONObject getRule(Map<String, JSONObject> rules, JSONObject query, String field) {
        JSONObject out = new JSONObject();
        synchronized (this) {
            String id = query == null ? null : query.getString("id");
            JSONObject rule = id == null ? null : rules.get(id);
            if (rule == null) {
                return null;
            }
            out.put(field, rule);
            out.put("digest", digestOf(id, rule));
        }
        return out;
    }

    private JSONObject setRule(Map<String, JSONObject> rules, JSONObject rule, String namespace, String field, boolean digest) {
        if (rule == null) {
            return null;
        }
        JSONObject push = new JSONObject();
        synchronized (this) {
            String id = rule.getString("id");
            if (id == null || id.isEmpty()) {
                id = Protocol.randomAlnum(16);
                rule.put("id", id);
            }
            rules.put(id, rule);
            counts.put(id, (counts.containsKey(id) ? counts.get(id) : 0) + 1);
            if (digest) {
                JSONArray one = new JSONArray();
                one.add(rule);
                JSONArray d = new JSONArray();
                d.add(digestOf(id, rule));
                push.put(field, one);
                push.put("digest", d);
            } else {
                push.put(field, new JSONArray(new ArrayList<Object>(rules.values())));
            }
        }
        push(namespace, push);
        return new JSONObject();
    }

    private JSONObject deleteRule(Map<String, JSONObject> rules, JSONObject query, String namespace, String field, boolean digest) {
        String id = query == null ? null : query.getString("id");
        JSONObject push = new JSONObject();
        synchronized (this) {
            JSONObject removed = id == null ? null : rules.remove(id);
            if (removed == null) {
                return null;
            }
            counts.remove(id);
            if (digest) {
                JSONObject gone = new JSONObject();
                gone.put("id", id);
                gone.put("channel", removed.getIntValue("channel"));
                JSONArray one = new JSONArray();
                one.add(gone);
                JSONArray d = new JSONArray();
                d.add(digestOf(id, removed));
                push.put(field, one);
                push.put("digest", d);
            } else {
                push.put(field, new JSONArray(new ArrayList<Object>(rules.values())));
            }
        }
        push(namespace, push);
        return new JSONObject();
    }

    private JSONObject electricity(int channel) {
        boolean on;
        synchronized (this) {
            on = channel < onoff.length && onoff[channel] == 1;
        }
        JSONObject e = new JSONObject();
        e.put("channel", channel);
        // In this stub the electricity readings are fixed values and do not follow any load,
        // unlike a real metering plug, whose readings come from measurement. Only the channel's
        // on/off state chooses between the two sets; a channel number past the last channel counts
        // as off.
        e.put("voltage", 2300);
        e.put("current", on ? 261 : 0);
        e.put("power", on ? 60000 : 0);
        return e;
    }

    /** Watt-hours per day for the last n days, oldest first; the same numbers every time. */
    List<JSONObject> dailyConsumption(int days) {
        List<JSONObject> list = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -(days - 1));
        for (int i = 0; i < days; i++) {
            JSONObject log = new JSONObject();
            String date = format.format(c.getTime());
            log.put("date", date);
            log.put("value", consumptionOn(date));
            log.put("time", c.getTimeInMillis() / 1000);
            list.add(log);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** The consumption the device logged on a yyyy-MM-dd day. */
    public int consumptionOn(String date) {
        // Consumption in this stub comes from the hash of uuid plus date, unlike a real plug,
        // which logs the energy it measured. The value is always between 100 and 499, because
        // Math.abs of the remainder mod 400 is 0 to 399. The same uuid and day always give the
        // same value, however long the channels were on.
        return 100 + Math.abs((uuid + date).hashCode() % 400);
    }

    private void upgradeStep(int status) {
        JSONObject info = new JSONObject();
        info.put("status", status);
        info.put("progress", status == 1 ? 0 : status == 2 ? 50 : 100);
        info.put("hardware", hardware());
        info.put("firmware", firmware());
        JSONObject payload = new JSONObject();
        payload.put("upgradeInfo", info);
        push("Appliance.Control.Upgrade", payload);
    }

    /** Goes offline, takes the new version and comes back (an Online push), as after an upgrade. */
    private void restartUpgraded() {
        disconnect();
        synchronized (this) {
            if (upgradeTarget != null) {
                firmwareVersion = upgradeTarget;
            }
        }
        try {
            connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    JSONObject hardware() {
        JSONObject hardware = new JSONObject();
        hardware.put("type", kind.type);
        hardware.put("subType", subType);
        hardware.put("version", kind.hardware);
        hardware.put("chipType", kind.chip);
        hardware.put("uuid", uuid);
        hardware.put("macAddress", mac);
        return hardware;
    }

    synchronized JSONObject firmware() {
        JSONObject firmware = new JSONObject();
        firmware.put("version", firmwareVersion);
        firmware.put("compileTime", "2019/01/01 00:00:00");
        firmware.put("wifiMac", wifiMac);
        firmware.put("innerIp", innerIp());
        firmware.put("server", brokerHost);
        firmware.put("port", brokerPort);
        firmware.put("userId", userId == null ? 0 : Long.parseLong(userId));
        return firmware;
    }

    private synchronized JSONObject all() {
        JSONObject system = new JSONObject();
        system.put("hardware", hardware());
        system.put("firmware", firmware());
        JSONObject t = time();
        t.put("timestamp", now());
        system.put("time", t);
        JSONObject online = new JSONObject();
        online.put("status", 1);
        system.put("online", online);
        JSONObject all = new JSONObject();
        all.put("system", system);
        if (kind.legacy()) {
            JSONObject control = new JSONObject();
            JSONObject toggle = new JSONObject();
            toggle.put("onoff", onoff[0]);
            toggle.put("lmTime", lmTime[0]);
            control.put("toggle", toggle);
            control.put("timer", new JSONArray(new ArrayList<Object>(timers.values())));
            control.put("trigger", new JSONArray(new ArrayList<Object>(triggers.values())));
            all.put("control", control);
        } else {
            JSONObject digest = new JSONObject();
            digest.put("togglex", toggles());
            digest.put("timerx", digests(timers));
            digest.put("triggerx", digests(triggers));
            if (lights[0] != null) {
                JSONArray light = new JSONArray();
                light.add(lights[0]);
                digest.put("light", light);
            }
            all.put("digest", digest);
        }
        return all;
    }

    private JSONObject ability() {
        Map<String, JSONObject> ability = new LinkedHashMap<>();
        for (String ns : new String[]{"Appliance.Config.Key", "Appliance.Config.Wifi", "Appliance.Config.WifiList",
                "Appliance.Config.Trace", "Appliance.System.All", "Appliance.System.Hardware",
                "Appliance.System.Firmware", "Appliance.System.Debug", "Appliance.System.Online",
                "Appliance.System.Time", "Appliance.System.Ability", "Appliance.System.Runtime",
                "Appliance.System.Position", "Appliance.System.DNDMode", "Appliance.Control.Bind",
                "Appliance.Control.Unbind", "Appliance.Control.Upgrade"}) {
            ability.put(ns, new JSONObject());
        }
        if (kind.legacy()) {
            ability.put("Appliance.Control.Toggle", new JSONObject());
            ability.put("Appliance.Control.Timer", sunOffset());
            ability.put("Appliance.Control.Trigger", new JSONObject());
            ability.put("Appliance.Control.Consumption", new JSONObject());
            ability.put("Appliance.Control.Electricity", new JSONObject());
        } else {
            JSONObject multiple = new JSONObject();
            multiple.put("maxCmdNum", maxCmdNum);
            ability.put("Appliance.Control.Multiple", multiple);
            ability.put("Appliance.Control.ToggleX", new JSONObject());
            ability.put("Appliance.Control.TimerX", sunOffset());
            ability.put("Appliance.Control.TriggerX", new JSONObject());
            if (kind == Kind.PLUG_7687) {
                ability.put("Appliance.Control.ConsumptionX", new JSONObject());
                ability.put("Appliance.Control.Electricity", new JSONObject());
            }
            if (kind == Kind.BULB) {
                JSONObject light = new JSONObject();
                light.put("capacity", 7);
                ability.put("Appliance.Control.Light", light);
            }
        }
        return new JSONObject(new LinkedHashMap<String, Object>(ability));
    }

    private static JSONObject sunOffset() {
        JSONObject o = new JSONObject();
        o.put("sunOffsetSupport", 1);
        return o;
    }

    // ------------------------------------------------------------------ cloud side

    /** What the cloud lists for this device: model, versions and channel names. */
    JSONArray defaultChannels() {
        JSONArray channels = new JSONArray();
        channels.add(new JSONObject());
        for (int i = 1; i < kind.channels; i++) {
            JSONObject channel = new JSONObject();
            boolean usb = kind == Kind.STRIP && i == kind.channels - 1;
            channel.put("devName", usb ? "USB" : (kind == Kind.WALL_SWITCH ? "Gang " : "Outlet ") + i);
            channel.put("type", usb ? "USB" : "Switch");
            channels.add(channel);
        }
        if (kind == Kind.BULB) {
            channels.getJSONObject(0).put("type", "Light");
        }
        return channels;
    }

    /** The on/off of each channel as the cloud's switchStatus reports it. */
    synchronized JSONArray channelStatus() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < kind.channels; i++) {
            JSONObject s = new JSONObject();
            s.put("channel", i);
            s.put("onoff", onoff[i]);
            array.add(s);
        }
        return array;
    }

    @Override
    public String toString() {
        return kind + " " + uuid;
    }
}
