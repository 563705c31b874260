/*
 * Gives empty bodies for every MqttListener callback except onMessageArrived, which subclasses
 * must still implement.
 */
package com.mivira.mqtt;

/**
 * Mqtt连接回调接口实例
 */

public abstract class MqttConnectionListenerAdapter implements MqttListener {
    @Override
    public void onConnectionChanged(boolean reconnect) {

    }

    @Override
    public void onConnectionLost(Throwable throwable) {

    }

    @Override
    public void onSubscribed(String topic) {

    }

    @Override
    public void onSubscribeFailed(String topic, Throwable throwable) {

    }

    @Override
    public void onUnsubscribed(String topic) {

    }

    @Override
    public void onMessageSent(String topic, String payload, String messageId) {

    }

    @Override
    public void onMessageFailed(String topic, String payload, String messageId, Throwable throwable) {

    }
}
