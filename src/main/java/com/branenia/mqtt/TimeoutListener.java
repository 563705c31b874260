/*
 * Receives timer expiries for queued messages and for messages awaiting replies.
 */
package com.branenia.mqtt;

interface TimeoutListener {

    void onQueueTimeout(MessageManager2.QueuedMessage message);

    void onAckTimeout(String messageId);

}
