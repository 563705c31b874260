/*
 * Keeps one MQTT client (MqttCenter) per region, keyed by the profile's region string, and
 * attaches a shared list of global listeners and a topic-to-listener map to each client. A
 * listener added here is stored first and then pushed to every open client, and createConnection
 * replays the stored ones onto each new client, so clients made later get the same listeners.
 * syncConnections reconciles the map against a profile list, and the publish and refresh paths
 * create a missing client on demand.
 */
package com.branenia.connection;

import com.logging.util.AppLogger;
import com.mivira.mqtt.MqttCenter;
import com.mivira.mqtt.MqttListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MqttConnectionManager {

    private static MqttConnectionManager instance = null;

    private final List<MqttListener> globalListeners = new ArrayList();
    private final Map<String, MqttListener> topicListeners = new HashMap();
    private Map<String, MqttCenter> connections = new HashMap();


    private MqttConnectionManager() {
    }


    /**
     * Created lazily on first call, with no locking.
     */
    public static MqttConnectionManager getInstance() {
        if (instance == null) {
            instance = new MqttConnectionManager();
        }

        return instance;
    }

    public void syncConnections(List<MqttConnection> mqttProfiles) {

       AppLogger.log();
        // keySet is a live view of connections, so regions added by createConnection in the loop
        // below show up here too; two profiles sharing a region yield one client, built from the
        // first of them.
        Set<String> localProfiles = connections.keySet();
        Set<String> remoteProfiles = new HashSet();

        for (MqttConnection profile : mqttProfiles) {
            remoteProfiles.add(profile.getRegion());
        }

        // connect every listed profile that has no connection yet
        for (MqttConnection profile : mqttProfiles) {
            if (!localProfiles.contains(profile.getRegion())) {
                createConnection(profile);
            }
        }

        // disconnect connections whose profile is no longer listed
        List<String> profilesToRemove = new ArrayList();
        for (String keys : connections.keySet()) {
            if (!remoteProfiles.contains(keys)) {
                profilesToRemove.add(keys);
            }
        }

        // Removal happens only after the keySet scan above has finished, because removing from
        // connections while iterating its keySet would throw ConcurrentModificationException.
        for (String key : profilesToRemove) {
            MqttCenter connection = connections.remove(key);
            connection.disconnect();
        }
    }

    public void ensureConnection(MqttConnection profile) {
        AppLogger.log();
        MqttCenter connection = connections.get(profile.getRegion());
        if (connection == null) {
            createConnection(profile);
        }
    }

    /**
     * Listeners are attached before the client is stored and connect() is called. Any client
     * already stored for the same region is replaced in the map, so callers check for an existing
     * entry first.
     */
    public MqttCenter createConnection(MqttConnection profile) {
        AppLogger.log("Creating new Mqtt connection :" + profile.getHost());
        MqttCenter connection = new MqttCenter(profile.getHost(), profile.getBackupHost(), profile.getRegion(), profile.getPort());

        for (MqttListener listener : globalListeners) {
            connection.addGlobalListener(listener);
        }

        for (String topic : topicListeners.keySet()) {
            connection.addTopicListener(topic, topicListeners.get(topic));
        }

        connections.put(profile.getRegion(), connection);
        connection.connect();

        return connection;
    }

    /**
     * A live view of the map's values, so it reflects later creates and removals.
     */
    public Collection<MqttCenter> getConnections() {
        return connections.values();
    }

    public MqttCenter getOrCreateConnection(MqttConnection profile) {
        MqttCenter connection = connections.get(profile.getRegion());
        if (connection == null) {
            connection = createConnection(profile);
        }

        return connection;
    }

    /**
     * Gives the same result as connections.get(region). Returns null when no key matches,
     * including when region is null.
     */
    public MqttCenter findConnection(String region) {
        for (String key : connections.keySet()) {
            if (key.equals(region)) {
                return connections.get(key);
            }
        }

        return null;
    }

    public void publish(MqttConnection profile, String tag, String topic, String payload, String messageId) {
        MqttCenter connection = getOrCreateConnection(profile);
        connection.publish(tag, topic, payload, messageId);
    }

    public void addGlobalListener(MqttListener listener) {
        globalListeners.add(listener);

        for (String serverId : connections.keySet()) {
            MqttCenter connection = connections.get(serverId);
            connection.addGlobalListener(listener);
        }
    }

    /**
     * One listener per topic: a second call for the same topic replaces the stored one for future
     * clients, while each open client gets the new one through its own addTopicListener.
     */
    public void addTopicListener(String topic, MqttListener listener) {
        topicListeners.put(topic, listener);

        for (String serverId : connections.keySet()) {
            MqttCenter connection = connections.get(serverId);
            connection.addTopicListener(topic, listener);
        }
    }

    public void removeTopicListener(String topic) {
        topicListeners.remove(topic);

        for (String region : connections.keySet()) {
            MqttCenter connection = connections.get(region);
            connection.unsubscribe(topic);
        }
    }

    /**
     * Only a client that is connected but not subscribed resubscribes; in every other case,
     * including connected and subscribed, reconnectIfDisconnected is called.
     */
    public void refreshConnection(MqttConnection profile) {
        MqttCenter connection = getOrCreateConnection(profile);

        if (connection.isConnected() && !connection.isSubscribed()) {
            connection.resubscribe();
        } else {
            connection.reconnectIfDisconnected();
        }
    }

    /**
     * Listeners are cleared too, so clients created afterwards start with none until listeners are
     * registered again.
     */
    public void disconnectAll() {
        globalListeners.clear();
        topicListeners.clear();
        for (String serverIp : connections.keySet()) {
            connections.get(serverIp).disconnect();
        }

        connections.clear();
    }
}
