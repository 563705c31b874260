/*
 * Dispatches schedule operations to TimerScheduler or TriggerScheduler and tests weekdays against
 * a week mask. addSchedule picks the target by the routine's runtime class, while the
 * Schedule-based methods pick by schedule type and pass on the schedule's timer or trigger. Every
 * operation returns the delegate's Observable unchanged.
 */
package com.branenia.branenia.utils.schedule;

import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.utils.ScheduleUtils;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;

import java.util.Calendar;
import java.util.TimeZone;

import rx.Observable;

public class ScheduleManager {

    private static ScheduleManager instance;

    private ScheduleManager() {}

    public static ScheduleManager getInstance() {
        if (instance == null)
            instance = new ScheduleManager();
        return instance;
    }

    /**
     * Any other class, including null, throws IllegalArgumentException before an Observable is
     * made.
     */
    public <T> Observable<Void> addSchedule(T routine) {
        if (routine instanceof Timer) {
            return TimerScheduler.getInstance().addTimer((Timer) routine);
        }
        else if (routine instanceof Trigger){
            return TriggerScheduler.getInstance().addTrigger((Trigger) routine);
        } else {
            throw new IllegalArgumentException("Parameter routine should be instance of Timer or Trigger. ");
        }
    }

    // Schedule type 2 holds a timer, any other type a trigger
    public Observable<Void> updateSchedule(Schedule schedule) {
        if (schedule.getType() == Schedule.TYPE_TIMER)
            return TimerScheduler.getInstance().updateTimer(schedule.getTimer());
        else
            return TriggerScheduler.getInstance().updateTrigger(schedule.getTrigger());
    }

    /**
     * The alias is set on the passed schedule right away, before the returned Observable is
     * subscribed, so it stays changed even if the update fails.
     */
    public Observable<Void> renameSchedule(Schedule schedule, String newName) {
        schedule.setAlias(newName);
        if (schedule.getType() == Schedule.TYPE_TIMER)
            return TimerScheduler.getInstance().updateTimer(schedule.getTimer());
        else
            return TriggerScheduler.getInstance().updateTrigger(schedule.getTrigger());
    }

    public Observable<Void> addScheduleToChannel(Schedule schedule, int channel) {
        if (schedule.getType() == Schedule.TYPE_TIMER)
            return TimerScheduler.getInstance().addTimerToChannel(schedule.getTimer(),
                    channel, schedule.getNewId());
        else
            return TriggerScheduler.getInstance().addTriggerToChannel(schedule.getTrigger(),
                    channel, schedule.getNewId());
    }

    /**
     * For both kinds the copy is added on the target and then the source entry is removed.
     */
    public Observable<Void> copySchedule(Schedule schedule, String targetDevice, String targetId,
                                         int targetChannel) {
        if (schedule.getType() == Schedule.TYPE_TIMER)
            return TimerScheduler.getInstance().copyTimer(schedule.getTimer(), targetDevice, targetId, targetChannel);
        else
            return TriggerScheduler.getInstance().copyTrigger(schedule.getTrigger(), targetDevice, targetId, targetChannel);
    }

    /**
     * Uses the current date in the device's configured time zone, falling back to the default zone
     * when none is resolved.
     */
    public static boolean isDayEnabled(OriginDevice originDevice, int week) {
        Calendar calendar;
        TimeZone timeZone = TimeZone.getTimeZone(originDevice.system.time.getTimezone());
        if (timeZone == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(timeZone);
        }
        // Convert to Monday = 1 ... Sunday = 7
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Example: SUNDAY (1) becomes 7, MONDAY (2) becomes 1, SATURDAY (7) becomes 6.
        if (day == Calendar.SUNDAY) {
            day = 7;
        } else {
            day -= 1;
        }
        // The week mask is tested at that 1-based, Monday-first day index.
        return ScheduleUtils.isWeekBitSet(week, day);
    }
}
