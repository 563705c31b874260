/*
 * Routes timer changes to a protocol-specific controller and finds stored timers that duplicate or
 * clash with a proposed one. selectStrategy looks up the device by the timer's uuid and uses
 * SimpleTimerController for PROTOCOL_7688 devices and TimerController for every other protocol.
 * The searches clone the timer once per selected channel, set the clone's channel and ask
 * ScheduleUtils for matches. Channel 0 gets extra checks: a sub-channel timer that switches on is
 * compared with channel 0 timers, and a channel 0 timer that does not switch on is compared with
 * opposite sub-channel timers. Conflict lists are returned as clones of the matches, not the
 * stored objects.
 */
package com.branenia.branenia.utils.schedule;

import android.support.annotation.NonNull;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.ProtocolType;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.branenia.utils.scheduling.SimpleTimerController;
import com.branenia.branenia.utils.scheduling.TimerController;
import com.branenia.model.protocol.control.Timer;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * The raw ScheduleOperator methods cast their argument to Timer, so any other object throws
 * ClassCastException.
 */
public class TimerScheduler implements ScheduleOperator {

    private TimerController controller;
    private SimpleTimerController legacyController;

    @Override
    public Observable add(Object timer) {
        return addTimer((Timer) timer);
    }

    @Override
    public Observable update(Object timer) {
        return updateTimer((Timer) timer);
    }

    @Override
    public Observable delete(Object timer) {
        return removeTimer((Timer) timer);
    }

    private TimerScheduler() {
        controller = new TimerController();
        legacyController = new SimpleTimerController();
    }

    private static TimerScheduler instance;

    public static TimerScheduler getInstance() {
        if (instance == null)
            instance = new TimerScheduler();
        return instance;
    }

    public Observable<Void> addTimer(Timer timer) {
        return selectStrategy(timer.getUuid()).add(timer);
    }

    public Observable<Void> removeTimer(Timer timer) {
        return selectStrategy(timer.uuid).delete(timer);
    }

    public Observable<Void> updateTimer(Timer timer) {
        return selectStrategy(timer.getUuid()).update(timer);
    }


    /**
     * Overwrites id and channel on the caller's timer itself and sends it as an update, not an
     * add.
     */
    public Observable<Void> addTimerToChannel(Timer timer, int channel, String newId) {
        timer.id = newId;
        timer.channel = channel;
        return updateTimer(timer);
    }

    public Timer findDuplicateOnChannel(Timer reference) {
        return ScheduleUtils.findFirstDuplicateTimerFor(reference);
    }

