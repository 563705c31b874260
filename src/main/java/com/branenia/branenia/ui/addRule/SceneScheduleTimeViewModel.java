package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.j;
import android.content.Context;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.TimerType;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.branenia.ui.Navigator;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.TimeZone;

import rx.a.b.a;

/**
 * Holds the schedule being timed, plus signals for the duplicate, conflict and time-zone checks
 * that the activity reacts to.
 */
public class SceneScheduleTimeViewModel extends BaseViewModel {
    j<Boolean> conflictLiveData;
    j<Boolean> differentTimeZoneLiveData;
    j<Boolean> editModeLiveData;
    DeviceManager deviceRepository;
    Navigator navigator;
    j<SceneSchedule> scheduleLiveData;
    SceneRepository sceneRepository;
    j<Boolean> sameRuleLiveData;
    j<RequestStatus<String>> statusLiveData;

    /**
     * Only the first call stores the schedule and mode. Later calls return the already edited
     * object and ignore their arguments.
     */
    public j<SceneSchedule> loadSchedule(SceneSchedule sceneSchedule, boolean z) {
        if (this.scheduleLiveData == null) {
            this.scheduleLiveData = new j<>();
            this.scheduleLiveData.b(sceneSchedule);
            this.editModeLiveData = new j<>();
            this.editModeLiveData.b(z);
        }
        return this.scheduleLiveData;
    }

    public j<Boolean> getSameRuleLiveData() {
        if (this.sameRuleLiveData == null) {
            this.sameRuleLiveData = new j<>();
        }
        return this.sameRuleLiveData;
    }

    public j<Boolean> getConflictLiveData() {
        if (this.conflictLiveData == null) {
            this.conflictLiveData = new j<>();
        }
        return this.conflictLiveData;
    }

    public j<Boolean> getDifferentTimeZoneLiveData() {
        if (this.differentTimeZoneLiveData == null) {
            this.differentTimeZoneLiveData = new j<>();
        }
        return this.differentTimeZoneLiveData;
    }

    /**
     * Null until loadSchedule has run.
     */
    public j<Boolean> getEditModeLiveData() {
        return this.editModeLiveData;
    }

    @Override // com.branenia.branenia.scene.viewmodel.BaseViewModel
    public j<RequestStatus<String>> getRefreshState() {
        if (this.statusLiveData == null) {
            this.statusLiveData = new j<>();
        }
        return this.statusLiveData;
    }

    public void confirmConflict() {
        TimeZone.getDefault();
    }

    public void goToScheduleName(Context context) {
        this.navigator.navigate2GiveScheduleName(context, this.scheduleLiveData.a());
    }

    /**
     * Mutates the held schedule in place before any check, so a rejected save still leaves the new
     * week, type and time on it.
     */
    public void onSave(Context context, int i, int i2) {
        SceneSchedule schedule = this.scheduleLiveData.a();
        schedule.setWeek(i2);
        // A week value of exactly 128 is stored as SINGLE_SINGLE, and any other value as
        // SINGLE_WEEK_LOOP.
        schedule.setType(i2 == 128 ? TimerType.SINGLE_SINGLE.value : TimerType.SINGLE_WEEK_LOOP.value);
        schedule.setTime(i);
        // The duplicate check comes first and blocks both editing and creating.
        if (this.sceneRepository.hasSameSchedule(schedule)) {
            this.sameRuleLiveData.b(true);
        } else if (this.editModeLiveData.a().booleanValue()) {
            // Editing a schedule saved in another time zone needs confirmation first
            if (!TimeZone.getDefault().getID().equals(schedule.getTz())) {
                this.differentTimeZoneLiveData.b(true);
            } else {
                saveSchedule();
            }
        } else {
            prepareAndNavigate(context, schedule, i2);
        }
    }

    public void saveSchedule() {
        // A loading status is published before the request. Success then posts an empty message,
        // and failure posts the error text.
        this.statusLiveData.b(new RequestStatus<>(true));
        SceneSchedule schedule = this.scheduleLiveData.a();
        TimeZone timeZone = TimeZone.getDefault();
        // The saved schedule always ends up with the current default zone.
        if (!timeZone.getID().equals(schedule.getTz())) {
            schedule.setTz(timeZone.getID());
        }
        addSubscription(this.sceneRepository.updateSceneSchedule(schedule).a(RxSchedulers.executorToMain()).a(a.a()).b(new ResponseCallback<Void>() {
            @Override // com.branenia.branenia.ResponseCallback
            public void onFailure(int i, String str) {
                SceneScheduleTimeViewModel.this.statusLiveData.b(new RequestStatus<>(false, str));
            }

            @Override // com.branenia.branenia.ResponseCallback
            public void onSuccess(Void r5) {
                SceneScheduleTimeViewModel.this.statusLiveData.b(new RequestStatus<>(true, ""));
            }
        }));
    }

    private void prepareAndNavigate(Context context, SceneSchedule sceneSchedule, int i) {
        // New schedules take the current zone. The type is then set again from i.
        sceneSchedule.setTz(TimeZone.getDefault().getID());
        sceneSchedule.setType(i > 128 ? TimerType.SINGLE_WEEK_LOOP.value : TimerType.SINGLE_SINGLE.value);
        goToScheduleName(context);
    }
}
