/*
 * Builds the rule list by merging every device's timers and triggers with every scene's schedules,
 * sorted by creation time, and publishes it and UI events through LiveData. Loading starts lazily
 * on the first getSchedules call, and later emissions from either repository recompute the whole
 * list. In toggleRule, scene schedules are updated directly. Device schedules are first checked
 * for device presence, upgrade and online state, then for conflicts. A conflict goes to the view
 * as an event that must come back through confirmConflictToggle. Each toggle marks the row
 * loading, flips the enable value, sends the update and gives the old value back to the schedule
 * on failure.
 */
package com.branenia.branenia.ui.main.ruler;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.EnableStatus;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.model.SwitchItem;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.branenia.ui.Navigator;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.branenia.utils.schedule.TriggerScheduler;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class RuleViewModel extends BaseViewModel {

    /**
     * These collaborators are never created in this class, so all must be assigned before any load
     * or toggle runs.
     */
    Navigator navigator;
    DeviceManager deviceRepository;
    SceneRepository sceneRepository;

    /**
     * Event LiveData fields are created lazily by their getters; the methods that post to them
     * rely on the view having called those getters first.
     */
    MutableLiveData<Boolean> loadingEvent;
    MutableLiveData<Boolean> deviceOfflineEvent;
    MutableLiveData<Boolean> upgradingEvent;
    MutableLiveData<List<Schedule>> schedules;
    MutableLiveData<RequestStatus> requestStatusEvent;

    //视图会监听这个事件然后请求用户确定是否继续触发定时任务的逻辑
    MutableLiveData<SwitchItem<Schedule>> timerConflictEvent;
    /**
     * Same role as timerConflictEvent, for triggers whose enabling would overlap other triggers.
     */
    MutableLiveData<SwitchItem<Schedule>> triggerConflictEvent;

    public MutableLiveData<Boolean> getLoadingEvent() {
        ensureLoadingEvent();
        return loadingEvent;
    }

    private void ensureLoadingEvent() {
        if (loadingEvent == null) {
            loadingEvent = new MutableLiveData<>();
        }
    }

    /**
     * The first call creates the LiveData and starts loadSchedules; later calls only return it, so
     * observing again never starts a second load.
     */
    public MutableLiveData<List<Schedule>> getSchedules() {
        ensureSchedulesLoaded();
        return schedules;
    }

    public MutableLiveData<SwitchItem<Schedule>> getTriggerConflictEvent() {
        if (triggerConflictEvent == null) {
            triggerConflictEvent = new MutableLiveData<>();
        }
        return triggerConflictEvent;
    }

    public MutableLiveData<SwitchItem<Schedule>> getTimerConflictEvent() {
        if (timerConflictEvent == null) {
            timerConflictEvent = new MutableLiveData<>();
        }
        return timerConflictEvent;
    }

    public MutableLiveData<Boolean> getOfflineEvent() {
        if (deviceOfflineEvent == null) {
            deviceOfflineEvent = new MutableLiveData<>();
        }
        return deviceOfflineEvent;
    }

    public MutableLiveData<Boolean> getUpgradingEvent() {
        if (upgradingEvent == null) {
            upgradingEvent = new MutableLiveData<>();
        }
        return upgradingEvent;
    }

    public MutableLiveData<RequestStatus> getRequestStatusEvent() {
        if (requestStatusEvent == null) requestStatusEvent = new MutableLiveData<>();
        return requestStatusEvent;
    }

    /**
     * ensureLoadingEvent comes first because loadSchedules writes to loadingEvent immediately.
     */
    private void ensureSchedulesLoaded() {
        ensureLoadingEvent();
        if (schedules == null) {
            schedules = new MutableLiveData<>();
            loadSchedules();
        }
    }

    /**
     * Only the scene list is refreshed here. New data reaches schedules through the combineLatest
     * stream from loadSchedules, whose success path also sets loadingEvent back to false.
     */
    public void refreshSchedules() {
        loadingEvent.setValue(true);
        sceneRepository.refreshSceneList();
    }

    public void loadSchedules() {
        loadingEvent.setValue(true);

        // combineLatest waits until both sources have emitted once, then reruns mergeSchedules
        // with the latest device and scene lists whenever either emits, so one subscription keeps
        // the list current.
        Subscription subscription = Observable.combineLatest(
                deviceRepository.getAllDevices(),
                sceneRepository.getSceneList(),
                this::mergeSchedules)
                .compose(RxSchedulers.executorToMain())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<List<Schedule>>() {
                    // A failed load publishes an empty list, which the fragment renders as the
                    // empty placeholder.
                    @Override
                    public void onFailure(int error, String msg) {
                        loadingEvent.setValue(false);
                        schedules.setValue(new ArrayList<>());
                    }

                    @Override
                    public void onSuccess(List<Schedule> data) {
                        loadingEvent.setValue(false);
                        schedules.setValue(data);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Builds one flat list: each device's timers, then its triggers, then every scene schedule.
     * Each timer and trigger object from the device is stamped in place with the device uuid so
     * checkAndToggleRule can find the device later. A device whose timers map is null is skipped,
     * triggers included. Collections.sort is stable, so equal creation times keep this insertion
     * order.
     */
    private List<Schedule> mergeSchedules(List<OriginDevice> devices, List<Scene> scenes) {
        List<Schedule> mergeSchedules = new ArrayList<>();
        if (devices != null) {
            for (OriginDevice device : devices) {
                if (device.getTimers() == null) continue;

                Iterator<String> iterator = device.getTimers().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Timer t = device.getTimers().get(key);
                    t.setUuid(device.getUuid());
                    mergeSchedules.add(new Schedule(t));
                }

                iterator = device.getTriggers().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Trigger t = device.getTriggers().get(key);
                    t.setUuid(device.getUuid());
                    mergeSchedules.add(new Schedule(t));
                }
            }
        }
        if (scenes != null) {
            for (Scene scene : scenes) {
                if (scene.getSchedules() == null) continue;
                for (SceneSchedule schedule : scene.getSchedules()) {
                    mergeSchedules.add(new Schedule(schedule));
                }
            }
        }
        Collections.sort(mergeSchedules, (s1, s2) -> compareCreateTime(s1, s2));
        return mergeSchedules;
    }

    /**
     * Sorts ascending by creation time, oldest first; Long.compare gives the sign without the
     * overflow a subtraction could hit.
     */
    private int compareCreateTime(Schedule s1, Schedule s2) {
        return Long.compare(s1.getCreateTime(), s2.getCreateTime());
    }

    /**
     * Navigates with the Schedule at that index of the list currently held by schedules.
     */
    public void openRuleDetail(Context context, int position) {
        Schedule schedule = schedules.getValue().get(position);
        navigator.navigate2RuleDetail(context, schedule);
    }

    /**
     * Sets the flag on the object in the published list and posts the same list again. setValue
     * still dispatches for an unchanged reference, which makes the fragment rebuild its rows.
     * Out-of-range positions are ignored.
     */
    private void setItemLoading(int position) {
        List<Schedule> sds = schedules.getValue();
        if (position < 0 | position >= sds.size()) return;
        sds.get(position).setLoading(true);
        schedules.setValue(sds);
    }

    /**
     * Counterpart of setItemLoading, run by both outcomes of the toggle callback.
     */
    private void clearItemLoading(int position) {
        List<Schedule> sds = schedules.getValue();
        if (position < 0 | position >= sds.size()) return;
        sds.get(position).setLoading(false);
        schedules.setValue(sds);
    }

    /**
     * The enable value is flipped locally before the request is sent, and the previous raw value
     * is kept in old. Example: an enabled scene schedule is set to EnableStatus.DISABLE.value at
     * once; if the update fails, the callback gives old back.
     */
    private void toggleSceneSchedule(Schedule schedule, int position) {
        setItemLoading(position);

        int old = schedule.getSceneSchedule().getEnable();
        schedule.getSceneSchedule().setEnable(schedule.getSceneSchedule().able() ? EnableStatus.DISABLE.value : EnableStatus.ENABLE.value);

        Subscription subscription = sceneRepository.updateSceneSchedule(schedule.getSceneSchedule())
                .compose(RxSchedulers.executorToMain())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createToggleCallback(schedule, position, old));
        addSubscription(subscription);
    }

    @NonNull
    private ResponseCallback<Void> createToggleCallback(Schedule schedule, int position, int old) {
        return new ResponseCallback<Void>() {
            @Override
            public void onFailure(int error, String msg) {
                schedule.setEnable(old);
                clearItemLoading(position);
                requestStatusEvent.setValue(new RequestStatus(false, msg));
            }

            @Override
            public void onSuccess(Void data) {
                clearItemLoading(position);
            }
        };
    }

    /**
     * Entry point for the row switch: scene schedules skip all device checks and are toggled
     * immediately.
     */
    public void toggleRule(int position) {
        Schedule s = schedules.getValue().get(position);
        if (!s.isSceneSchedule()) {
            checkAndToggleRule(position);
        } else {
            toggleSceneSchedule(s, position);
        }
    }

    /**
     * Unknown and offline devices both raise deviceOfflineEvent, and an upgrading device raises
     * upgradingEvent. Only a known, non-upgrading, online device moves on to the conflict check.
     * Upgrade is tested before online state, so an offline device that is upgrading reports
     * upgrading.
     */
    public void checkAndToggleRule(int position) {
        Schedule s = schedules.getValue().get(position);
        OriginDevice device = deviceRepository.findDevice(s.getUuid());
        if (device == null) {
            deviceOfflineEvent.setValue(true);
        } else if (device.isUpgrading()) {
            upgradingEvent.setValue(true);
        } else if (!device.isOnline()) {
            deviceOfflineEvent.setValue(true);
        } else {
            toggleSchedule(s, position);
        }
    }

    /**
     * Runs after the user accepts a conflict and applies the toggle without checking again; every
     * type other than trigger is handled as a timer.
     */
    public void confirmConflictToggle(SwitchItem<Schedule> schedule) {
        if (schedule.data.getType() == Schedule.TYPE_TRIGGER) {
            applyTriggerToggle(schedule.data, schedule.position);
        } else {
            applyTimerToggle(schedule.data, schedule.position);
        }
    }

    private void toggleSchedule(Schedule schedule, int position) {
        if (schedule.getType() == Schedule.TYPE_TRIGGER) {
            toggleTrigger(schedule, position);
        } else {
            toggleTimer(schedule, position);
        }
    }

    /**
     * Disabling applies at once with no conflict check. For enabling, listConflictingTimers runs
     * on copy() set to enabled, the candidate state, while the schedule's own timer is flipped
     * only in applyTimerToggle. Example: if two conflicting timers come back, timerConflictEvent
     * carries (position, schedule) and the fragment asks for confirmation.
     */
    private void toggleTimer(Schedule schedule, int position) {
        Timer copy = schedule.getTimer().copy();
        if (copy.able()) {//当前是启用状态,可以点击禁用
            applyTimerToggle(schedule, position);
        } else {
            copy.setEnable(true);
            List<Timer> ons = TimerScheduler.getInstance().listConflictingTimers(copy);
            if (ons == null || ons.size() == 0) {//改定时列表无冲突数据
                applyTimerToggle(schedule, position);
            } else {//该定时列表有冲突数据
                timerConflictEvent.setValue(new SwitchItem<>(position, schedule));
            }
        }
    }

    /**
     * Flips the schedule's own timer in place, keeps its raw enable value for rollback and sends
     * the whole timer to TimerScheduler; the row stays loading until the callback clears it.
     */
    private void applyTimerToggle(Schedule schedule, int position) {
        setItemLoading(position);
        Timer originTimer = schedule.getTimer();
        int old = originTimer.enable;
        originTimer.setEnable(!originTimer.able());
        Subscription subscription = TimerScheduler.getInstance().updateTimer(originTimer)
                .compose(RxSchedulers.executorToMain())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createToggleCallback(schedule, position, old));
        addSubscription(subscription);
    }

    /**
     * Same steps as applyTimerToggle, applied to the schedule's trigger through TriggerScheduler.
     */
    private void applyTriggerToggle(Schedule schedule, int position) {
        setItemLoading(position);
        Trigger originTrigger = schedule.getTrigger();
        int old = originTrigger.enable;
        originTrigger.setEnable(!originTrigger.able());
        Subscription subscription = TriggerScheduler.getInstance().updateTrigger(originTrigger)
                .compose(RxSchedulers.executorToMain())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(createToggleCallback(schedule, position, old));
        addSubscription(subscription);
    }

    /**
     * Follows the toggleTimer flow, but the candidate comes from clone() and is checked with
     * listOverlappingTriggers. If cloning throws, nothing is toggled and no event is raised.
     */
    private void toggleTrigger(Schedule schedule, int position) {
        Trigger origin = schedule.getTrigger();
        if (origin.able()) {//当前是启用状态,可以点击禁用
            applyTriggerToggle(schedule, position);
        } else {
            try {
                Trigger copy = (Trigger) origin.clone();
                copy.setEnable(true);
                List<Trigger> ons = TriggerScheduler.getInstance().listOverlappingTriggers(copy);
                if (ons == null || ons.size() == 0) {
                    applyTriggerToggle(schedule, position);
                } else {
                    triggerConflictEvent.setValue(new SwitchItem<>(position, schedule));
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

}
