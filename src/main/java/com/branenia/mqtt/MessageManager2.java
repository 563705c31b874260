/*
 * Tracks each MQTT request from publish to reply: callbacks are kept by message id, and replies
 * arriving on the ack topic are matched back to them. While the connection is not connected and
 * subscribed, messages are queued and the connection refreshed; the next subscription event
 * publishes the whole queue. TimeoutScheduler supplies two deadlines, 12 s for a queued message
 * and 15 s for a published one, each failing the request only if it is still waiting. The
 * singleton listens on the topic stored under ackPath and is rebuilt when that path changes.
 */
package com.branenia.mqtt;

import com.alibaba.fastjson.JSON;
import com.logging.util.AppLogger;
import com.branenia.BraneniaConfig;
import com.branenia.connection.MqttConnection;
import com.branenia.connection.MqttConnectionManager;
import com.branenia.model.protocol.BaseBean;
import com.branenia.throwable.LocalThrowable;
import com.mivira.framework.utils.NetworkUtils;
import com.mivira.framework.utils.PrefsManager;
import com.mivira.mqtt.MqttCenter;
import com.mivira.mqtt.MqttListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MessageManager2 implements TimeoutListener, MessageSender, MqttListener {

    private static MessageManager2 instance;

    /**
     * An entry lives from publish until reply, publish failure, ack timeout or cancel, whichever
     * comes first; its removal turns the others into no-ops.
     */
    private Map<String, ResponseCallback> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Ids of the last two replies delivered, used to drop a reply seen again right after itself.
     */
    private List<String> recentIds = new ArrayList<>(3);
    private final List<QueuedMessage> queue = new ArrayList<>();

    private MessageManager2() {
        MqttConnectionManager.getInstance().addTopicListener(PrefsManager.getInstance().getString("ackPath", ""), this);
    }

    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageManager2();
        }

        return instance;
    }

    /**
     * Unregisters the old topic and drops the current instance, so the new instance's constructor
     * listens on the new path.
     */
    public static void setAckPath(String path) {
        String oldPath = PrefsManager.getInstance().getString("ackPath", "");
        PrefsManager.getInstance().putString("ackPath", path);
        if (instance != null) {
            MqttConnectionManager.getInstance().removeTopicListener(oldPath);
            instance = null;
        }

        getInstance();
    }

    @Override
    public void send(MqttConnection server, String path, String message, String messageId, ResponseCallback completion) {
        // Without network the callback fails at once with error code 6 and nothing is queued or
        // timed.
        if (!NetworkUtils.isConnected()) {
            completion.onFailure(new LocalThrowable(6, BraneniaConfig.getErrorMessage(6)));
        } else {
            MqttCenter mqttCenter = MqttConnectionManager.getInstance().getOrCreateConnection(server);
            if (mqttCenter != null && mqttCenter.isConnected() && mqttCenter.isSubscribed()) {
                pendingCallbacks.put(messageId, completion);
                // Schedule ACK timeout
                new TimeoutScheduler(this).scheduleAckTimeout(messageId);
                // Send mqtt message
                MqttConnectionManager.getInstance().publish(server, "ackPath", path, message, messageId);
            } else {
                // The message then waits in the queue for up to 12 s; if onSubscribed flushes it
                // first, the queue timeout finds no matching id and does nothing.
                MqttConnectionManager.getInstance().refreshConnection(server);

                // 添加进队列
                QueuedMessage queuedMessage = new QueuedMessage(server, System.currentTimeMillis(), path, message, messageId, completion);
                synchronized (queue) {
                    queue.add(queuedMessage);
                }

                new TimeoutScheduler(this).scheduleQueueTimeout(queuedMessage);
            }
        }
    }

    @Override
    public void cancel(String messageId) {
        pendingCallbacks.remove(messageId);
    }

    @Override
    public void onAckTimeout(String messageId) {
        // Fires 15 s after every publish; after a reply the entry is gone, so only a request still
        // waiting fails with code 5.
        if (pendingCallbacks.containsKey(messageId)) {
            AppLogger.log(messageId + "     超时");
            if (pendingCallbacks.get(messageId) != null) {
                pendingCallbacks.get(messageId).onFailure(new LocalThrowable(5, BraneniaConfig.getErrorMessage(5)));
                pendingCallbacks.remove(messageId);
            }
        }
    }

    @Override
    public synchronized void onQueueTimeout(QueuedMessage message) {
        synchronized (queue) {
            Iterator<QueuedMessage> iterator = queue.iterator();
            while (iterator.hasNext()) {
                QueuedMessage item = iterator.next();
                if (item.messageId.equals(message.messageId)) {
                    AppLogger.log(item.messageId + "   队列中超时");
                    // when message time out,call back
                    item.callback.onFailure(new LocalThrowable(5, BraneniaConfig.getErrorMessage(5)));
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private void deliverResponse(String messageId, BaseBean baseBean) {
        if (pendingCallbacks.containsKey(messageId)) {
            pendingCallbacks.get(messageId).onSuccess(baseBean);
            pendingCallbacks.remove(messageId);
        }
    }

    private void deliverFailure(String messageId, Throwable throwable) {
        if (pendingCallbacks.containsKey(messageId)) {
            pendingCallbacks.get(messageId).onFailure(throwable);
            pendingCallbacks.remove(messageId);
        }
    }

    @Override
    public void onMessageSent(String topic, String payload, String messageId) {
    }

    @Override
    public void onMessageFailed(String topic, String payload, String messageId, Throwable error) {
        deliverFailure(messageId, error);
    }

    @Override
    public void onMessageArrived(String topic, String payload) {
        // A reply whose id matches one of the two previous replies is ignored. Example: ids A, B,
        // A deliver A and B once; A, B, C, A passes the last A again, since C evicted it, but its
        // callback is already gone.
        BaseBean baseBean = JSON.parseObject(payload, BaseBean.class);
        // filtration for repeat response
        String messageId = baseBean.header.messageId;
        if (!recentIds.contains(messageId)) {
            if (recentIds.size() == 2) {
                recentIds.remove(0);
            }
            recentIds.add(messageId);
            deliverResponse(messageId, baseBean);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onConnectionLost(Throwable throwable) {
        AppLogger.log();
    }

    @Override
    public synchronized void onSubscribed(String topic) {
        // resend all the queued messages
        AppLogger.log();
        // Any subscription event flushes the whole queue, each item on its own server, moving its
        // callback into pendingCallbacks with a fresh 15 s ack timeout before publishing.
        synchronized (queue) {
            for (QueuedMessage item : queue) {
                pendingCallbacks.put(item.messageId, item.callback);
                // Schedule ACK timeout
                new TimeoutScheduler(this).scheduleAckTimeout(item.messageId);
                // Send mqtt message
                MqttConnectionManager.getInstance().publish(item.server, "ackPath", item.path, item.body, item.messageId);
            }
            queue.clear();
        }
    }

    @Override
    public void onSubscribeFailed(String topic, Throwable error) {

    }

    @Override
    public void onUnsubscribed(String topic) {
        AppLogger.log();
    }

    /**
     * Holds everything needed to publish a deferred message later, plus the callback to answer.
     */
    public static class QueuedMessage {
        public long timestamp;
        public String path;
        public String body;
        public String messageId;
        public ResponseCallback callback;
        public MqttConnection server;

        public QueuedMessage(MqttConnection server, long timestamp, String path, String body, String messageId, ResponseCallback callback) {
            this.timestamp = timestamp;
            this.path = path;
            this.body = body;
            this.messageId = messageId;
            this.callback = callback;
            this.server = server;
        }
    }
}
