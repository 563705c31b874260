/*
 * A plain stand-in for the cloud API (the HTTP host behind the app's ApiService), used by the tests
 * and the start command. It runs on the JDK's com.sun.net.httpserver at 127.0.0.1 with a port
 * chosen at run time and keeps accounts, devices per account, scenes and scene schedules in
 * memory. Every request is a form POST {params: Base64(JSON), timestamp, nonce,
 * sign = md5(nonce + timestamp + params)} with an "Authorization: Basic <token>" header; the
 * answer is {apiStatus, sysStatus, info, timeStamp, data}. A bad sign gives sysStatus 1023, an
 * unknown token sysStatus 1019; the account errors are those the app maps (1002 not registered,
 * 1004 wrong password, 1007 already registered, 1008 email not registered, 1012 wrong code,
 * 1013 expired code, 1014 bad reset ticket), 1022 an unknown device, 1200 / 1201 an unknown scene
 * / schedule. Listed devices carry domain 127.0.0.1 / reservedDomain localhost (the broker here).
 * mqtt/event is forwarded to the devices through the broker stand-in. The public methods below are
 * the test API (accounts, devices, what was stored, the code issued for a password reset).
 */
package com.branenia.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudStandIn {
    public static final int NOT_REGISTERED = 1002;
    public static final int WRONG_PASSWORD = 1004;
    public static final int ALREADY_REGISTERED = 1007;
    public static final int EMAIL_NOT_REGISTERED = 1008;
    public static final int WRONG_CODE = 1012;
    public static final int CODE_EXPIRED = 1013;
    public static final int BAD_TICKET = 1014;
    public static final int TOKEN_INVALID = 1019;
    public static final int NO_DEVICE = 1022;
    public static final int BAD_SIGN = 1023;
    public static final int BAD_PARAMS = 1001;
    public static final int NO_SCENE = 1200;
    public static final int NO_SCHEDULE = 1201;

    public static final String REGION = "us";

    public static class Account {
        public final String userId;
        public final String email;
        public final String key;
        volatile String password;
        final Set<String> tokens = ConcurrentHashMap.newKeySet();

        Account(String userId, String email, String password) {
            this.userId = userId;
            this.email = email;
            this.password = password;
            this.key = Protocol.randomHex(32);
        }

        public String password() {
            return password;
        }

        public boolean hasToken(String token) {
            return tokens.contains(token);
        }
    }

    /** One bound device as the cloud lists it. */
    public static class Device {
        public final String uuid;
        public final String userId;
        public final SimDevice sim;
        public volatile String devName;
        public volatile String devIconId = "device001";
        public volatile String userDevIcon = "";
        public volatile int iconType = 1;
        public final long bindTime = System.currentTimeMillis() / 1000;
        final JSONArray channels;

        Device(String uuid, String userId, SimDevice sim) {
            this.uuid = uuid;
            this.userId = userId;
            this.sim = sim;
            this.devName = sim.kind.type + " " + uuid.substring(uuid.length() - 4);
            this.channels = sim.defaultChannels();
        }

        public synchronized String channelName(int channel) {
            return channels.getJSONObject(channel).getString("devName");
        }
    }

    /** One received API call. */
    public static class Call {
        public final String path;
        public final Map<String, String> headers;
        public final JSONObject params;

        Call(String path, Map<String, String> headers, JSONObject params) {
            this.path = path;
            this.headers = headers;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static class Reset {
        final String email;
        final String code;
        final String ticket;
        volatile long expiresAt;
        volatile String resetTicket;

        Reset(String email, String code, String ticket) {
            this.email = email;
            this.code = code;
            this.ticket = ticket;
            this.expiresAt = System.currentTimeMillis() + 10 * 60 * 1000;
        }
    }

    private static class ApiError extends RuntimeException {
        final int code;
        final boolean system;

        ApiError(int code, boolean system) {
            super("error " + code);
            this.code = code;
            this.system = system;
        }
    }

    private final HttpServer server;
    private volatile BrokerStandIn broker;
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> byUserId = new ConcurrentHashMap<>();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, SimDevice> known = new ConcurrentHashMap<>();
    private final Map<String, Reset> resets = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> scenes = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> schedules = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<String> comments = new CopyOnWriteArrayList<>();
    private final List<JSONObject> userLogs = new CopyOnWriteArrayList<>();
    private final List<JSONObject> bindFailures = new CopyOnWriteArrayList<>();
    private volatile JSONArray latestVersions = new JSONArray();
    private volatile JSONObject appVersion;
    private final Set<String> unavailable = ConcurrentHashMap.newKeySet();

    public CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        }));
        JSONObject version = new JSONObject();
        version.put("version", "1.3.4");
        version.put("build", 134);
        version.put("content", "");
        version.put("file", "");
        version.put("appType", 2);
        appVersion = version;
    }

    public CloudStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL for AccountManager.setHttpUrl / BraneniaConfig.setServerConfig (ends with "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    void setBroker(BrokerStandIn broker) {
        this.broker = broker;
    }

    // ------------------------------------------------------------------ test API

    public Account createAccount(String email, String password) {
        Account account = new Account(String.valueOf(nextUserId.getAndIncrement()), email, password);
        if (byEmail.putIfAbsent(email, account) != null) {
            throw new IllegalStateException("already registered: " + email);
        }
        byUserId.put(account.userId, account);
        return account;
    }

    public Account account(String email) {
        return byEmail.get(email);
    }

    /** A device this cloud knows from the factory, not bound to anyone yet. */
    public void register(SimDevice sim) {
        known.put(sim.uuid, sim);
    }

    /**
     * Binds the device to the account as a finished setup would: the cloud lists it, the device
     * gets the account's user id, key and the broker, and (online) connects.
     */
    public Device addDevice(Account account, SimDevice sim, boolean online) throws Exception {
        register(sim);
        Device device = new Device(sim.uuid, account.userId, sim);
        devices.put(sim.uuid, device);
        BrokerStandIn b = broker;
        sim.configure(account.userId, account.key, "127.0.0.1", b == null ? 0 : b.port());
        if (online) {
            sim.connect();
        }
        return device;
    }

    public Device device(String uuid) {
        return devices.get(uuid);
    }

    public List<Device> devices(Account account) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.userId.equals(account.userId)) {
                list.add(d);
            }
        }
        return list;
    }

    /** The code the last forgetPassword for this email issued (what the mail would carry). */
    public String resetCode(String email) {
        Reset last = null;
        for (Reset r : resets.values()) {
            if (r.email.equals(email) && (last == null || r.expiresAt > last.expiresAt)) {
                last = r;
            }
        }
        return last == null ? null : last.code;
    }

    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public List<Call> calls(String path) {
        List<Call> list = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.equals(path)) {
                list.add(c);
            }
        }
        return list;
    }

    public List<String> comments() {
        return new ArrayList<>(comments);
    }

    public List<JSONObject> userLogs() {
        return new ArrayList<>(userLogs);
    }

    public List<JSONObject> bindFailures() {
        return new ArrayList<>(bindFailures);
    }

    public List<JSONObject> scenes(Account account) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : scenes.values()) {
            if (account.userId.equals(s.getString("userId"))) {
                list.add(s);
            }
        }
        return list;
    }

    /** A schedule (sceneId, name, time, week, type, tz, enable) the account already has. */
    public JSONObject addSchedule(Account account, JSONObject schedule) {
        schedule.put("id", nextId.getAndIncrement());
        schedule.put("createTime", System.currentTimeMillis() / 1000);
        schedule.put("userId", account.userId);
        schedules.put(schedule.getIntValue("id"), schedule);
        return schedule;
    }

    /** A scene the account made earlier (as /v1/scene/create stores it); content maps uuid to commands. */
    public JSONObject addScene(Account account, String name, String iconId, JSONObject content) {
        JSONObject scene = new JSONObject();
        scene.put("id", nextId.getAndIncrement());
        scene.put("name", name);
        scene.put("iconId", iconId);
        scene.put("content", content);
        scene.put("createTime", System.currentTimeMillis() / 1000);
        scene.put("userId", account.userId);
        scenes.put(scene.getIntValue("id"), scene);
        return scene;
    }

    public List<JSONObject> schedules(Account account) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : schedules.values()) {
            if (account.userId.equals(s.getString("userId"))) {
                list.add(s);
            }
        }
        return list;
    }

    /** What /v1/Device/latestVersion answers: [{type, subType, version, url, md5, description}]. */
    public void setLatestVersions(JSONArray versions) {
        this.latestVersions = versions;
    }

    /**
     * What /v1/appconfig/appversion answers: {version, build, content, file, appType}; no data
     * (nothing newer) to an app that already has that version (its AppVersion header).
     */
    public void setAppVersion(JSONObject version) {
        this.appVersion = version;
    }

    /** While set, the path answers HTTP 503 (the service is unavailable). */
    public void setUnavailable(String path, boolean down) {
        if (down) {
            unavailable.add(path);
        } else {
            unavailable.remove(path);
        }
    }

    // ------------------------------------------------------------------ broker side

    /** The MQTT login check: the app (md5(userId + key)) and bound or set-up devices. */
    boolean checkLogin(String clientId, String username, byte[] password) {
        if (clientId == null || username == null || password == null) {
            return false;
        }
        String pwd = new String(password, StandardCharsets.UTF_8);
        if (clientId.startsWith("fmware:")) {
            SimDevice sim = known.get(clientId.substring("fmware:".length()));
            int cut = pwd.indexOf('_');
            if (sim == null || cut < 0 || !sim.mac.equals(username)) {
                return false;
            }
            Account account = byUserId.get(pwd.substring(0, cut));
            return account != null && pwd.substring(cut + 1).equals(Protocol.md5(sim.mac + account.key));
        }
        Account account = byUserId.get(username);
        return account != null && pwd.equals(Protocol.md5(account.userId + account.key));
    }

    /** A device logged in: the first time for an account it is bound to it and a Bind is pushed. */
    void onClientConnected(String clientId) {
        if (clientId == null || !clientId.startsWith("fmware:")) {
            return;
        }
        SimDevice sim = known.get(clientId.substring("fmware:".length()));
        if (sim == null || sim.userId() == null) {
            return;
        }
        Device existing = devices.get(sim.uuid);
        if (existing != null && existing.userId.equals(sim.userId())) {
            return;
        }
        devices.put(sim.uuid, new Device(sim.uuid, sim.userId(), sim));
        JSONObject bind = new JSONObject();
        bind.put("bindTime", System.currentTimeMillis() / 1000);
        bind.put("hardware", sim.hardware());
        bind.put("firmware", sim.firmware());
        bind.put("time", sim.time());
        JSONObject payload = new JSONObject();
        payload.put("bind", bind);
        pushFor(sim.uuid, "Appliance.Control.Bind", payload);
    }

    /** A device went away: its owner gets an Online push with status 2. */
    void onClientGone(String clientId) {
        if (clientId == null || !clientId.startsWith("fmware:")) {
            return;
        }
        String uuid = clientId.substring("fmware:".length());
        if (devices.containsKey(uuid)) {
            JSONObject online = new JSONObject();
            JSONObject status = new JSONObject();
            status.put("status", 2);
            online.put("online", status);
            pushFor(uuid, "Appliance.System.Online", online);
        }
    }

    /** A device published: an Unbind it sends to its owner ends the binding. */
    void onDevicePublish(String clientId, String topic, String payload) {
        if (clientId == null || !clientId.startsWith("fmware:") || !topic.startsWith("/app/")) {
            return;
        }
        try {
            JSONObject header = JSON.parseObject(payload).getJSONObject("header");
            if ("Appliance.Control.Unbind".equals(header.getString("namespace"))) {
                devices.remove(clientId.substring("fmware:".length()));
            }
        } catch (Exception ignored) {
        }
    }

    private void pushFor(String uuid, String namespace, JSONObject payload) {
        Device device = devices.get(uuid);
        BrokerStandIn b = broker;
        Account account = device == null ? null : byUserId.get(device.userId);
        if (account == null || b == null) {
            return;
        }
        JSONObject message = Protocol.message(namespace, "PUSH", "/appliance/" + uuid + "/publish", account.key, payload);
        b.publish("/app/" + account.userId + "/subscribe", message.toJSONString());
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (unavailable.contains(path.trim())) {
                respond(exchange, 503, "text/plain", new byte[0]);
                return;
            }
            if (path.startsWith("/web/")) {
                String name = path.substring("/web/".length());
                respond(exchange, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + name + "</h1><p>Page of the cloud stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> form = parseForm(new String(SimDevice.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Map<String, String> headers = new HashMap<>();
            for (String name : new String[]{"Authorization", "AppType", "AppVersion", "AppLanguage"}) {
                headers.put(name, exchange.getRequestHeaders().getFirst(name));
            }
            JSONObject params = null;
            Object data;
            JSONObject envelope = new JSONObject();
            envelope.put("apiStatus", 0);
            envelope.put("sysStatus", 0);
            envelope.put("info", "success");
            try {
                params = checkSigned(form);
                calls.add(new Call(path, headers, params));
                data = dispatch(path, params, headers.get("Authorization"));
                if (path.equals("/v1/appconfig/appversion")
                        && ((JSONObject) data).getString("version").equals(headers.get("AppVersion"))) {
                    data = null;
                }
            } catch (ApiError e) {
                if (params == null) {
                    calls.add(new Call(path, headers, new JSONObject()));
                }
                envelope.put(e.system ? "sysStatus" : "apiStatus", e.code);
                envelope.put("info", "error " + e.code);
                data = null;
            }
            if (data == NOT_FOUND) {
                respond(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            envelope.put("timeStamp", System.currentTimeMillis());
            envelope.put("data", data);
            respond(exchange, 200, "application/json; charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(body);
            os.close();
        }
        exchange.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }

    /** Checks sign = md5(nonce + timestamp + params) and decodes params. */
    private static JSONObject checkSigned(Map<String, String> form) {
        String params = form.get("params");
        String timestamp = form.get("timestamp");
        String nonce = form.get("nonce");
        String sign = form.get("sign");
        if (params == null || timestamp == null || nonce == null || sign == null) {
            throw new ApiError(BAD_PARAMS, false);
        }
        if (!Protocol.md5(nonce + timestamp + params).equals(sign)) {
            throw new ApiError(BAD_SIGN, true);
        }
        try {
            JSONObject json = JSON.parseObject(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8));
            return json == null ? new JSONObject() : json;
        } catch (Exception e) {
            throw new ApiError(BAD_PARAMS, false);
        }
    }

    private Account session(String authorization) {
        String token = authorization != null && authorization.startsWith("Basic ") ? authorization.substring(6).trim() : "";
        if (!token.isEmpty()) {
            for (Account a : byUserId.values()) {
                if (a.tokens.contains(token)) {
                    return a;
                }
            }
        }
        throw new ApiError(TOKEN_INVALID, true);
    }

    private static final Object NOT_FOUND = new Object();

    private Object dispatch(String path, JSONObject p, String authorization) {
        switch (path) {
            case "/v1/Auth/reg": {
                String email = p.getString("email");
                if (email == null || p.getString("password") == null) {
                    throw new ApiError(BAD_PARAMS, false);
                }
                if (byEmail.containsKey(email)) {
                    throw new ApiError(ALREADY_REGISTERED, false);
                }
                return loginResult(createAccount(email, p.getString("password")));
            }
            case "/v1/Auth/login": {
                Account account = byEmail.get(String.valueOf(p.getString("email")));
                if (account == null) {
                    throw new ApiError(NOT_REGISTERED, false);
                }
                if (!account.password.equals(p.getString("password"))) {
                    throw new ApiError(WRONG_PASSWORD, false);
                }
                return loginResult(account);
            }
            case "/v1/Auth/forgetPassword": {
                String email = String.valueOf(p.getString("email"));
                if (!byEmail.containsKey(email)) {
                    throw new ApiError(EMAIL_NOT_REGISTERED, false);
                }
                Reset reset = new Reset(email, String.format("%06d", Protocol.randomInt(1000000)), Protocol.randomHex(32));
                resets.put(reset.ticket, reset);
                JSONObject out = new JSONObject();
                out.put("ticket", reset.ticket);
                return out;
            }
            case "/v1/Auth/checkCode": {
                Reset reset = resets.get(String.valueOf(p.getString("ticket")));
                if (reset == null) {
                    throw new ApiError(BAD_TICKET, false);
                }
                if (reset.expiresAt < System.currentTimeMillis()) {
                    throw new ApiError(CODE_EXPIRED, false);
                }
                if (!reset.code.equals(p.getString("vertifyCode"))) {
                    throw new ApiError(WRONG_CODE, false);
                }
                reset.resetTicket = Protocol.randomHex(32);
                JSONObject out = new JSONObject();
                out.put("resetPasswordTicket", reset.resetTicket);
                return out;
            }
            case "/v1/Auth/resetPassword": {
                String ticket = p.getString("resetPasswordTicket");
                String password = p.getString("newPassword");
                for (Reset reset : resets.values()) {
                    if (ticket != null && ticket.equals(reset.resetTicket) && password != null) {
                        Account account = byEmail.get(reset.email);
                        account.password = password;
                        account.tokens.clear();
                        resets.remove(reset.ticket);
                        return null;
                    }
                }
                throw new ApiError(BAD_TICKET, false);
            }
            case "/v1/appconfig/commonConfig": {
                JSONObject webUrls = new JSONObject();
                for (String name : new String[]{"alexa", "comingUpFeatrues", "privacyPolicy", "termsOfUse", "googleAsistant", "faq009", "help"}) {
                    webUrls.put(name, baseUrl() + "web/" + name);
                }
                JSONObject out = new JSONObject();
                out.put("webUrls", webUrls);
                return out;
            }
            case "/v1/appconfig/appversion": {
                JSONObject out = (JSONObject) appVersion.clone();
                out.put("bundleId", p.getString("bundleId"));
                return out;
            }
            case "/v1/Rule/getTimeRuleByTz":
                return timeRule(p.getString("tz"));
            default:
                break;
        }

        Account account = session(authorization);
        switch (path) {
            case "/v1/Profile/logout":
                account.tokens.remove(authorization.substring(6).trim());
                return null;
            case "/v1/log/user":
                p.put("userId", account.userId);
                userLogs.add(p);
                return "ok";
            case "/v1/Device/devList": {
                JSONArray list = new JSONArray();
                for (Device d : devices(account)) {
                    list.add(deviceJson(d));
                }
                return list;
            }
            case "/v1/Device/devInfo":
                return deviceJson(owned(account, p));
            case "/v1/Device/alterInfo": {
                Device d = owned(account, p);
                if (p.getString("name") != null) {
                    d.devName = p.getString("name");
                }
                if (p.getString("devIconId") != null) {
                    d.devIconId = p.getString("devIconId");
                    d.iconType = 1;
                }
                return null;
            }
            case "/v1/Device/setDeviceName": {
                Device d = owned(account, p);
                if (p.getString("devName") == null) {
                    throw new ApiError(BAD_PARAMS, false);
                }
                d.devName = p.getString("devName");
                return null;
            }
            case "/v1/Device/alterChannel": {
                Device d = owned(account, p);
                JSONArray names = p.getJSONArray("channels");
                synchronized (d) {
                    for (int i = 0; names != null && i < names.size(); i++) {
                        JSONObject name = names.getJSONObject(i);
                        int id = name.getIntValue("channelId");
                        if (id < d.channels.size()) {
                            d.channels.getJSONObject(id).put("devName", name.getString("devName"));
                            if (name.getString("devIconId") != null) {
                                d.channels.getJSONObject(id).put("devIconId", name.getString("devIconId"));
                            }
                        }
                    }
                }
                return null;
            }
            case "/v1/Device/setSysDeviceIcon": {
                Device d = owned(account, p);
                d.devIconId = p.getString("devIconId");
                d.iconType = 1;
                return null;
            }
            case "/v1/Device/setUserDeviceIcon": {
                Device d = owned(account, p);
                d.userDevIcon = p.getString("userDevIcon");
                d.iconType = 2;
                return null;
            }
            case "/v1/Device/latestVersion":
                return latestVersions;
            case "/v1/Device/userComments":
                comments.add(p.getString("content"));
                return null;
            case "/v1/electriconsume/list":
                return consumption(owned(account, p), p);
            case "/v1/scene/sceneList": {
                JSONArray list = new JSONArray();
                for (JSONObject scene : scenes(account)) {
                    JSONObject out = publicCopy(scene);
                    JSONArray own = new JSONArray();
                    for (JSONObject schedule : schedules(account)) {
                        if (scene.getIntValue("id") == schedule.getIntValue("sceneId")) {
                            own.add(publicCopy(schedule));
                        }
                    }
                    out.put("schedules", own);
                    list.add(out);
                }
                return list;
            }
            case "/v1/scene/create": {
                JSONObject scene = new JSONObject();
                scene.put("id", nextId.getAndIncrement());
                scene.put("name", p.getString("name"));
                scene.put("iconId", p.getString("iconId"));
                scene.put("content", p.getJSONObject("content") == null ? new JSONObject() : p.getJSONObject("content"));
                scene.put("createTime", System.currentTimeMillis() / 1000);
                scene.put("userId", account.userId);
                scenes.put(scene.getIntValue("id"), scene);
                return publicCopy(scene);
            }
            case "/v1/scene/update": {
                JSONObject scene = ownedScene(account, p.getInteger("id"));
                for (String field : new String[]{"name", "iconId", "content"}) {
                    if (p.containsKey(field)) {
                        scene.put(field, p.get(field));
                    }
                }
                return null;
            }
            case "/v1/scene/delete": {
                JSONObject scene = ownedScene(account, p.getInteger("id"));
                scenes.remove(scene.getIntValue("id"));
                for (JSONObject schedule : schedules(account)) {
                    if (schedule.getIntValue("sceneId") == scene.getIntValue("id")) {
                        schedules.remove(schedule.getIntValue("id"));
                    }
                }
                return null;
            }
            case "/v1/scene/scheduleCreate": {
                ownedScene(account, p.getInteger("sceneId"));
                JSONObject schedule = (JSONObject) p.clone();
                schedule.put("id", nextId.getAndIncrement());
                schedule.put("createTime", System.currentTimeMillis() / 1000);
                schedule.put("userId", account.userId);
                schedules.put(schedule.getIntValue("id"), schedule);
                return publicCopy(schedule);
            }
            case "/v1/scene/scheduleUpdate": {
                JSONObject schedule = ownedSchedule(account, p.getInteger("id"));
                for (Map.Entry<String, Object> e : p.entrySet()) {
                    if (!"id".equals(e.getKey()) && !"userId".equals(e.getKey())) {
                        schedule.put(e.getKey(), e.getValue());
                    }
                }
                return null;
            }
            case "/v1/scene/scheduleDelete": {
                JSONObject schedule = ownedSchedule(account, p.getInteger("id"));
                schedules.remove(schedule.getIntValue("id"));
                return null;
            }
            case "/v1/collection/bindDeviceFailed":
            case "/v1/collection/bindDeviceFailedReason": {
                JSONObject report = (JSONObject) p.clone();
                report.put("path", path);
                report.put("userId", account.userId);
                bindFailures.add(report);
                return null;
            }
            case "/v1/mqtt/switchStatus": {
                JSONObject status = new JSONObject();
                JSONArray uuids = p.getJSONArray("devices");
                for (int i = 0; uuids != null && i < uuids.size(); i++) {
                    String uuid = uuids.getString(i);
                    Device d = devices.get(uuid);
                    JSONObject s = new JSONObject();
                    if (d != null && d.userId.equals(account.userId) && d.sim.isConnected()) {
                        s.put("status", 0);
                        s.put("channels", d.sim.channelStatus());
                    } else {
                        s.put("status", 1);
                    }
                    status.put(uuid, s);
                }
                JSONObject out = new JSONObject();
                out.put("devices", status);
                return out;
            }
            case "/v1/mqtt/event":
                forwardEvent(account, p.getJSONObject("event"));
                return null;
            default:
                return NOT_FOUND;
        }
    }

    private static JSONObject loginResult(Account account) {
        String token = Protocol.randomHex(40);
        account.tokens.add(token);
        JSONObject out = new JSONObject();
        out.put("key", account.key);
        out.put("token", token);
        out.put("userid", account.userId);
        return out;
    }

    private Device owned(Account account, JSONObject p) {
        Device d = devices.get(String.valueOf(p.getString("uuid")));
        if (d == null || !d.userId.equals(account.userId)) {
            throw new ApiError(NO_DEVICE, false);
        }
        return d;
    }

    private JSONObject ownedScene(Account account, Integer id) {
        JSONObject scene = id == null ? null : scenes.get(id);
        if (scene == null || !account.userId.equals(scene.getString("userId"))) {
            throw new ApiError(NO_SCENE, false);
        }
        return scene;
    }

    private JSONObject ownedSchedule(Account account, Integer id) {
        JSONObject schedule = id == null ? null : schedules.get(id);
        if (schedule == null || !account.userId.equals(schedule.getString("userId"))) {
            throw new ApiError(NO_SCHEDULE, false);
        }
        return schedule;
    }

    private static JSONObject publicCopy(JSONObject stored) {
        JSONObject out = (JSONObject) stored.clone();
        out.remove("userId");
        return out;
    }

    private JSONObject deviceJson(Device d) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        o.put("uuid", d.uuid);
        o.put("devName", d.devName);
        o.put("devIconId", d.devIconId);
        o.put("userDevIcon", d.userDevIcon);
        o.put("iconType", d.iconType);
        o.put("onlineStatus", d.sim.isConnected() ? 1 : 2);
        o.put("deviceType", d.sim.kind.type);
        o.put("subType", d.sim.subType);
        o.put("region", REGION);
        o.put("domain", "127.0.0.1");
        o.put("reservedDomain", "localhost");
        o.put("fmwareVersion", d.sim.firmwareVersion());
        o.put("hdwareVersion", d.sim.kind.hardware);
        o.put("bindTime", d.bindTime);
        synchronized (d) {
            o.put("channels", JSON.parseArray(d.channels.toJSONString()));
        }
        return o;
    }

    /** Daily logs for count months from the month "start" (yyyy-MM), newest month first. */
    private JSONObject consumption(Device d, JSONObject p) {
        List<JSONObject> days = d.sim.dailyConsumption(31 * Math.max(1, p.getIntValue("count")));
        String start = p.getString("start");
        JSONArray list = new JSONArray();
        int total = 0;
        int week = 0;
        int month = 0;
        for (int i = 0; i < days.size(); i++) {
            JSONObject day = days.get(i);
            JSONObject log = new JSONObject();
            log.put("date", day.getString("date"));
            log.put("value", day.getIntValue("value"));
            list.add(log);
            total += day.getIntValue("value");
            if (i >= days.size() - 7) {
                week += day.getIntValue("value");
            }
            if (i >= days.size() - 30) {
                month += day.getIntValue("value");
            }
        }
        JSONObject out = new JSONObject();
        out.put("list", list);
        out.put("total", total);
        out.put("week", week);
        out.put("month", month);
        out.put("start", start);
        return out;
    }

    /** {"tz": id or "unknown", "timeRule": [[utc seconds, offset seconds, dst 0/1], ...]} as text. */
    static String timeRule(String tz) {
        JSONObject out = new JSONObject();
        JSONArray rules = new JSONArray();
        ZoneId zone;
        try {
            zone = ZoneId.of(String.valueOf(tz));
        } catch (Exception e) {
            out.put("tz", "unknown");
            out.put("timeRule", rules);
            return out.toJSONString();
        }
        ZoneRules zoneRules = zone.getRules();
        Instant from = Instant.now().minusSeconds(366L * 86400);
        Instant to = Instant.now().plusSeconds(2 * 366L * 86400);
        ZoneOffsetTransition t = zoneRules.nextTransition(from);
        JSONArray first = new JSONArray();
        first.add(from.getEpochSecond());
        first.add(zoneRules.getOffset(from).getTotalSeconds());
        first.add(zoneRules.isDaylightSavings(from) ? 1 : 0);
        rules.add(first);
        while (t != null && t.getInstant().isBefore(to)) {
            JSONArray rule = new JSONArray();
            rule.add(t.getInstant().getEpochSecond());
            rule.add(t.getOffsetAfter().getTotalSeconds());
            rule.add(zoneRules.isDaylightSavings(t.getInstant()) ? 1 : 0);
            rules.add(rule);
            t = zoneRules.nextTransition(t.getInstant());
        }
        out.put("tz", zone.getId());
        out.put("timeRule", rules);
        return out.toJSONString();
    }

    /** DEVICE_EVENT sends the app's own requests on; SCENE_EVENT sends the scene's content. */
    private void forwardEvent(Account account, JSONObject event) {
        BrokerStandIn b = broker;
        if (event == null || b == null) {
            throw new ApiError(BAD_PARAMS, false);
        }
        JSONObject data = event.getJSONObject("eventData");
        String cloudFrom = "/cloud/" + account.userId + "/subscribe";
        if ("DEVICE_EVENT".equals(event.getString("eventType")) && data != null) {
            for (String uuid : data.keySet()) {
                Device d = devices.get(uuid);
                JSONArray requests = data.getJSONArray(uuid);
                if (d == null || !d.userId.equals(account.userId) || requests == null) {
                    continue;
                }
                for (int i = 0; i < requests.size(); i++) {
                    JSONObject request = requests.getJSONObject(i);
                    request.getJSONObject("header").put("from", cloudFrom);
                    b.publish("/appliance/" + uuid + "/subscribe", request.toJSONString());
                }
            }
        } else if ("SCENE_EVENT".equals(event.getString("eventType")) && data != null) {
            JSONObject scene = ownedScene(account, data.getInteger("sceneId"));
            JSONObject content = scene.getJSONObject("content");
            for (String uuid : content == null ? new ArrayList<String>() : new ArrayList<>(content.keySet())) {
                Device d = devices.get(uuid);
                JSONArray actions = content.getJSONArray(uuid);
                if (d == null || !d.userId.equals(account.userId) || actions == null) {
                    continue;
                }
                for (int i = 0; i < actions.size(); i++) {
                    JSONObject action = actions.getJSONObject(i);
                    JSONObject message = Protocol.message(action.getString("namespace"), "SET", cloudFrom, account.key, action.getJSONObject("payload"));
                    b.publish("/appliance/" + uuid + "/subscribe", message.toJSONString());
                }
            }
        } else {
            throw new ApiError(BAD_PARAMS, false);
        }
    }
}
