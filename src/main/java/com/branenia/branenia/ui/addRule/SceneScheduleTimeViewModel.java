/*
 * Holds the scene schedule being created or edited and decides what a save does. loadSchedule must
 * run first, because it stores the schedule and the edit flag that onSave and getEditModeLiveData
 * read. onSave writes the picked time, day mask and type into the schedule. It then flags a
 * duplicate; or, in edit mode, saves, asking first when the stored zone differs; or, in create
 * mode, stamps the zone and moves on to naming. saveSchedule reports loading, failure and success
 * through statusLiveData, which the screen must already have created through getRefreshState.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.MutableLiveData;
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

import rx.android.schedulers.AndroidSchedulers;

public class SceneScheduleTimeViewModel extends BaseViewModel {
    MutableLiveData<Boolean> conflictLiveData;
    MutableLiveData<Boolean> differentTimeZoneLiveData;
    MutableLiveData<Boolean> editModeLiveData;
    DeviceManager deviceRepository;
    Navigator navigator;
    MutableLiveData<SceneSchedule> scheduleLiveData;
    SceneRepository sceneRepository;
    MutableLiveData<Boolean> sameRuleLiveData;
    MutableLiveData<RequestStatus<String>> statusLiveData;

    /**
     * Later calls ignore their arguments, so the schedule and mode from the first call last for
     * the view model's life.
     */
    public MutableLiveData<SceneSchedule> loadSchedule(SceneSchedule sceneSchedule, boolean isEditMode) {
        if (this.scheduleLiveData == null) {
            this.scheduleLiveData = new MutableLiveData<>();
            this.scheduleLiveData.setValue(sceneSchedule);
            this.editModeLiveData = new MutableLiveData<>();
            this.editModeLiveData.setValue(isEditMode);
        }
        return this.scheduleLiveData;
    }

    public MutableLiveData<Boolean> getSameRuleLiveData() {
        if (this.sameRuleLiveData == null) {
            this.sameRuleLiveData = new MutableLiveData<>();
        }
        return this.sameRuleLiveData;
    }

    public MutableLiveData<Boolean> getConflictLiveData() {
        if (this.conflictLiveData == null) {
            this.conflictLiveData = new MutableLiveData<>();
        }
        return this.conflictLiveData;
    }

    public MutableLiveData<Boolean> getDifferentTimeZoneLiveData() {
        if (this.differentTimeZoneLiveData == null) {
            this.differentTimeZoneLiveData = new MutableLiveData<>();
        }
        return this.differentTimeZoneLiveData;
    }

    /**
     * Returns null until loadSchedule has run.
     */
    public MutableLiveData<Boolean> getEditModeLiveData() {
        return this.editModeLiveData;
    }

    @Override // com.branenia.branenia.scene.viewmodel.BaseViewModel
    public MutableLiveData<RequestStatus<String>> getRefreshState() {
        if (this.statusLiveData == null) {
            this.statusLiveData = new MutableLiveData<>();
        }
        return this.statusLiveData;
    }

    public void confirmConflict() {
        TimeZone.getDefault();
    }

    public void goToScheduleName(Context context) {
        this.navigator.navigate2GiveScheduleName(context, this.scheduleLiveData.getValue());
    }

    /**
     * The schedule held by the LiveData is changed in place, so the values written here stay even
     * when a duplicate stops the save.
     */
    public void onSave(Context context, int time, int week) {
        SceneSchedule schedule = this.scheduleLiveData.getValue();
        schedule.setWeek(week);
        // A mask of exactly 128 gives a one-off schedule and any other mask a weekly loop; for
        // example, 128 gives SINGLE_SINGLE and 3 gives SINGLE_WEEK_LOOP.
        schedule.setType(week == 128 ? TimerType.SINGLE_SINGLE.value : TimerType.SINGLE_WEEK_LOOP.value);
        schedule.setTime(time);
        // The duplicate check runs before either mode's path, so a duplicate is neither saved nor
        // sent on to naming.
        if (this.sceneRepository.hasSameSchedule(schedule)) {
            this.sameRuleLiveData.setValue(true);
        } else if (this.editModeLiveData.getValue().booleanValue()) {
            // Editing a schedule saved in another time zone needs confirmation first
            if (!TimeZone.getDefault().getID().equals(schedule.getTz())) {
                this.differentTimeZoneLiveData.setValue(true);
            } else {
                saveSchedule();
            }
        } else {
            prepareAndNavigate(context, schedule, week);
        }
    }

    public void saveSchedule() {
        // Loading is posted first so the screen shows its dialog before the request starts.
        this.statusLiveData.setValue(new RequestStatus<>(true));
        SceneSchedule schedule = this.scheduleLiveData.getValue();
        TimeZone timeZone = TimeZone.getDefault();
        // The zone is replaced with the device's default before sending, so a save confirmed
        // through the time zone dialog is stored in the current zone.
        if (!timeZone.getID().equals(schedule.getTz())) {
            schedule.setTz(timeZone.getID());
        }
        addSubscription(this.sceneRepository.updateSceneSchedule(schedule).compose(RxSchedulers.executorToMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<Void>() {
            @Override // com.branenia.branenia.ResponseCallback
            public void onFailure(int i, String str) {
                // The failure message is what the activity shows as a toast.
                SceneScheduleTimeViewModel.this.statusLiveData.setValue(new RequestStatus<>(false, str));
            }

            @Override // com.branenia.branenia.ResponseCallback
            public void onSuccess(Void r5) {
                // A success status makes the activity finish.
                SceneScheduleTimeViewModel.this.statusLiveData.setValue(new RequestStatus<>(true, ""));
            }
        }));
    }

    private void prepareAndNavigate(Context context, SceneSchedule sceneSchedule, int week) {
        // New schedules take the current zone. The type is then set again from week.
        sceneSchedule.setTz(TimeZone.getDefault().getID());
        // Here any week of 128 or less counts as one-off, and this later value is the one passed
        // on. For example, week 64 was set to SINGLE_WEEK_LOOP in onSave but becomes SINGLE_SINGLE
        // here.
        sceneSchedule.setType(week > 128 ? TimerType.SINGLE_WEEK_LOOP.value : TimerType.SINGLE_SINGLE.value);
        // goToScheduleName reads the schedule back from the LiveData, which is the same object
        // just changed.
        goToScheduleName(context);
    }
}
