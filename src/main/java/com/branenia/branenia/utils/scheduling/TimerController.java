/*
 * Writes timers to the device in batches. save disables the conflicting timers, sends them in one
 * saveTimers call, and then saves the new timer with saveTimer. Both saves answer with JSON lists,
 * which save maps to a single null Void, so callers get the same type as from removeTimer and
 * updateTimer. updateDisablingConflicts uses the same batch-then-write order. It writes the timer
 * with updateTimer and does no channel pruning.
 */
package com.branenia.branenia.utils.scheduling;

import com.alibaba.fastjson.JSONObject;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.utils.schedule.ScheduleOperator;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.model.protocol.control.Timer;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Timer operator that drops channels already holding a matching timer, then disables every timer
 * listConflictingTimers returns before writing the new one.
 */
public class TimerController implements ScheduleOperator {

    //转化的时候不进行验证
    @Override
    public Observable add(Object schedule) {
        return save((Timer) schedule);
    }

    @Override
    public Observable delete(Object schedule) {
        // The cast selects delete(Timer), so the interface delete removes the timer from the
        // device.
        return delete((Timer) schedule);
    }

    @Override
    public Observable update(Object schedule) {
        // The cast selects updateDisablingConflicts(Timer), which writes the timer after disabling
        // the timers it conflicts with.
        return updateDisablingConflicts((Timer) schedule);
    }

    public Observable<Void> save(final Timer timer) {
        if (timer.channels == null || timer.channels.size() == 0) {
            timer.channels = new ArrayList<>();
            timer.channels.add(timer.channel);
        }
        timer.setCreateTime(System.currentTimeMillis() / 1000);
        // Conflicts are listed before the channel pruning below, so they are computed against the
        // full channel list.
        List<Timer> timers = TimerScheduler.getInstance().listConflictingTimers(timer);
        // Channels that already have a matching timer are dropped
        List<Integer> removePendingIds = new ArrayList<>();
        // Matching channels are collected first and removed after the loop, because removing from
        // channels while iterating over it would throw ConcurrentModificationException. For
        // example, channels [0, 1, 2] with a matching timer on 1 leave [0, 2]. If every channel
        // matches, the list ends empty and the timer is still saved.
        for (Integer channel : timer.channels) {
            // copy(channel) gives a timer for that one channel, so each channel is checked on its
            // own.
            Timer queried = TimerScheduler.getInstance().findDuplicateOnChannel(timer.copy(channel));
            if (queried != null) {
                removePendingIds.add(channel);
            }
        }
        timer.channels.removeAll(removePendingIds);
        if (timers == null || timers.size() == 0) {
            // Each JSON list that saveTimer emits becomes one null item.
            return DeviceManager.getInstance().saveTimer(timer.getUuid(), timer)
                    .concatMap(new Func1<List<JSONObject>, Observable<? extends Void>>() {
                        @Override
                        public Observable<? extends Void> call(List<JSONObject> jsonObjects) {
                            return Observable.just((Void) null);
                        }
                    });
        }
        for (Timer conflicting : timers) {
            conflicting.setEnable(false);
        }
        // The disabled conflicts reach the device in a single saveTimers call. The new timer is
        // saved once for each list that call emits.
        return DeviceManager.getInstance().saveTimers(timer.getUuid(), timers)
                .concatMap(new Func1<List<JSONObject>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<JSONObject> jsonObjects) {
                        return DeviceManager.getInstance().saveTimer(timer.getUuid(), timer)
                                .concatMap(new Func1<List<JSONObject>, Observable<? extends Void>>() {
                                    @Override
                                    public Observable<? extends Void> call(List<JSONObject> jsonObjects) {
                                        return Observable.just((Void) null);
                                    }
                                });
                    }
                });
    }

    /**
     * Removes the timer; the interface delete comes here.
     */
    public Observable<Void> delete(final Timer timer) {
        return DeviceManager.getInstance().removeTimer(timer.getUuid(), timer);
    }

    public Observable<Void> updateDisablingConflicts(final Timer timer) {
        // A disabled timer is written as it is, with no conflict check.
        if (!timer.able()) {
            return DeviceManager.getInstance().updateTimer(timer.uuid, timer);
        }
        List<Timer> timers = TimerScheduler.getInstance()
                .listConflictingTimers(timer);

        // Here listConflictingTimers must return a list; a null result throws.
        if (timers.size() == 0) {
            return DeviceManager.getInstance().updateTimer(timer.getUuid(), timer);
        }
        for (Timer conflicting : timers) {
            conflicting.setEnable(false);
        }
        // The conflicts are saved as one batch before the timer itself is updated. An error in the
        // batch skips the update.
        return DeviceManager.getInstance().saveTimers(timer.getUuid(), timers).concatMap(new Func1<List<JSONObject>, Observable<Void>>() {
            @Override
            public Observable<Void> call(List<JSONObject> jsonObjects) {
                return DeviceManager.getInstance().updateTimer(timer.getUuid(), timer);
            }
        });
    }
}
