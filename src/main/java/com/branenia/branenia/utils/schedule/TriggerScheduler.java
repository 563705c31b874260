/*
 * Trigger counterpart of the timer routing and conflict search. selectStrategy finds the device
 * from the trigger's uuid and sends add, update and delete to SimpleTriggerController for
 * PROTOCOL_7688 devices and TriggerController for the rest. Duplicate and conflict searches clone
 * the trigger per selected channel and query ScheduleUtils, then add enabled channel 0 or
 * sub-channel triggers for which ScheduleUtils.isConflictingTrigger holds. Results are clones of
 * the stored triggers, and copyTrigger adds a copy on the target before removing the source.
 */
package com.branenia.branenia.utils.schedule;

import android.support.annotation.NonNull;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.ProtocolType;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.scheduling.SimpleTriggerController;
import com.branenia.branenia.utils.scheduling.TriggerController;
import com.branenia.model.protocol.control.Trigger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * The raw interface methods cast their argument to Trigger; any other object throws
 * ClassCastException.
 */
public class TriggerScheduler implements ScheduleOperator {

    private TriggerController controller;
    private SimpleTriggerController legacyController;

    @Override
    public Observable add(Object trigger) {
        return addTrigger((Trigger) trigger);
    }

    @Override
    public Observable update(Object trigger) {
        return updateTrigger((Trigger) trigger);
    }

    @Override
    public Observable delete(Object trigger) {
        return removeTrigger((Trigger) trigger);
    }

    private TriggerScheduler() {
        controller = new TriggerController();
        legacyController = new SimpleTriggerController();
    }

    private static TriggerScheduler instance;

    public static TriggerScheduler getInstance() {
        if (instance == null)
            instance = new TriggerScheduler();
        return instance;
    }

    public Observable<Void> addTrigger(Trigger trigger) {
        return selectStrategy(trigger.getUuid()).add(trigger);
    }

    public Observable<Void> removeTrigger(Trigger trigger) {
        return selectStrategy(trigger.uuid).delete(trigger);
    }

    public Observable<Void> updateTrigger(Trigger trigger) {
        return selectStrategy(trigger.uuid).update(trigger);
    }

    /**
     * Changes the channel on the caller's trigger itself and sends it as an update.
     */
    public Observable<Void> addTriggerToChannel(Trigger trigger, int channel, String newId) {
        trigger.channel = channel;
        return updateTrigger(trigger);
    }

