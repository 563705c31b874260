/*
 * Writes triggers to the device, disables overlapping triggers, and after a write may send
 * touch-toggle commands for the trigger's open channels. save prunes channels that already hold a
 * matching trigger and lists overlaps from the channels that remain. It then saves those overlaps
 * in one saveTriggerList call and saves the trigger through saveAndClearChannels.
 * updateDisablingConflicts uses the same batch-then-write order, with updateTrigger as the final
 * write. Both writes attach the toggle action with doOnNext, and the command request it sends is
 * subscribed separately from the returned Observable.
 */
package com.branenia.branenia.utils.scheduling;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.utils.schedule.ScheduleOperator;
import com.branenia.branenia.utils.schedule.TriggerScheduler;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.multiple.Command;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TriggerController implements ScheduleOperator {

    @Override
    public Observable add(Object trigger) {
        return save((Trigger) trigger);
    }

    @Override
    public Observable delete(Object schedule) {
        // The cast selects delete(Trigger), so the interface delete removes the trigger.
        return delete((Trigger) schedule);
    }

    @Override
    public Observable update(Object trigger) {
        // The cast selects updateDisablingConflicts(Trigger), which writes the trigger.
        return updateDisablingConflicts((Trigger) trigger);
    }

    public Observable<Void> save(final Trigger trigger) {
        if (trigger.channels == null || trigger.channels.size() == 0) {
            trigger.channels = new ArrayList<>();
            trigger.channels.add(trigger.channel);
        }
        // The creation time is stored in seconds, so 12,345 ms since the epoch gives 12.
        trigger.setCreateTime(System.currentTimeMillis() / 1000);
        // Channels that already have a matching trigger are dropped
        List<Integer> removePendingIds = new ArrayList<>();

        // Matching channels are collected and removed after the loop, so channels is never changed
        // while it is being iterated. For example, [0, 1, 2] with a match on 2 becomes [0, 1].
        for (Integer channel : trigger.channels) {
            Trigger queried = TriggerScheduler.getInstance().findDuplicateOnChannel(trigger.copy(channel));
            if (queried != null) {
                removePendingIds.add(channel);
            }
        }
        trigger.channels.removeAll(removePendingIds);
        // Overlaps are listed after pruning, unlike TimerController, so they reflect only the
        // channels still being saved.
        List<Trigger> triggers = TriggerScheduler.getInstance().listOverlappingTriggers(trigger);

        if (triggers == null || triggers.size() == 0) {
            return saveAndClearChannels(trigger);
        }

        for (Trigger existing : triggers) {
            existing.setEnable(false);
        }
        // The trigger is saved only after the batch of disabled overlaps emits its JSON list.
        return DeviceManager.getInstance().saveTriggerList(trigger.getUuid(), triggers).concatMap(new Func1<List<JSONObject>, Observable<Void>>() {
            @Override
            public Observable<Void> call(List<JSONObject> jsonObjects) {
                return saveAndClearChannels(trigger);
            }
        });

    }

    private Observable<Void> saveAndClearChannels(final Trigger trigger) {
        return DeviceManager.getInstance().saveTriggers(trigger.getUuid(), trigger).concatMap(new Func1<List<JSONObject>, Observable<Void>>() {

            @Override
            public Observable<Void> call(List<JSONObject> jsonObjects) {
                // The channel list is emptied after saving and before doOnNext runs. The toggle
                // action therefore sees no channel ids and falls back to the primary channel
                // alone, and it adds that channel back into this same list object.
                if (trigger.channels != null) {
                    trigger.channels.clear();
                }
                return Observable.just((Void) null);
            }

        }).doOnNext(createToggleAction(trigger));
    }


    @NonNull
    private Action1<Void> createToggleAction(final Trigger trigger) {
        return new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                applyToggle(aVoid);
            }

            public void applyToggle(Void aVoid) {
                if (!trigger.able()) {
                    return;
                }
                OriginDevice device = DeviceManager.getInstance().findDevice(trigger.getUuid());
                // Device channels are looked up by using the trigger's channel id as an index into
                // this list.
                List<Channel> channels = device.getChannels();
                // When trigger.channels is present, channelIds refers to that same list, so the
                // add below also changes the trigger.
                List<Integer> channelIds = trigger.channels;
                if (channelIds == null) {
                    channelIds = new ArrayList<>();
                }
                //此时channelIds中仍然没有主通道
                if (channelIds.size() == 0) {
                    channelIds.add(trigger.channel);
                }
                List<Command> commands = new ArrayList<>();
                if (channels != null) {
                    for (int channel : channelIds) {
                        // Ids beyond the device's channel list are skipped. With two device
                        // channels, ids [0, 3] keep only 0.
                        if (channel >= channels.size()) {
                            continue;
                        }
                        if (channels.get(channel).open()) {
                            // The day check depends only on the device and the trigger, not on the
                            // channel, so it passes or fails for every channel alike.
                            if (ScheduleManager.isDayEnabled(device, trigger.thenWeek())) {
                                Toggle toggle = Toggle.getTouchToggle();
                                toggle.setChannel(channel);
                                commands.add(new Command(toggle));
                            }
                        }
                    }
                }

                // All toggles go out in one sendCommands call, and nothing is sent when no listed
                // channel is open. The request is subscribed 2000 ms late and observed through
                // executorToMain. Both callbacks only unsubscribe, so a failure never reaches the
                // caller.
                if (commands.size() > 0) {
                    DeviceManager.getInstance().sendCommands(trigger.getUuid(), commands, new Action1<List<JSONObject>>() {
                        @Override
                        public void call(List<JSONObject> jsonObjects) {
                            onCommandsSent(jsonObjects);
                        }

                        // Responses are ignored
                        public void onCommandsSent(List<JSONObject> responses) {
                        }
                    }).compose(RxSchedulers.executorToMain()).delaySubscription(2000, TimeUnit.MILLISECONDS).subscribe(new ResponseCallback<List<JSONObject>>() {
                        @Override
                        public void onFailure(final int code, String message) {
                            unsubscribe();
                        }

                        @Override
                        public void onSuccess(List<JSONObject> response) {
                            unsubscribe();
                        }
                    });
                }
            }
        };
    }

    public Observable<Void> delete(Trigger trigger) {
        // The trigger is removed from the device directly, and overlapping triggers are left
        // untouched.
        return DeviceManager.getInstance().removeTrigger(trigger.getUuid(), trigger);
    }

    public Observable<Void> updateDisablingConflicts(final Trigger trigger) {
        // A disabled trigger goes straight to updateTrigger, so no toggle action is attached.
        if (!trigger.able()) {
            return DeviceManager.getInstance().updateTrigger(trigger.uuid, trigger);
        }
        List<Trigger> triggers = TriggerScheduler.getInstance().listOverlappingTriggers(trigger);
        // Here listOverlappingTriggers must return a list; a null result throws.
        if (triggers.size() == 0) {
            return updateThenToggle(trigger);
        }
        for (Trigger conflicting : triggers) {
            conflicting.setEnable(false);
        }

        // The overlaps are saved in one batch, and the trigger is updated only after that batch
        // emits.
        return DeviceManager.getInstance().saveTriggerList(trigger.getUuid(), triggers)
                .concatMap(new Func1<List<JSONObject>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(List<JSONObject> jsonObjects) {
                        return updateThenToggle(trigger);
                    }
                });
    }

    private Observable<Void> updateThenToggle(Trigger trigger) {
        // On this path channels are not cleared, so the toggle action covers each id in
        // trigger.channels.
        return DeviceManager.getInstance().updateTrigger(trigger.getUuid(), trigger)
                .doOnNext(createToggleAction(trigger));
    }


}
