/*
 * Internal events for message, subscription and connection activity, which MqttCenter raises and
 * implements by notifying its listeners.
 */
package com.mivira.mqtt;

/**
 * Mqtt回调
 */

public abstract class AbstractMqttCallback {
    protected abstract void onMessageArrived(String topic, String message);

    /**
     * For sends, the first argument carries whatever publish passes as its tag.
     */
    protected abstract void onMessageSent(String topic, String payload, String messageId);

    protected abstract void onMessageFailed(String topic, String payload, String messageId, Throwable throwable);

    protected abstract void onSubscribeSucceeded(String topic);

    protected abstract void onUnsubscribed(String topic);

    protected abstract void onSubscribeFailed(String topic, Throwable throwable);

    protected abstract void onConnectionLost(Throwable throwable);

    protected abstract void onConnectionChanged(boolean reconnect);
}