    // True only when every selected channel has a duplicate timer (same rule)
    public boolean allChannelsHaveDuplicate(Timer reference) {
        // With no channel list, only the timer's own channel field is checked.
        if (reference.channels != null && reference.channels.size() != 0) {
            for (Integer channel : reference.channels) {
                Timer clone = null;
                try {
                    // Each channel gets its own clone so the reference timer's channel is not
                    // changed.
                    clone = (Timer) reference.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                clone.setChannel(channel);
                // Stops at the first channel without a duplicate: channels [1, 2] with a duplicate
                // only on 1 gives false.
                if (findDuplicateOnChannel(clone) == null) {
                    return false;
                }
            }
            return true;
        } else {
            return ScheduleUtils.findFirstDuplicateTimerFor(reference) != null;
        }
    }

    /**
     * Returns the first duplicate (same rule) found across the listed channels. With zero or one
     * listed channel, only the timer's own channel field is checked.
     */
    public Timer findDuplicateOnAnyChannel(Timer timer) {
        List<Integer> channels = timer.channels;
        if (channels != null && channels.size() > 1) {
            for (int i = 0; i < channels.size(); i++) {
                Timer clone = null;
                try {
                    clone = (Timer) timer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                clone.setChannel(channels.get(i));
                Timer conflict = ScheduleUtils.findFirstDuplicateTimerFor(clone);
                if (conflict != null) {
                    return conflict;
                }
            }
            return null;
        } else {
            return ScheduleUtils.findFirstDuplicateTimerFor(timer);
        }
    }

    /**
     * With several channels, gathers per-channel conflicts and then channel 0 conflicts; with zero
     * or one, checks the timer's own channel and adds either channel 0 conflicts or opposite
     * sub-channel timers.
     */
    public List<Timer> listConflictingTimers(Timer timer) {
        List<Integer> channels = timer.channels;
        List<Timer> conflictingTimers = new ArrayList<>();
        if (channels != null && channels.size() > 1) {
            for (int i = 0; i < timer.channels.size(); i++) {
                Timer clone = null;
                try {
                    clone = (Timer) timer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                clone.setChannel(timer.channels.get(i));
                List<Timer> list = ScheduleUtils.findConflictingTimersFor(clone);
                if (list != null) {
                    conflictingTimers.addAll(list);
                }
            }
            conflictingTimers.addAll(listMainChannelConflicts(timer));
            return copyTimers(conflictingTimers);
        } else {
            if (channels != null && channels.size() == 1) {
                // A single listed channel is written onto the passed timer itself, not onto a
                // clone.
                timer.setChannel(channels.get(0));
            }
            List<Timer> conflictings = ScheduleUtils.findConflictingTimersFor(timer);

            if (conflictings != null) {
                conflictingTimers.addAll(conflictings);
            }

            // A timer on a sub-channel is also checked against channel 0 timers, which
            // listMainChannelConflicts does only when it switches on.
            if (timer.channel != 0) {
                conflictingTimers.addAll(listMainChannelConflicts(timer));
            } else {
                // A channel 0 timer that does not switch on is checked against sub-channel timers
                // doing the opposite at the same moment.
                if (!timer
                        .toggleExtend()
                        .open()) {
                    conflictingTimers.addAll(findOppositeTimers(timer));
                }
            }
            return copyTimers(conflictingTimers);
        }
    }

    @NonNull
    private List<Timer> copyTimers(List<Timer> conflictingTimers) {
        List<Timer> clones = new ArrayList<>();
        for (Timer t : conflictingTimers) {
            try {
                clones.add((Timer)t.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clones;
    }

    /**
     * Collects enabled timers of the same device on a nonzero channel with the same time,
     * overlapping weeks and the other on/off value; returns an empty list when none are stored.
     */
    public List<Timer> findOppositeTimers(Timer timer) {
        List<Timer> list = new ArrayList<>();
        List<Timer> timerList = DeviceManager.getInstance().getDeviceTimers(timer.getUuid());
        if (timerList != null && timerList.size() > 0) {
            for (Timer sTimer : timerList) {
                if (sTimer.able()) {
                    int nChannel = sTimer.channel;
                    if (nChannel != 0 && timer.getTime() == sTimer.getTime() && ScheduleUtils.weeksOverlap(timer.getWeek(), sTimer.week) && timer.toggleExtend().onoff != sTimer.toggleExtend().onoff) {
                        list.add(sTimer);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns an empty list unless the timer switches on; otherwise checks the device's channel 0
     * timers with ScheduleUtils.findConflictingTimers.
     */
    public List<Timer> listMainChannelConflicts(Timer timer) {
        List<Timer> conflictingTimers = new ArrayList<>();
        if (timer.toggleExtend().open()) {
            List<Timer> timers = DeviceManager.getInstance().getTimersByChannel(timer.getUuid(), 0);
            if (timers != null && timers.size() > 0) {
                List<Timer> list = ScheduleUtils.findConflictingTimers(timers, timer);
                if (list != null) {
                    conflictingTimers.addAll(list);
                }
            }
        }
        return conflictingTimers;
    }

    private ScheduleOperator<Timer> selectStrategy(String deviceUuid) {
        ProtocolType type = DeviceManager.getInstance().findDevice(deviceUuid).protocolType();
        return type == ProtocolType.PROTOCOL_7688 ? legacyController : controller;
    }

    /**
     * Moves rather than duplicates: the clone gets the target device, id and channel and is added,
     * and concatMap runs removeTimer on the original only for an item the add emits, so a failed
     * add leaves the original in place.
     */
    public Observable<Void> copyTimer(final Timer original, String targetDeviceUuid, String newId, int channel) {

        Timer clone = null;
        try {
            clone = (Timer) original.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        clone.uuid = targetDeviceUuid;
        clone.id = newId;
        clone.channel = channel;

        return addTimer(clone).concatMap(new Func1<Void, Observable<? extends Void>>() {
            @Override
            public Observable<? extends Void> call(Void aVoid) {
                return removeTimer(original);
            }
        });
    }
}
