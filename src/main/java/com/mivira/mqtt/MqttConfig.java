/*
 * Static, mutable settings that MqttCenter reads when it builds its connect options and its
 * client. QoS is 0, keep-alive 15 s and connect timeout 30 s.
 */
package com.mivira.mqtt;

/**
 * MQTT配置类
 */

public class MqttConfig {

    public static String defaultHost;
    public static int defaultPort;
    public static String userName = "userId";
    public static String password= "md5(userId + key)";
    public static String clientId = "app:uuid";
    public static int subscribeQos = 0;
    public static int publishQos = 0;
    public static boolean cleanSession = true;
    public static int keepAliveInterval = 15;
    public static int connectionTimeout = 30;
}
