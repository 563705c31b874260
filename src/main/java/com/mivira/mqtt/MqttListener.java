/*
 * Callbacks MqttCenter delivers to global and per-topic listeners. topic can be null in
 * onUnsubscribed after a lost connection.
 */
package com.mivira.mqtt;

public interface MqttListener {
    void onConnectionChanged(boolean reconnect);

    void onConnectionLost(Throwable throwable);

    void onSubscribed(String topic);

    void onSubscribeFailed(String topic, Throwable throwable);

    void onUnsubscribed(String topic);

    void onMessageSent(String topic, String payload, String messageId);

    void onMessageFailed(String topic, String payload, String messageId, Throwable throwable);

    void onMessageArrived(String topic, String message);
}
