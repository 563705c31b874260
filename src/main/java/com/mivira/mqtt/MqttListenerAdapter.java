/*
 * Gives empty bodies for every callback except onConnectionChanged and onConnectionLost, which
 * subclasses must implement.
 */
package com.mivira.mqtt;

/**
 * Mqtt回调接口空实现适配器
 */

public abstract class MqttListenerAdapter implements MqttListener {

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

    @Override
    public void onMessageArrived(String topic, String message) {

    }
}
