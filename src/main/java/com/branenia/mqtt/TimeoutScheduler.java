/*
 * Starts one-shot RxJava timers that call the TimeoutListener through
 * RxSchedulers.computationToMain, 15 s after publish and 12 s after queuing. The subscriptions are
 * not kept, so a timer always fires, and the listener must check whether the message is still
 * waiting.
 */
package com.branenia.mqtt;

import com.mivira.framework.base.rx.RxSchedulers;

import java.util.concurrent.TimeUnit;

import rx.Observable;

class TimeoutScheduler {

    private TimeoutListener listener;

    TimeoutScheduler(TimeoutListener listener) {
        this.listener = listener;
    }

    public void scheduleAckTimeout(final String messageId) {
        Observable.timer(15000L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.computationToMain())
                .subscribe(tick -> listener.onAckTimeout(messageId));
    }

    public void scheduleQueueTimeout(final MessageManager2.QueuedMessage message) {
        Observable.timer(12000L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.computationToMain())
                .subscribe(tick -> listener.onQueueTimeout(message));
    }
}
