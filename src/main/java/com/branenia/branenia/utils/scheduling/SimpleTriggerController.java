/*
 * Writes triggers to the device and disables overlapping triggers first. After each write it may
 * send a delayed toggle so that an open device reacts to the trigger at once. The interface
 * methods cast and forward to save, delete and updateDisablingConflicts. save disables the
 * overlaps in memory, updates each one on the device in sequence, and then adds the new trigger
 * through addThenToggle. updateDisablingConflicts sends every write through updateThenToggle,
 * including the writes for the overlapping triggers. The toggle request is subscribed on its own
 * and is not part of the returned Observable, so its outcome never reaches the caller.
 */
package com.branenia.branenia.utils.scheduling;

import android.support.annotation.NonNull;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.utils.schedule.ScheduleOperator;
import com.branenia.branenia.utils.schedule.TriggerScheduler;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Trigger;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SimpleTriggerController implements ScheduleOperator {

    @Override
    public Observable add(Object schedule) {
        return save((Trigger) schedule);
    }

    @Override
    public Observable delete(Object schedule) {
        // The cast selects delete(Trigger), so the interface delete removes the trigger.
        return delete((Trigger) schedule);
    }

    @Override
    public Observable update(Object schedule) {
        // The cast selects updateDisablingConflicts(Trigger), which writes the trigger.
        return updateDisablingConflicts((Trigger) schedule);
    }

    public Observable<Void> save(final Trigger trigger) {
        // A missing or empty channel list is replaced by one that holds the primary channel.
        if (trigger.channels == null || trigger.channels.size() == 0) {
            trigger.channels = new ArrayList<>();
            trigger.channels.add(trigger.channel);
        }
        // The time is stored in seconds since the epoch, so 12,345 ms gives 12.
        trigger.setCreateTime(System.currentTimeMillis() / 1000);

        List<Trigger> triggers = TriggerScheduler.getInstance().listOverlappingTriggers(trigger);
        if (triggers == null || triggers.size() == 0) {
            return addThenToggle(trigger);
        }

        for (Trigger existing : triggers) {
            existing.setEnable(false);
        }

        // Overlapping triggers are updated one at a time in list order. toList waits until all of
        // them complete, so the new trigger is added only after every update has succeeded.
        return Observable.from(triggers)
                .concatMap(new Func1<Trigger, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Trigger trigger) {
                        // This trigger is the lambda's parameter, one of the overlapping triggers,
                        // not the trigger being saved.
                        trigger.setEnable(false);
                        return DeviceManager.getInstance().updateTrigger(trigger.getUuid(), trigger);
                    }
                })
                .toList()
                .concatMap(new Func1<List<Void>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<Void> voids) {
                        return addThenToggle(trigger);
                    }
                });
    }

    /**
     * Adds the trigger, then runs the toggle action.
     */
    private Observable<Void> addThenToggle(final Trigger trigger) {
        // doOnNext fires once for each item that addTrigger emits. If addTrigger completes without
        // emitting, no toggle is sent.
        return DeviceManager.getInstance().addTrigger(trigger.getUuid(), trigger)
                .doOnNext(createToggleAction(trigger));
    }

    @NonNull
    private Action1<Void> createToggleAction(final Trigger trigger) {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                toggleOnIfOpen(aVoid);
            }

            public void toggleOnIfOpen(Void aVoid) {
                // A disabled trigger never causes a toggle.
                if (!trigger.able()) {
                    return;
                }
                final OriginDevice device = DeviceManager.getInstance().findDevice(trigger.getUuid());
                // Sends a toggle when the device is open on an enabled day
                if (device.isOpen() && ScheduleManager.isDayEnabled(device, trigger.thenWeek())) {
                    // The toggle is subscribed 500 ms late and observed through executorToMain.
                    // Both callbacks only unsubscribe, so a failed toggle is dropped without
                    // notice.
                    DeviceManager.getInstance().setToggle(device.getUuid(), true, 0)
                            .delaySubscription(500, TimeUnit.MILLISECONDS).compose(RxSchedulers.executorToMain())
                            .subscribe(new ResponseCallback<Void>() {
                                @Override
                                public void onFailure(final int code, String message) {
                                    unsubscribe();
                                }

                                @Override
                                public void onSuccess(Void response) {
                                    unsubscribe();
                                }
                            });
                }
            }
        };
    }

    public Observable<Void> delete(final Trigger trigger) {
        // The trigger is removed from the device directly, and overlapping triggers are left
        // untouched.
        return DeviceManager.getInstance().removeTrigger(trigger.getUuid(), trigger);
    }

    public Observable<Void> updateDisablingConflicts(final Trigger trigger) {
        // Unlike TriggerController.updateDisablingConflicts, an already disabled trigger still goes
        // through updateThenToggle, whose toggle action returns at once for it.
        if (!trigger.able()) {
            return updateThenToggle(trigger);
        }
        List<Trigger> triggers = TriggerScheduler.getInstance().listOverlappingTriggers(trigger);
        if (triggers == null || triggers.size() == 0) {
            return updateThenToggle(trigger);
        }

        // Each listed trigger is disabled before its own updateThenToggle, so its toggle action
        // sends nothing. The trigger itself is saved last.
        return Observable.from(triggers)
                .concatMap(new Func1<Trigger, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Trigger trigger) {
                        trigger.setEnable(false);
                        return updateThenToggle(trigger);
                    }
                })
                .toList()
                .concatMap(new Func1<List<Void>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<Void> voids) {
                        // This is the outer trigger, written only after every overlapping one.
                        return updateThenToggle(trigger);
                    }
                });
    }

    private Observable<Void> updateThenToggle(Trigger trigger) {
        // Works like addThenToggle but for an existing trigger: the toggle action runs on each
        // item that updateTrigger emits.
        return DeviceManager.getInstance().updateTrigger(trigger.uuid, trigger)
                .doOnNext(createToggleAction(trigger));
    }

}
