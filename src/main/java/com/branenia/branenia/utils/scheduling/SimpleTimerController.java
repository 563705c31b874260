/*
 * Writes timers to the device through DeviceManager, and first disables any timer the scheduler
 * reports as conflicting. The three interface methods only cast and forward to save, delete and
 * updateDisablingConflicts. Both write paths run in the same order: list the conflicts, disable
 * them in memory, push each conflicting timer to the device one after another, and only then write
 * the given timer. An error on any conflicting update ends the chain before that final write.
 */
package com.branenia.branenia.utils.scheduling;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.utils.schedule.ScheduleOperator;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.model.protocol.control.Timer;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SimpleTimerController implements ScheduleOperator {

    @Override
    public Observable add(Object schedule) {
        return save((Timer) schedule);
    }

    @Override
    public Observable delete(Object schedule) {
        // The cast selects delete(Timer), so the interface delete removes the timer.
        return delete((Timer) schedule);
    }

    @Override
    public Observable update(Object schedule) {
        // The cast selects updateDisablingConflicts(Timer), which writes the timer.
        return updateDisablingConflicts((Timer) schedule);
    }

    public Observable<Void> save(final Timer timer) {
        // A timer with no channel list gets one that holds just its primary channel, so later code
        // never sees an empty list.
        if (timer.channels == null || timer.channels.size() == 0) {
            timer.channels = new ArrayList<>();
            timer.channels.add(timer.channel);
        }
        // Creation time is stored in whole seconds, so 12,345 ms since the epoch becomes 12.
        timer.setCreateTime(System.currentTimeMillis() / 1000);
        List<Timer> timers = TimerScheduler.getInstance().listConflictingTimers(timer);
        if (timers == null || timers.size() == 0) {
            return DeviceManager.getInstance().addTimer(timer.getUuid(), timer);
        }

        for (Timer conflicting : timers) {
            conflicting.setEnable(false);
        }

        // concatMap runs one updateTimer at a time in list order. toList waits for all of them to
        // complete before the add runs, and it emits even an empty list if they emit nothing.
        return Observable.from(timers)
                .concatMap(new Func1<Timer, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Timer timer) {
                        // Here timer is the lambda's parameter, which is the conflicting timer,
                        // and it shadows the outer one.
                        timer.setEnable(false);
                        return DeviceManager.getInstance().updateTimer(timer.getUuid(), timer);
                    }
                })
                .toList()
                .concatMap(new Func1<List<Void>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<Void> voids) {
                        // This timer is the outer parameter, the one being saved.
                        return DeviceManager.getInstance().addTimer(timer.getUuid(), timer);
                    }
                });
    }

    public Observable<Void> delete(final Timer timer) {
        return DeviceManager.getInstance().removeTimer(timer.getUuid(), timer);
    }

    public Observable<Void> updateDisablingConflicts(final Timer timer) {
        // A disabled timer is written at once, and the scheduler is never asked for conflicts.
        if (!timer.able()) {
            return DeviceManager.getInstance().updateTimer(timer.uuid, timer);
        }
        List<Timer> timers = TimerScheduler.getInstance().listConflictingTimers(timer);
        if (timers == null || timers.size() == 0) {
            return DeviceManager.getInstance().updateTimer(timer.uuid, timer);
        }
        for (Timer conflicting : timers) {
            conflicting.setEnable(false);
        }

        return Observable.from(timers)
                .concatMap(new Func1<Timer, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Timer timer) {
                        timer.setEnable(false);
                        return DeviceManager.getInstance().updateTimer(timer.getUuid(), timer);
                    }
                })
                .toList()
                .concatMap(new Func1<List<Void>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<Void> voids) {
                        return DeviceManager.getInstance().updateTimer(timer.getUuid(), timer);
                    }
                });

    }
}
