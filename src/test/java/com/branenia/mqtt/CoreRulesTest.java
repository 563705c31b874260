/*
 * Runs the app's device link and cloud login under Robolectric and checks the signing and error
 * rules that the app keeps. Before each test, DeviceLink.start lays down a fake session, and after
 * each test DeviceLink.stop logs out. Each device test sends a request through DeviceManager,
 * takes the published request from DeviceLink.flush and answers it with DeviceLink.reply. The
 * cloud test answers from a local HttpServer instead. Every test then polls with await until its
 * Outcome callback reports done, and only then checks the result.
 */
package com.branenia.mqtt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branenia.BraneniaConfig;
import com.branenia.branenia.R;
import com.branenia.data.account.AccountManager;
import com.branenia.data.devices.DeviceManager;
import com.branenia.model.protocol.BaseBean;
import com.branenia.model.protocol.Header;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.rx.RxSchedulers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.branenia.mqtt.DeviceLink.await;
import static com.branenia.mqtt.DeviceLink.md5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the device link and the cloud API that the jobs rest on, through the app's own
 * DeviceManager / DeviceCommander / MessageManager2 and AccountManager / ApiManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void setUp() throws Exception {
        // This must run before every test, because the session key, the broker port and the ack
        // topic it sets are what the app signs and routes each request with.
        DeviceLink.start();
    }

    @After
    public void tearDown() {
        // Logging out clears the device map and the connections, so a plug added in one test
        // cannot answer in the next.
        DeviceLink.stop();
    }

    /** A toggle carries the signed header; a wrongly signed reply fails, a rightly signed one switches. */
    @Test
    public void toggleIsSignedAndOnlyARightlySignedReplyCounts() {
        // The plug starts off, so a toggle that succeeds shows up as isOpen turning true.
        OriginDevice plug = DeviceLink.addPlug("tc-plug-1", "Desk lamp", false);

        DeviceLink.Outcome<Void> forged = new DeviceLink.Outcome<>();
        DeviceManager.getInstance().setToggle("tc-plug-1", true, 0).subscribe(forged);
        // The app publishes only after the simulated subscribe ack, so flush is the only way to
        // see the request.
        BaseBean request = DeviceLink.flush();
        Header header = request.header;
        assertEquals("Appliance.Control.ToggleX", header.namespace);
        assertEquals("SET", header.method);
        // from is the ack topic that DeviceLink.start gave to DeviceCommander.setSource.
        assertEquals(DeviceLink.ACK, header.from);
        assertTrue(header.messageId, header.messageId.matches("[0-9a-f]{32}"));
        // The timestamp is in whole seconds and must lie within 60 s of the test clock.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - header.timestamp) < 60);
        // The sign is md5(messageId + session key + timestamp), and DeviceLink.message builds
        // replies with the same formula.
        assertEquals(md5(header.messageId + DeviceLink.KEY + header.timestamp), header.sign);
        assertEquals(1, request.payload.getJSONObject("togglex").getIntValue("onoff"));

        // With rightSign false, the reply is signed with a different key, so the same formula no
        // longer holds for it.
        DeviceLink.reply("tc-plug-1", request, "SETACK", new JSONObject(), false);
        assertTrue(await(() -> forged.done));
        assertFalse(forged.success);
        // The badly signed reply must reach onFailure with code 1023 and must leave the plug off.
        assertEquals(1023, forged.code);
        assertFalse(plug.isOpen());

        DeviceLink.Outcome<Void> genuine = new DeviceLink.Outcome<>();
        DeviceManager.getInstance().setToggle("tc-plug-1", true, 0).subscribe(genuine);
        DeviceLink.reply("tc-plug-1", DeviceLink.flush(), "SETACK", new JSONObject(), true);
        assertTrue(await(() -> genuine.done));
        assertTrue(genuine.success);
        // The plug returned by addPlug is the object stored in the device map, so the switch made
        // by the app shows on it directly.
        assertTrue(plug.isOpen());
    }

    /** A reply with method ERROR reaches onFailure with payload.error.code and its mapped text. */
    @Test
    public void errorReplyReachesOnFailureWithItsCode() {
        // The heater starts on, so the failed turn-off below must leave it on.
        OriginDevice plug = DeviceLink.addPlug("tc-plug-2", "Heater", true);

        DeviceLink.Outcome<Void> outcome = new DeviceLink.Outcome<>();
        DeviceManager.getInstance().setToggle("tc-plug-2", false, 0).subscribe(outcome);
        BaseBean request = DeviceLink.flush();
        // An ERROR reply carries its code at payload.error.code, here 5002.
        DeviceLink.reply("tc-plug-2", request, "ERROR", JSON.parseObject("{\"error\":{\"code\":5002,\"detail\":\"busy\"}}"), true);

        assertTrue(await(() -> outcome.done));
        assertFalse(outcome.success);
        assertEquals(5002, outcome.code);
        assertEquals(BraneniaConfig.getErrorMessage(5002), outcome.message);
        // Channel 0 must stop showing loading after a failure, not only after a success.
        assertFalse(plug.getChannels().get(0).loading);
        assertTrue(plug.isOpen());
    }

    /** A cloud request is signed over its parameters; an error status becomes the message mapped for it. */
    @Test
    public void cloudRequestIsSignedAndItsErrorCodeMapsToText() throws Exception {
        // A concurrent map is used because the handler fills it on the server's thread while the
        // test reads it on its own thread.
        Map<String, String> form = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port, and the base URL below is built from whichever
        // port was bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            form.put("path", exchange.getRequestURI().getPath());
            // Each form field is URL-decoded. split("=", 2) keeps any later '=' inside the value,
            // such as Base64 padding.
            for (String pair : read(exchange.getRequestBody()).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            // Every request gets HTTP 200 with apiStatus 1004, so the error reaches the app in the
            // JSON body.
            byte[] body = "{\"apiStatus\":1004,\"sysStatus\":0,\"info\":\"\",\"timeStamp\":0,\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AccountManager.getInstance().setHttpUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            DeviceLink.Outcome<Void> login = new DeviceLink.Outcome<>();
            // The password is sent already hashed. executorToMain moves the callback onto the main
            // looper, which await idles.
            AccountManager.getInstance().login("ann@example.com", md5("wrong"), "ann@example.com", "", "")
                    .compose(RxSchedulers.executorToMain())
                    .subscribe(login);
            assertTrue(await(() -> login.done));

            assertEquals("/v1/Auth/login", form.get("path"));
            String params = form.get("params");
            // params is Base64 text of a JSON object holding the login fields.
            JSONObject sent = JSON.parseObject(new String(Base64.getDecoder().decode(params), StandardCharsets.UTF_8));
            assertEquals("ann@example.com", sent.getString("email"));
            assertEquals(md5("wrong"), sent.getString("password"));
            // The sign is taken over params in its Base64 form, not over the decoded JSON.
            assertEquals(md5(form.get("nonce") + form.get("timestamp") + params), form.get("sign"));

            assertEquals(1004, login.code);
            // The failure text must be the app's string resource e1004.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.e1004), login.message);
        } finally {
            // The server is stopped even when an assertion above fails.
            server.stop(0);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop ends when read returns -1 at end of stream; with a non-empty buffer, read never
        // returns 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
