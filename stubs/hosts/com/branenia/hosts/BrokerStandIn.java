/*
 * A plain stand-in for the MQTT broker the app and the devices talk through, used by the tests and
 * the start command: Moquette 0.17 with TLS only, on 127.0.0.1 with a port chosen at run time.
 * Its key is the test key material tls/broker.p12 (CN=localhost, SAN 127.0.0.1; the JVM trusts it
 * through tls/trust.p12, see StandIns). It accepts the app's client certificate (raw/newbks) when
 * one is shown, and checks each login against the cloud stand-in's accounts: the app logs in with
 * user name userId and password md5(userId + key), a device as SimDevice says. Device logins,
 * logouts and Unbind messages are reported to the cloud stand-in (binding, Online pushes).
 */
package com.branenia.hosts;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BrokerStandIn {
    public static final String PASSWORD = "branenia";
    /** The app's client key store (BKS), read from the project tree when present. */
    public static final String APP_CLIENT_KEYSTORE = "src/main/res/raw/newbks";

    /** One message that went through the broker. */
    public static class Published {
        public final String clientId;
        public final String topic;
        public final String payload;

        Published(String clientId, String topic, String payload) {
            this.clientId = clientId;
            this.topic = topic;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return clientId + " -> " + topic + " " + payload;
        }
    }

    private final CloudStandIn cloud;
    private final Server server = new Server();
    private final List<String> logins = new CopyOnWriteArrayList<>();
    private final List<Published> published = new CopyOnWriteArrayList<>();
    private int port;
    /** Set by shutOutApps: the app's clients (ids "app:...") are refused. */
    private volatile boolean appsShutOut;

    public BrokerStandIn(CloudStandIn cloud) {
        this.cloud = cloud;
        cloud.setBroker(this);
    }

    public BrokerStandIn start() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("websocket_port", "disabled");
        // A free port found here: Moquette's own port lookup (getSslPort) races with its binder
        // thread on a plain map and may never see the port it bound to port 0.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        p.setProperty("ssl_port", String.valueOf(port));
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("immediate_buffer_flush", "true");
        p.setProperty("netty.mqtt.message_size", "262144");
        server.startServer(new MemoryConfig(p),
                Collections.singletonList(new Hooks()),
                this::sslContext,
                (clientId, username, password) -> {
                    boolean ok = cloud.checkLogin(clientId, username, password) && !(appsShutOut && clientId.startsWith("app:"));
                    logins.add(clientId + " " + username + (ok ? " ok" : " refused"));
                    return ok;
                },
                new PermitAllAuthorizatorPolicy());
        return this;   // startServer returns once the port is bound
    }

    public int port() {
        return port;
    }

    public void stop() {
        server.stopServer();
    }

    /** Every login attempt: "clientId user ok|refused". */
    public List<String> logins() {
        return new ArrayList<>(logins);
    }

    /** The client ids connected now. */
    public List<String> connectedClients() {
        List<String> ids = new ArrayList<>();
        for (io.moquette.broker.ClientDescriptor client : server.listConnectedClients()) {
            ids.add(client.getClientID());
        }
        return ids;
    }

    /** The phone can't reach the broker any more: drops the app's connections and refuses its logins (devices stay). */
    public void shutOutApps() {
        appsShutOut = true;
        for (String id : connectedClients()) {
            if (id.startsWith("app:")) {
                server.disconnectClient(id);
            }
        }
    }

    public List<Published> published() {
        return new ArrayList<>(published);
    }

    /** Sends a message as the cloud does (device events, pushes on behalf of a device). */
    public void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), "cloud");
    }

    private io.netty.handler.ssl.SslContext sslContext() {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = resource("/tls/broker.p12")) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            SslContextBuilder builder = SslContextBuilder.forServer(kmf).sslProvider(SslProvider.JDK);
            X509Certificate[] clients = appClientCertificates();
            if (clients.length > 0) {
                builder.trustManager(clients).clientAuth(ClientAuth.OPTIONAL);
            }
            return builder.build();
        } catch (Exception e) {
            throw new IllegalStateException("broker TLS", e);
        }
    }

    /** The certificates of the app's BKS client key store (BouncyCastle reads BKS). */
    private static X509Certificate[] appClientCertificates() throws Exception {
        File file = new File(APP_CLIENT_KEYSTORE);
        List<X509Certificate> list = new ArrayList<>();
        if (file.isFile()) {
            KeyStore store = KeyStore.getInstance("BKS", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, null);
            }
            for (Enumeration<String> e = store.aliases(); e.hasMoreElements(); ) {
                Certificate c = store.getCertificate(e.nextElement());
                if (c instanceof X509Certificate) {
                    list.add((X509Certificate) c);
                }
            }
        }
        return list.toArray(new X509Certificate[0]);
    }

    static InputStream resource(String name) {
        InputStream in = BrokerStandIn.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("missing test resource " + name);
        }
        return in;
    }

    /** A socket factory that trusts this broker (tls/trust.p12), for the simulated devices. */
    public static SSLSocketFactory clientSocketFactory() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = resource("/tls/trust.p12")) {
            trust.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }

    private class Hooks extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "hosts-cloud";
        }

        @Override
        public void onConnect(InterceptConnectMessage msg) {
            cloud.onClientConnected(msg.getClientID());
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            cloud.onClientGone(msg.getClientID());
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            cloud.onClientGone(msg.getClientID());
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
            published.add(new Published(msg.getClientID(), msg.getTopicName(), payload));
            cloud.onDevicePublish(msg.getClientID(), msg.getTopicName(), payload);
            super.onPublish(msg);
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    }
}
