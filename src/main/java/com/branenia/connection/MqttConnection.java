/*
 * Holder for one region's broker address. All four values are fixed in the constructor and have
 * getters only, so a connection's settings cannot change after it is built.
 */
package com.branenia.connection;

/**
 * The broker a device region is reached through: a primary host, a backup host, the region that
 * keys the connection in MqttConnectionManager, and the port. The getters are the ones
 * MqttConnectionManager hands to MqttCenter (host, backup host, key, port).
 */
public class MqttConnection {
    private String host;
    private String backupHost;
    private String region;
    private int port;

    public MqttConnection(String host, String backupHost, String region, int port) {
        this.host = host;
        this.backupHost = backupHost;
        this.region = region;
        this.port = port;
    }

    /**
     * The primary host.
     */
    public String getHost() {
        return host;
    }

    /**
     * The backup host.
     */
    public String getBackupHost() {
        return backupHost;
    }

    /**
     * The region: one connection is kept per region.
     */
    public String getRegion() {
        return region;
    }

    /**
     * A single port, shared by the primary and the backup host.
     */
    public int getPort() {
        return port;
    }
}
