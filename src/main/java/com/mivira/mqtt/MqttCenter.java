/*
 * Wraps a Paho MqttAsyncClient that connects over SSL. It keeps one list of global listeners and
 * one listener per topic. Client callbacks update connectionState and go through the protected on*
 * methods; each of these notifies every global listener, then the one listener recorded for that
 * topic. Topics are subscribed only when a connection completes or resubscribe is called; adding a
 * topic listener just records it. publish, reconnectIfDisconnected, unsubscribe and subscription
 * work need the client that connect creates.
 */
package com.mivira.mqtt;

import com.logging.util.AppLogger;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.utils.StringUtils;
import com.mivira.wrapper.BooleanWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCenter extends AbstractMqttCallback implements MqttCallbackExtended{
    /**
     * A listener is added only once (contains check) and hears every event.
     */
    private final List<MqttListener> globalListeners = new ArrayList<>();
    /**
     * Holds one listener per topic; a second addTopicListener for the same topic keeps the first
     * listener.
     */
    private final Map<String,MqttListener> topicListeners = new HashMap<>();
    /**
     * Holds only the outcome of the latest subscribe, subscribe failure or unsubscribe event,
     * across all topics.
     */
    private boolean subscribed = false;

    private String host;
    private String backupHost;
    private String region;
    private int port;
    private String serverUri;
    private String backupServerUri;
    private MqttConnectOptions connectOptions;

    /**
     * Connection state kept here from the client's callbacks: 1 disconnecting, 2 disconnected,
     * 3 connecting, 4 connected (0 before the first connect).
     */
    private static final int STATE_DISCONNECTING = 1;
    private static final int STATE_DISCONNECTED = 2;
    private static final int STATE_CONNECTING = 3;
    private static final int STATE_CONNECTED = 4;
    private volatile int connectionState = 0;

    public MqttCenter(String host, String backupHost, String region, int port){
        initialize(host, backupHost, region, port);
    }

    // Private instance variables
    private MqttAsyncClient client;

    /**
     * Builds the connect options only; no client exists until connect is called.
     */
    private void initialize(String host, String backupHost, String region, int port){

        this.host = host;
        this.backupHost = backupHost;
        this.region = region;
        this.port = port;

        // Create a MqttConnectOptions object and configure it properly
        connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(MqttConfig.cleanSession);
        connectOptions.setKeepAliveInterval(MqttConfig.keepAliveInterval);
        connectOptions.setConnectionTimeout(MqttConfig.connectionTimeout);
        // With automatic reconnect off, reconnection happens only through reconnectIfDisconnected,
        // which publish calls when the client is not connected.
        connectOptions.setAutomaticReconnect(false);
        connectOptions.setUserName(MqttConfig.userName);
        // The password is the characters of MqttConfig.password as stored.
        char[] pwd = MqttConfig.password.toCharArray();
        connectOptions.setPassword(pwd);

        // If building the SSL factory throws, the error is printed and the options get a null
        // factory.
        SocketFactory factory = null;
        try {
            factory = SslSocketFactoryProvider.createSslSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        connectOptions.setSocketFactory(factory);

        // An empty host falls back to a fixed broker name; the backup host is used as given.
        serverUri = "ssl://" + (StringUtils.isEmpty(host) ? "mqtt-broker.example" : host) + ":" + port;
        backupServerUri = "ssl://" + backupHost + ":" + port;
        // The client tries the primary URI first, then the backup.
        connectOptions.setServerURIs(new String[]{serverUri, backupServerUri});

        AppLogger.debug("Initialze MqttCenter..." + serverUri);
    }

    private void connectClient(){
        AppLogger.debug("Connecting mqtt server...");
        try {
            // Every call builds a new client, using MqttConfig.clientId as the id rather than the
            // region field.
            this.client = new MqttAsyncClient(serverUri, MqttConfig.clientId, null);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // The callback is set before connecting so connectComplete, connectionLost and
        // messageArrived reach this object.
        client.setCallback(this);

        try {
            connectionState = STATE_CONNECTING;
            // The success callback only logs; connectionState becomes connected in
            // connectComplete.
            client.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    AppLogger.debug("Connected to " + asyncActionToken.getClient().getServerURI());
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    connectionState = STATE_DISCONNECTED;
                    AppLogger.debug("Connecting mqtt server failed:" + exception);
                }
            });
            // Logs the status right after starting the asynchronous connect, so it usually reports
            // not connected.
            AppLogger.debug(client.isConnected());
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /* implementing MqttCallbackExtended */

    @Override
    public void connectComplete(boolean reconnect, String serverUri) {
        // Runs for every successful connect, including reconnects. The state is set first,
        // listeners are told next, and every recorded topic is then subscribed again. With a clean
        // session the broker keeps no subscriptions between connections.
        AppLogger.debug("Connecting mqtt server complete：" + reconnect);
        connectionState = STATE_CONNECTED;
        onConnectionChanged(reconnect);
        resubscribeTopics();
    }

    @Override
    public void connectionLost(Throwable cause) {
        // Fires only for a connection drop, not for a failed connect attempt; those are handled in
        // connectClient's failure callback.
        connectionState = STATE_DISCONNECTED;
        AppLogger.debug("Lost connection with mqtt server:" + cause);
        if (cause != null) {
            cause.printStackTrace();
        }
        onConnectionLost(cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is decoded with the platform default charset, the same one publish uses to
        // encode it.
        AppLogger.debug(host +  "   " + topic + "      " + new String(message.getPayload()));
        onMessageArrived(topic, new String(message.getPayload()));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        AppLogger.trace();
    }

    /* public <methods> */

    public void reconnectIfDisconnected(){

        // Reuses the existing client; success is reported through connectComplete, which
        // resubscribes the topics.
        AppLogger.trace();

        if(!client.isConnected()) {
            AppLogger.debug("The client is not connected,try reconnect.");
            try {
                connectionState = STATE_CONNECTING;
                client.reconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            AppLogger.debug("The client is connected,will not reconnect.");
        }
    }

    public void publish(String tag, String topic, String payload, String messageId) {

        // tag is used to route the send callbacks to listeners, while topic is where the message
        // actually goes.
        AppLogger.debug(serverUri + "   " + topic + "     " + payload);

        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setPayload(payload.getBytes());
        mqttMessage.setQos(MqttConfig.publishQos);

        // Listeners get onMessageSent before the publish is attempted, even when
        // client.isConnected() is false; in that case, or when the publish throws,
        // onMessageFailed follows.
        onMessageSent(tag, payload, messageId);

        if (!client.isConnected()) {
            AppLogger.trace();
            reconnectIfDisconnected();
            onMessageFailed(tag, payload, messageId, new Throwable("connect fail"));
        } else {
            try {
                // A publish exception reaches the listeners as onMessageFailed.
                client.publish(topic, mqttMessage);
            } catch (MqttException e) {
                e.printStackTrace();
                onMessageFailed(tag, payload, messageId, e);
            }
        }
    }

    /**
     * A new listener is told the current state at once: onConnectionChanged(false) if connected,
     * otherwise onConnectionLost(null). Before connect has created a client it hears nothing. A
     * duplicate add is ignored.
     */
    public void addGlobalListener(MqttListener mqttListener){
        AppLogger.trace();
        if(!globalListeners.contains(mqttListener)){
            globalListeners.add(mqttListener);
            if(client != null){
                if(client.isConnected()){
                    mqttListener.onConnectionChanged(false);
                }else{
                    mqttListener.onConnectionLost(null);
                }
            }
        }
    }

    /**
     * Gives the same immediate state call as a global listener, but does not subscribe. The topic
     * is subscribed at the next connectComplete or resubscribe.
     */
    public void addTopicListener(String topic, MqttListener mqttListener){
        AppLogger.debug(topic);
        if(!topicListeners.containsKey(topic)){
            topicListeners.put(topic, mqttListener);
            if(client != null){
                if(client.isConnected()){
                    mqttListener.onConnectionChanged(false);
                }else{
                    mqttListener.onConnectionLost(null);
                }
            }
        }
    }

    public void unsubscribe(String topic){
        // The listener is removed before the broker answers, so onUnsubscribed later reaches the
        // global listeners but finds no topic listener for this topic.
        MqttListener listener = topicListeners.remove(topic);
        if(listener != null){
            unsubscribeTopic(topic);
        }
    }

    public void disconnect() {
        try {

            AppLogger.trace();

            // Listeners are cleared before disconnecting, so none of them hears about this
            // disconnect. The state ends as disconnected whether the disconnect succeeds or fails.
            globalListeners.clear();
            topicListeners.clear();
            connectionState = STATE_DISCONNECTING;
            client.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    connectionState = STATE_DISCONNECTED;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    connectionState = STATE_DISCONNECTED;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect(){
        connectClient();
    }

    private void resubscribeTopics(){
        Iterator<String> iterator = topicListeners.keySet().iterator();
        while(iterator.hasNext()){
            // A topic is skipped when the client is not connected; it is picked up by the next
            // connectComplete.
            subscribeTopic(iterator.next());
        }
    }

    public void resubscribe(){
        resubscribeTopics();
    }

    private void unsubscribeTopic(final String topic){
        try {
            client.unsubscribe(topic, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    AppLogger.debug(topic);
                    onUnsubscribed(topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // A failed unsubscribe is only logged; no listener is told.
                    AppLogger.debug(exception);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void subscribeTopic(final String topic){

        // When client.isConnected() is false the topic is skipped without a callback; the next
        // connect callback subscribes it again.
        if (client.isConnected()){

            try {
                client.subscribe(topic, MqttConfig.subscribeQos, null, new IMqttActionListener(){

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        AppLogger.debug(topic);
                        onSubscribeSucceeded(topic);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        AppLogger.debug(exception);
                        onSubscribeFailed(topic, exception);
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /* override procedures in AbstractMqttCallback*/

    @Override
    protected void onConnectionChanged(boolean reconnect) {

        // An RxBus event with true goes out before any listener is called.
        RxBus.getInstance().post(new BooleanWrapper(true));

        for(MqttListener listener : globalListeners){
            listener.onConnectionChanged(reconnect);
        }

        Iterator<MqttListener> iterator = topicListeners.values().iterator();
        while(iterator.hasNext()){
            iterator.next().onConnectionChanged(reconnect);
        }
    }

    @Override
    protected void onConnectionLost(Throwable cause) {

        RxBus.getInstance().post(new BooleanWrapper(false));

        // Each global listener gets onConnectionLost and then onUnsubscribed(null). Topic
        // listeners all get onConnectionLost first, then each gets onUnsubscribed with its own
        // topic.
        for(MqttListener listener : globalListeners){
            listener.onConnectionLost(cause);
            listener.onUnsubscribed(null);
        }

        Iterator<MqttListener> iterator = topicListeners.values().iterator();
        while(iterator.hasNext()){
            iterator.next().onConnectionLost(cause);
        }

        Iterator<String> topics = topicListeners.keySet().iterator();
        while(topics.hasNext()){
            String topic = topics.next();
            MqttListener listener = topicListeners.get(topic);
            listener.onUnsubscribed(topic);
        }
    }

    @Override
    protected void onSubscribeSucceeded(String topic) {

        // Also set by a subscribe that succeeds after another topic failed, so it does not mean
        // that every topic is subscribed.
        subscribed = true;

        AppLogger.debug("Subscribe topic succeed :topic=" + topic);

        for(MqttListener listener : globalListeners){
            listener.onSubscribed(topic);
        }

        MqttListener listener = topicListeners.get(topic);
        if(listener != null){
            listener.onSubscribed(topic);
        }
    }

    @Override
    protected void onSubscribeFailed(String topic, Throwable cause) {

        subscribed = false;

        AppLogger.debug("Subscribe topic fail" + topic + ",reason:"+cause);

        for(MqttListener listener : globalListeners){
            listener.onSubscribeFailed(topic, cause);
        }

        MqttListener listener = topicListeners.get(topic);
        if(listener != null){
            listener.onSubscribeFailed(topic, cause);
        }
    }

    @Override
    protected void onUnsubscribed(String topic) {

        subscribed = false;

        for(MqttListener listener : globalListeners){
            listener.onUnsubscribed(topic);
        }

        MqttListener listener = topicListeners.get(topic);
        if(listener != null){
            listener.onUnsubscribed(topic);
        }
    }

    @Override
    protected void onMessageSent(String topic, String payload, String messageId) {
        for(MqttListener listener : globalListeners){
            listener.onMessageSent(topic, payload, messageId);
        }

        // Topic listeners are matched by the first argument, which publish fills with its tag.
        MqttListener listener = topicListeners.get(topic);
        if(listener != null){
            listener.onMessageSent(topic, payload, messageId);
        }
    }

    @Override
    protected void onMessageFailed(String topic, String payload, String messageId, Throwable throwable) {
        for(MqttListener listener : globalListeners){
            listener.onMessageFailed(topic, payload, messageId, throwable);
        }

        MqttListener listener = topicListeners.get(topic);
        if(listener != null){
            listener.onMessageFailed(topic, payload, messageId, throwable);
        }
    }

    @Override
    protected void onMessageArrived(String topic, String message) {

        AppLogger.trace();

        for(MqttListener listener : globalListeners){
            listener.onMessageArrived(topic, message);
        }
        // Topic listeners are found by exact string match on the arriving topic, so a listener
        // keyed by a wildcard filter gets no messages here.
        MqttListener listener = topicListeners.get(topic);
        if(listener != null){
            listener.onMessageArrived(topic, message);
        }
    }

    @Override
    public String toString() {
        return serverUri;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getHost() {
        return host;
    }

    public int getConnectionState(){
        // Returns 0 before the first connect, otherwise one of the four state constants.
        return connectionState;
    }

    public String getRegion() {
        return region;
    }

    public boolean isConnected(){
        // Based on the state tracked from callbacks, not on client.isConnected(). It is true only
        // from connectComplete until the connection is lost or disconnect starts.
        return client != null && connectionState == STATE_CONNECTED;
    }
}