    /**
     * Same shape as TimerScheduler.listConflictingTimers, except that channel 0 triggers are checked
     * without regard to on/off state, and that what it gathers are enabled triggers with the same
     * on/off whose weeks overlap (ScheduleUtils.isConflictingTrigger), not opposite ones.
     */
    public List<Trigger> listOverlappingTriggers(Trigger trigger) {
        List<Integer> channels = trigger.channels;
        List<Trigger> conflictingTriggers = new ArrayList<>();
        // Each selected channel is checked on its own clone, leaving the input's channel
        // unchanged.
        if (channels != null && channels.size() > 1) {
            for (int i = 0; i < channels.size(); i++) {
                Trigger clone = null;
                try {
                    clone = (Trigger) trigger.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                clone.setChannel(channels.get(i));
                List<Trigger> conflictings = ScheduleUtils.findConflictingTriggersFor(clone);
                if (conflictings != null) {
                    conflictingTriggers.addAll(conflictings);
                }
            }

            // Channel 0 conflicts are added once for the whole set, using the original trigger.
            conflictingTriggers.addAll(listMainChannelConflicts(trigger));

            return copyTriggers(conflictingTriggers);
        } else {
            if (channels != null && channels.size() == 1) {
                // A single listed channel is written onto the passed trigger itself.
                trigger.setChannel(channels.get(0));
            }
            List<Trigger> list = ScheduleUtils.findConflictingTriggersFor(trigger);
            if (list != null) {
                conflictingTriggers.addAll(list);
            }
            // A sub-channel trigger is checked against channel 0; a channel 0 trigger is checked
            // against every sub-channel.
            if (trigger.channel != 0) {
                conflictingTriggers.addAll(listMainChannelConflicts(trigger));
            } else {
                conflictingTriggers.addAll(listSubChannelConflicts(trigger));
            }
            return copyTriggers(conflictingTriggers);
        }
    }

    /**
     * Checks only the trigger's current channel field, ignoring its channel list.
     */
    public Trigger findDuplicateOnChannel(Trigger trigger) {
        return ScheduleUtils.findFirstDuplicateTriggerFor(trigger);
    }

    /**
     * Returns the first duplicate in channel-list order; with zero or one listed channel only the
     * trigger's own channel field is checked, even if a single listed channel differs from it.
     */
    public Trigger findDuplicateOnAnyChannel(Trigger trigger) {
        List<Integer> channels = trigger.channels;
        if (channels != null && channels.size() > 1) {
            for (int i = 0; i < channels.size(); i++) {
                Trigger clone = null;
                try {
                    clone = (Trigger) trigger.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                clone.setChannel(channels.get(i));
                Trigger conflict = ScheduleUtils.findFirstDuplicateTriggerFor(clone);
                if (conflict != null) {
                    return conflict;
                }
            }
            return null;
        } else {
            return ScheduleUtils.findFirstDuplicateTriggerFor(trigger);
        }
    }

    @NonNull
    private List<Trigger> copyTriggers(List<Trigger> conflictingTriggers) {
        List<Trigger> clones = new ArrayList<>();
        for (Trigger t : conflictingTriggers) {
            try {
                clones.add((Trigger) t.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clones;
    }

    /**
     * Enabled triggers on nonzero channels that conflict with the given one. No stored
     * triggers gives an empty list.
     */
    public List<Trigger> listSubChannelConflicts(Trigger trigger) {
        List<Trigger> list = new ArrayList<>();
        List<Trigger> triggerList = DeviceManager.getInstance().getDeviceTriggers(trigger.getUuid());
        if (triggerList != null && triggerList.size() > 0) {
            for (Trigger sTrigger : triggerList) {
                if (sTrigger.able()) {
                    int nChannel = sTrigger.channel;
                    if (nChannel != 0 && ScheduleUtils.isConflictingTrigger(sTrigger, trigger)) {
                        list.add(sTrigger);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Enabled channel 0 triggers that conflict with the given one. No stored triggers
     * gives an empty list.
     */
    public List<Trigger> listMainChannelConflicts(Trigger trigger) {
        List<Trigger> list = new ArrayList<>();
        List<Trigger> triggerList = DeviceManager.getInstance().getTriggersByChannel(trigger.getUuid(), 0);
        if (triggerList != null && triggerList.size() > 0) {
            for (Trigger sTrigger : triggerList) {
                if (sTrigger.able() && ScheduleUtils.isConflictingTrigger(sTrigger, trigger)) {
                    list.add(sTrigger);
                }
            }
        }
        return list;
    }

    /**
     * Only PROTOCOL_7688 devices get the legacy controller; the uuid must belong to a device
     * DeviceManager can find.
     */
    private ScheduleOperator<Trigger> selectStrategy(String deviceUuid) {
        ProtocolType type = DeviceManager.getInstance().findDevice(deviceUuid).protocolType();
        return type == ProtocolType.PROTOCOL_7688 ? legacyController : controller;
    }

    /**
     * Moves the trigger: the clone takes the target device, id and channel, and removeTrigger runs
     * on the original only after the add emits an item, so a failed add keeps the original.
     */
    public Observable<Void> copyTrigger(final Trigger original, String targetDeviceUuid, String newId, int channel) {
        Trigger clone = null;
        try {
            clone = (Trigger) original.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        clone.uuid = targetDeviceUuid;
        clone.id = newId;
        clone.channel = channel;

        return addTrigger(clone).concatMap(new Func1<Void, Observable<? extends Void>>() {
            @Override
            public Observable<? extends Void> call(Void aVoid) {
                return removeTrigger(original);
            }
        });
    }
}
