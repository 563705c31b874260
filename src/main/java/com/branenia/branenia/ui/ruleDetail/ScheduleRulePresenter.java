/*
 * Edits a Schedule, either a timer or a trigger, on a working copy and sends it through
 * ScheduleManager. Each edit method changes editedSchedule and then compares it with the untouched
 * original. If nothing changed the view closes; otherwise the device's timezone is checked against
 * the phone's. validateAndSave then rejects duplicates and conflicts before the update goes out.
 * The view, context and subscriptions fields come from the base presenter, and the save
 * subscription is added to subscriptions.
 */
package com.branenia.branenia.ui.ruleDetail;

import com.logging.util.AppLogger;
import com.branenia.enums.ToggleStatus;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.utils.DeviceStatusChecker;
import com.branenia.branenia.utils.schedule.ScheduleManager;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.branenia.utils.schedule.TriggerScheduler;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.data.devices.DeviceManager;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.List;
import java.util.TimeZone;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class ScheduleRulePresenter extends RuleDetailContract.RuleDetailPresenter {

    /**
     * Stays unmodified as the baseline for change detection, and its type picks the timer or
     * trigger path in validateAndSave.
     */
    private Schedule originalSchedule;
    private Schedule editedSchedule;

    public ScheduleRulePresenter(Schedule schedule) {
        this.originalSchedule = schedule;
        // Edits go to the copy, so the original remains the reference for the equals check in
        // exitOrSave.
        editedSchedule = originalSchedule.copy();
    }

    @Override
    public void updateToggle(ToggleStatus toggleStatus) {
        editedSchedule.setToggle(toggleStatus);
        // The exit flag is false here, and that value is carried on to showTimezoneWarning or
        // validateAndSave.
        exitOrSave(false);
    }

    @Override
    public void updateDelay(int minutes, int weekMask) {
        Trigger trigger = editedSchedule.getTrigger();
        // The duration is sent in seconds. For example, 15 minutes gives composeDelay(900, weekMask).
        trigger.setThen(Trigger.composeDelay(minutes * 60, weekMask));
        exitOrSave(false);
    }

    private void exitOrSave(boolean exit) {
        AppLogger.log();
        // When equals finds no difference, the view closes without any save. For example, setting
        // the toggle to the status it already had ends here.
        if (originalSchedule.equals(editedSchedule)) {
            view.close();
        } else {
            saveWithTimezoneCheck(exit);
        }
    }

    private void saveWithTimezoneCheck(boolean exit) {
        // If no device matches the schedule's uuid, nothing happens: no warning, no save, and the
        // view stays open.
        OriginDevice originDevice = DeviceManager.getInstance().findDevice(originalSchedule.getUuid());
        if (originDevice != null) {
            String timezone = originDevice.system.time.timezone;
            // Compares the device's timezone ID with the phone's default ID. On a mismatch the
            // user is warned instead of the save going ahead.
            boolean condition = timezone.equals(TimeZone.getDefault().getID());
            if (!condition) {
                view.showTimezoneWarning(exit);
            } else {
                validateAndSave(exit);
            }
        }
    }

    @Override
    public void validateAndSave(boolean exit) {
        AppLogger.log();

        // Stops here without calling the view when the device is not available.
        if (!DeviceStatusChecker.isDeviceAvailable(context, editedSchedule.getUuid())) {
            return;
        }

        boolean hasConflict;
        // The branch follows the original's type. An exact duplicate on any channel is reported
        // first, then any conflicting entries, and the save runs only when there are neither.
        if (originalSchedule.getType() == Schedule.TYPE_TIMER) {
            Timer timer = editedSchedule.getTimer();
            TimerScheduler scheduleManager = TimerScheduler.getInstance();
            hasConflict = scheduleManager.findDuplicateOnAnyChannel(timer) != null;
            if (hasConflict) {
                view.showDuplicateRule();
            } else {
                List<Timer> timers = scheduleManager.listConflictingTimers(timer);
                // A null list and an empty list both count as no conflict.
                if (timers != null && timers.size() > 0) {
                    view.showRuleConflict();
                } else{
                    this.saveSchedule();
                }
            }
        } else {
            Trigger trigger = this.editedSchedule.getTrigger();
            TriggerScheduler triggerScheduler = TriggerScheduler.getInstance();
            hasConflict = triggerScheduler.findDuplicateOnAnyChannel(trigger) != null;
            if (hasConflict) {
                view.showDuplicateRule();
            } else {
                List<Trigger> triggers = triggerScheduler.listOverlappingTriggers(trigger);
                // As in the timer branch, a null or empty overlap list lets the save proceed.
                if (triggers != null && triggers.size() > 0) {
                    view.showRuleConflict();
                } else{
                    this.saveSchedule();
                }
            }
        }
    }

    @Override
    public void save() {
        AppLogger.log();
        saveSchedule();
    }

    private void saveSchedule() {
        // The loading dialog stays up until one of the callbacks below dismisses it; both outcomes
        // do so.
        view.showDialogWithCancel(R.string.loading, false);
        // The work runs through the executor transformer and results come back on the main thread,
        // so the callbacks can touch the view.
        Subscription subscription = ScheduleManager.getInstance().updateSchedule(editedSchedule)
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        view.dismissDialog();
                        view.showToast(msg);
                    }

                    @Override
                    public void onSuccess(Void data) {
                        view.dismissDialog();
                        // The screen closes only after the update succeeds; on failure it stays
                        // open and shows the message.
                        view.close();
                    }
                });
        subscriptions.add(subscription);
    }

}
