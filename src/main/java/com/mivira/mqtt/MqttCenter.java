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

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.c_2;
import org.eclipse.paho.client.mqttv3.e;
import org.eclipse.paho.client.mqttv3.g;
import org.eclipse.paho.client.mqttv3.j;
import org.eclipse.paho.client.mqttv3.k;
import org.eclipse.paho.client.mqttv3.m;
import org.eclipse.paho.client.mqttv3.o;

/**
 * Holds one client for a primary and a backup server URI. Its events go to all global listeners
 * and to at most one listener per topic. The collections are plain and unsynchronized.
 */
public class MqttCenter extends AbstractMqttCallback implements j{
    private final List<MqttListener> globalListeners = new ArrayList<>();
    private final Map<String,MqttListener> topicListeners = new HashMap<>();
    /**
     * Reflects only the latest subscribe or unsubscribe result across all topics, not the state of
     * each topic.
     */
    private boolean subscribed = false;

    private String host;
    private String backupHost;
    private String clientId;
    private int port;
    private String serverUri;
    private String backupServerUri;
    private m connectOptions;

    public MqttCenter(String host, String backupHost, String clientId, int port){
        initialize(host, backupHost, clientId, port);
    }

    // Private instance variables
    private k client;

    private void initialize(String host, String backupHost, String clientId, int port){

        this.host = host;
        this.backupHost = backupHost;
        this.clientId = clientId;
        this.port = port;

        // Create a MqttConnectOptions object and configure it properly
        connectOptions = new m();
        connectOptions.a(MqttConfig.cleanSession);
        connectOptions.b(MqttConfig.keepAliveInterval);
        connectOptions.a(MqttConfig.connectionTimeout);
        connectOptions.b(false);
        connectOptions.a(MqttConfig.userIdKey);
        // The password is the characters of MqttConfig.signTemplate as stored.
        char[] pwd = MqttConfig.signTemplate.toCharArray();
        connectOptions.a(pwd);

        SocketFactory factory = null;
        // If building the socket factory fails, the exception is only reported and a null factory
        // goes into the options.
        try {
            factory = SslSocketFactoryProvider.createSslSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        connectOptions.a(factory);

        serverUri = "ssl://" + (StringUtils.isEmpty(host) ? "mqtt-broker.example" : host) + ":" + port;
        backupServerUri = "ssl://" + backupHost + ":" + port;

        AppLogger.debug("Initialze MqttCenter..." + serverUri);
    }

    private void connectClient(){
        AppLogger.debug("Connecting mqtt server...");
        try {
            // Every call builds a new client, using MqttConfig.uuidKey as the id rather than the
            // clientId field.
            this.client = new k(serverUri, backupServerUri, MqttConfig.uuidKey, null);
        } catch (MqttException e) {
            e.printStackTrace();
        }
        // The callback is registered before connecting so events from the connect itself arrive
        // here.
        client.a(this);

        try {
            client.a(connectOptions);
            AppLogger.debug(client.c());
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /* implementing j */

    @Override
    public void a(boolean reconnect, String serverUri) {
        // Runs on each successful connect and reconnect. Listeners are told first, then every
        // registered topic is subscribed again, since clean sessions drop server-side
        // subscriptions.
        AppLogger.debug("Connecting mqtt server complete：" + reconnect);
        org.eclipse.paho.client.mqttv3.c.c.a().a(System.currentTimeMillis());
        onConnectionChanged(reconnect);
        resubscribeTopics();
    }

    @Override
    public void b(Throwable cause) {
        AppLogger.debug("Lost connection with mqtt server:" + cause);
        // cause may be null.
        if (cause != null) {
            cause.printStackTrace();
        }
        onConnectionLost(cause);
    }

    @Override
    public void a(String topic, o message) {
        // Payload bytes are decoded with the platform default charset.
        AppLogger.debug(host +  "   " + topic + "      " + new String(message.a()));
        onMessageArrived(topic, new String(message.a()));
    }

    @Override
    public void a(e token) {
        AppLogger.trace();
    }

    /* public <methods> */

    public void reconnectIfDisconnected(){

        AppLogger.trace();

        // Needs connect() to have run first; client is null until then.
        if(!client.c()) {
            AppLogger.debug("The client is not connected,try reconnect.");
            client.f();
        } else {
            AppLogger.debug("The client is connected,will not reconnect.");
        }
    }

    public void publish(String messageId, String recipientId, String message, String payloadType) {

        AppLogger.debug(serverUri + "   " + recipientId + "     " + message);

        o mqttMessage = new o();
        mqttMessage.a(message.getBytes());
        mqttMessage.b(MqttConfig.publishQos);

        // Listeners get onMessageSent before the publish is attempted, even when client.c() is
        // false; in that case onMessageFailed follows.
        onMessageSent(messageId, message, payloadType);

        if (!client.c()) {
            AppLogger.trace();
            reconnectIfDisconnected();
            onMessageFailed(messageId, message, payloadType, new Throwable("connect fail"));
        } else {
            try {
                // A publish exception is only reported; listeners get no onMessageFailed for it.
                client.b(recipientId, mqttMessage);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A listener already present is ignored. A new one gets the current state at once if a client
     * exists: onConnectionChanged(false) or onConnectionLost(null).
     */
    public void addGlobalListener(MqttListener mqttListener){
        AppLogger.trace();
        if(!globalListeners.contains(mqttListener)){
            globalListeners.add(mqttListener);
            if(client != null){
                if(client.c()){
                    mqttListener.onConnectionChanged(false);
                }else{
                    mqttListener.onConnectionLost(null);
                }
            }
        }
    }

    /**
     * Only the first listener for a topic is kept and later ones are dropped silently. Registering
     * does not subscribe; that happens on the next connect or resubscribe().
     */
    public void addTopicListener(String topic, MqttListener mqttListener){
        AppLogger.debug(topic);
        if(!topicListeners.containsKey(topic)){
            topicListeners.put(topic, mqttListener);
            if(client != null){
                if(client.c()){
                    mqttListener.onConnectionChanged(false);
                }else{
                    mqttListener.onConnectionLost(null);
                }
            }
        }
    }

    /**
     * The listener is removed before the server confirms. So when onUnsubscribed runs, only global
     * listeners hear about this topic.
     */
    public void unsubscribe(String topic){
        MqttListener listener = topicListeners.remove(topic);
        if(listener != null){
            unsubscribeTopic(topic);
        }
    }

    /**
     * Listeners are cleared before disconnecting, so none hear about the disconnect. Any
     * exception, including from a null client, is reported and swallowed.
     */
    public void disconnect() {
        try {

            AppLogger.trace();

            globalListeners.clear();
            topicListeners.clear();
            client.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect(){
        connectClient();
    }

    private void resubscribeTopics(){
        // Iterates the live key set, so topicListeners must not change during this loop.
        Iterator<String> iterator = topicListeners.keySet().iterator();
        while(iterator.hasNext()){
            subscribeTopic(iterator.next());
        }
    }

    public void resubscribe(){
        resubscribeTopics();
    }

    private void unsubscribeTopic(final String topic){
        try {
            client.a(topic, new c_2() {
                @Override
                public void a(g asyncActionToken) {
                    AppLogger.debug(topic);
                    onUnsubscribed(topic);
                }

                @Override
                public void a(g asyncActionToken, Throwable exception) {
                    AppLogger.debug(exception);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void subscribeTopic(final String topic){

        // When client.c() is false the topic is skipped without a callback; the next connect
        // callback subscribes it again.
        if (client.c()){

            try {
                client.a(topic, MqttConfig.subscribeQos, new c_2(){

                    @Override
                    public void a(g asyncActionToken) {
                        AppLogger.debug(topic);
                        onSubscribeSucceeded(topic);
                    }

                    @Override
                    public void a(g asyncActionToken, Throwable exception) {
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

        for(MqttListener listener : globalListeners){
            listener.onConnectionLost(cause);
            // Each global listener also gets onUnsubscribed(null). Each topic listener gets
            // onUnsubscribed with its own topic, but only after all have had onConnectionLost.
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
    protected void onMessageSent(String recipientId, String messageId, String payloadType) {
        for(MqttListener listener : globalListeners){
            listener.onMessageSent(recipientId, messageId, payloadType);
        }

        // Topic listeners are matched by treating recipientId as the topic.
        MqttListener listener = topicListeners.get(recipientId);
        if(listener != null){
            listener.onMessageSent(recipientId, messageId, payloadType);
        }
    }

    @Override
    protected void onMessageFailed(String receiptientId, String messageId, String payloadType, Throwable throwable) {
        for(MqttListener listener : globalListeners){
            listener.onMessageFailed(receiptientId, messageId, payloadType, throwable);
        }

        MqttListener listener = topicListeners.get(receiptientId);
        if(listener != null){
            listener.onMessageFailed(receiptientId, messageId, payloadType, throwable);
        }
    }

    @Override
    protected void onMessageArrived(String topic, String message) {

        AppLogger.trace();

        for(MqttListener listener : globalListeners){
            listener.onMessageArrived(topic, message);
        }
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
        // Unlike isConnected, this needs connect() to have created a client.
        return client.d();
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isConnected(){
        return client != null && client .d() == 4;
    }
}
