/*
 * Contract for publishing an MQTT message and cancelling its callback by id.
 */
package com.branenia.mqtt;

import com.branenia.connection.MqttConnection;

interface MessageSender {

    void send(MqttConnection server, String path, String body, String messageId, ResponseCallback callback);

    void cancel(String messageId);
}
