/*
 * Holds the settings of a timer rule being edited and runs the save chain: save, then a device
 * position check for sun-based rules, ensureTimezone, prepareTimer, checkConflicts, checkTimezone,
 * checkExisting, and finally saveLocally or saveToServer. The chain reads shared state, namely the
 * device, sun type and timer LiveData and the time, week and sunOffset fields, so loadDevice,
 * setSunType and setTimer must have delivered values before save runs. Each check that fails
 * raises one Boolean LiveData flag and stops the chain there. The public checkTimezone and
 * checkExisting, and the location callbacks, let the chain be resumed from a later step.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.TimerType;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.branenia.utils.schedule.TimerScheduler;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.system.Position;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.MiscUtils;
import com.mivira.framework.utils.StringUtils;

import java.util.List;
import java.util.TimeZone;

import rx.android.schedulers.AndroidSchedulers;

public class ScheduleTimeViewModel extends BaseViewModel<Timer> {
    /**
     * Source of the device, and target of the position, time rule and findDevice calls made below.
     */
    DeviceManager repository;
    /**
     * Set when TimerScheduler reports a duplicate on every channel; the chain stops before the
     * timezone check.
     */
    private MutableLiveData<Boolean> conflictShown = new MutableLiveData<>();
    /**
     * Set when TimerScheduler lists conflicting timers; the chain stops until checkTimezone is
     * called again.
     */
    private MutableLiveData<Boolean> duplicateShown = new MutableLiveData<>();
    /**
     * Set when the phone's default zone ID differs from the zone stored on the device.
     */
    private MutableLiveData<Boolean> timezoneMismatch = new MutableLiveData<>();
    /**
     * Raised together with loadingState by showLocationFailure when a refreshed position comes
     * back null or with longitude 0.
     */
    private MutableLiveData<Boolean> locationFailed = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLocationFailed() {
        return locationFailed;
    }

    private MutableLiveData<OriginDevice> deviceLiveData;
    /**
     * Creates the LiveData once and returns the same instance on every call, then starts a fresh
     * fetch. Failures are ignored, so the LiveData may stay empty.
     */
    public LiveData<OriginDevice> loadDevice(String deviceUUID) {
        if (deviceLiveData == null) {
            deviceLiveData = new MutableLiveData<>();
        }
        addSubscription(repository.getDevice(deviceUUID)
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int errorCode, String message) {

                    }

                    @Override
                    public void onSuccess(OriginDevice data) {
                        // The first device delivered wins; later loads never overwrite it, even if
                        // they carry newer data.
                        if (deviceLiveData.getValue() == null) {
                            deviceLiveData.postValue(data);
                        }
                    }
                })
        );
        return deviceLiveData;
    }

    /**
     * Edited values set through the setters. isUnchanged compares them with the timer, and
     * prepareTimer writes them into it. For sun types 0 and 2, time is overwritten with -100 or
     * -200, and any negative time makes save check the device position.
     */
    private int time;
    private int week;
    private int sunOffset;

    /**
     * True only for a timer that already has an id and whose type, sun offset, time and week all
     * equal the current edits. Such a timer is only refreshed, never resent.
     */
    private boolean isUnchanged(Timer timer) {
        return !StringUtils.isEmpty(timer.getId())
                && timer.getType() == sunTypeLiveData.getValue()
                && timer.getSunOffset() == sunOffset
                && timer.getTime() == time
                && timer.getWeek() == week;
    }

    private MutableLiveData<Integer> sunTypeLiveData;
    /**
     * postValue applies the value later on the main thread, so getValue called right after may
     * still return the earlier sun type.
     */
    public LiveData<Integer> setSunType(Integer sunType) {
        if (sunTypeLiveData == null) {
            sunTypeLiveData = new MutableLiveData<>();
        }
        sunTypeLiveData.postValue(sunType);
        return sunTypeLiveData;
    }

    private MutableLiveData<Timer> timerLiveData;
    /**
     * Stores the timer that every later step edits in place. The same posting delay applies as in
     * setSunType.
     */
    public LiveData<Timer> setTimer(Timer timer) {
        if (timerLiveData == null) {
            timerLiveData = new MutableLiveData<>();
        }
        timerLiveData.postValue(timer);
        return timerLiveData;
    }

    public MutableLiveData<Boolean> getConflictShown() {
        return conflictShown;
    }

    /**
     * Returns null until a posted timer has been applied, and throws if setTimer was never called.
     */
    public Timer getTimer() {
        return timerLiveData.getValue();
    }

    public MutableLiveData<Boolean> getDuplicateShown() {
        return duplicateShown;
    }

    public MutableLiveData<Boolean> getTimezoneMismatch() {
        return timezoneMismatch;
    }

    /**
     * Publishes the edited timer through the base data LiveData instead of sending it.
     * checkExisting uses this for timers without an id.
     */
    public void saveLocally() {
        Timer timer = timerLiveData.getValue();
        getData().postValue(timer);
    }

    /**
     * Entry point of the save chain. It requires deviceLiveData, sunTypeLiveData and timerLiveData
     * to hold values, or it throws.
     */
    public void save() {
        Timer timer = timerLiveData.getValue();
        // An unchanged saved timer needs no update, so the list is just refreshed.
        if (isUnchanged(timer)) {
            startRefresh();
        } else {
            OriginDevice originDevice = deviceLiveData.getValue();
            // An offline device ends the screen through finishState without saving anything.
            if (!originDevice.isOnline()) {
                getFinishState().setValue(true);
            } else {
                // Unboxing throws if no sun type has been applied yet.
                int sunType = sunTypeLiveData.getValue();
                if (sunType == 0) {
                    time = -100;
                }
                if (sunType == 2) {
                    time = -200;
                }
                // sun based rules need the device position
                if (time < 0) {
                    // A missing position or a longitude of exactly 0 counts as unknown, so the
                    // device is asked to update its position first.
                    if(originDevice.position==null||originDevice.position.getLongitude()==0){
                        loadingState.postValue(true);
                        addSubscription(repository.updatePosition(originDevice.uuid).observeOn(AndroidSchedulers
                                .mainThread()).subscribe(new ResponseCallback<Position>() {
                            @Override
                            public void onFailure(int errorCode, String message) {
                                // A failed position update still continues the chain, just without
                                // a position.
                                loadingState.postValue(false);
                                ensureTimezone();
                            }

                            @Override
                            public void onSuccess(Position data) {
                                // A null position or a longitude of exactly 0 stops the chain
                                // and raises locationFailed.
                                if(data==null||data.getLongitude()==0){
                                    // loadingState stays true here. The chain resumes only through
                                    // onLocationReceived or onAmapLocation, which both lead to
                                    // updateLocation.
                                    showLocationFailure();
                                }else {
                                    loadingState.postValue(false);
                                    ensureTimezone();
                                }
                            }
                        }));
                        // Returning here leaves the callbacks as the only path to ensureTimezone,
                        // so it is not run twice.
                        return;

                    }
                }
                // Non-sun rules, and devices that already have a position, skip the position step.
                ensureTimezone();
            }

        }
    }

    private void showLocationFailure() {
        loadingState.postValue(true);
        locationFailed.postValue(true);
    }

    /**
     * Only an android Location is used. Any other object just clears the loading state and ends
     * the chain.
     */
    public void onLocationReceived(Object data) {
        loadingState.postValue(false);
        if (data instanceof Location) {
            updateLocation(((Location) data).getLongitude(), ((Location) data).getLatitude());
        }
    }

    private void updateLocation(double longitude, double latitude) {
        loadingState.postValue(true);
        // Coordinates are sent as integer millionths of a degree, truncated toward zero: a
        // longitude of 113.5 becomes 113500000 and a latitude of -0.25 becomes -250000. On failure
        // the chain stops with the message; on success it continues to ensureTimezone.
        repository.setPosition(deviceLiveData.getValue().uuid, (int) (longitude * 1_000_000),(int) (latitude * 1_000_000))
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorCode, String message) {
                        loadingState.postValue(false);
                        messageLiveData.postValue(message);
                    }

                    @Override
                    public void onSuccess(Void data) {
                        loadingState.postValue(false);
                        ensureTimezone();
                    }
                });
    }

    /**
     * The chain ends here; nothing is saved and no flag is raised.
     */
    public void onLocationFailed(Exception ex) {
        loadingState.postValue(false);

    }

    /**
     * Takes the same path as onLocationReceived, but for an AMap location. The location is used
     * without a null check.
     */
    public void onAmapLocation(AMapLocation location) {
        loadingState.postValue(false);
        updateLocation(location.getLongitude(), location.getLatitude());
    }

    /**
     * If the device has no timezone or reports "unknown", the phone's default zone and the current
     * time in seconds are sent as a time rule first. Either outcome of that call moves on to
     * prepareTimer.
     */
    private void ensureTimezone() {

       OriginDevice originDevice= deviceLiveData.getValue();
        if (StringUtils.isEmpty(originDevice.system.time.getTimezone()) || "unknown".equals
                (originDevice.system.time.getTimezone())) {
            TimeZone zone = TimeZone.getDefault();
            addSubscription(repository.setTimeRule(originDevice.uuid, MiscUtils
                    .getCurrentTimeSeconds(), zone.getID(), null)
                    .compose(RxSchedulers.executorToMain())
                    .observeOn(AndroidSchedulers
                            .mainThread())
                    .subscribe(new ResponseCallback<Void>() {
                        @Override
                        public void onFailure(int errorCode, String message) {
                            prepareTimer();
                        }

                        @Override
                        public void onSuccess(Void data) {
                            prepareTimer();
                        }
                    }));
        } else {
            prepareTimer();

        }

    }

    public void setSunOffset(int sunOffset) {
        this.sunOffset = sunOffset;
    }

    /**
     * Writes the edits into the shared timer before the conflict checks. The sun-type overrides
     * are repeated because this step can also be reached through the location callbacks. Duration
     * is always reset to 0.
     */
    private void prepareTimer() {
        int sunType = sunTypeLiveData.getValue();
        Timer timer = timerLiveData.getValue();
        if (sunType == 2) {
            time = -200;
        }
        if (sunType == 0) {
            time = -100;
        }
        timer.setWeek(week);
        timer.setDuration(0);
        timer.setSunOffset(sunOffset);
        // A week value above 128 gives a weekly loop and anything else a single timer: week 129 is
        // a loop, week 128 is single.
        timer.setType(week > 128 ? TimerType.SINGLE_WEEK_LOOP.value :
                TimerType.SINGLE_SINGLE.value);
        timer.setTime(time);
        checkConflicts();
    }

    /**
     * Checks in order: a duplicate on all channels, then any conflicting timer, then the timezone.
     * Both flags use setValue, so this must run on the main thread.
     */
    private void checkConflicts() {
        Timer timer = timerLiveData.getValue();
        boolean existAnyOne = TimerScheduler.getInstance().allChannelsHaveDuplicate(timer);
        if (existAnyOne) {
            conflictShown.setValue(true);
        } else {
            List<Timer> triggers = TimerScheduler.getInstance().listConflictingTimers(timer);
            if (triggers != null && triggers.size() > 0) {
                duplicateShown.setValue(true);
            } else {
                checkTimezone();
            }
        }
    }

    /**
     * The device is looked up again by the timer's uuid rather than taken from deviceLiveData. The
     * zone IDs must match exactly as strings, for example "Asia/Shanghai" against "Asia/Shanghai",
     * to continue to checkExisting.
     */
    public void checkTimezone() {
        TimeZone zone = TimeZone.getDefault();
        OriginDevice originDevice = repository.findDevice(timerLiveData.getValue().getUuid());
        if (!zone.getID().equals(originDevice.system.getTime().getTimezone())) {
            timezoneMismatch.setValue(true);
        } else {
            checkExisting();
        }

    }


    /**
     * A timer without an id is new and only published locally; one with an id is updated on the
     * server.
     */
    public void checkExisting() {
        Timer timer = timerLiveData.getValue();
        if (StringUtils.isEmpty(timer.getId())) {
            saveLocally();
        } else {
            saveToServer();
        }
    }

    /**
     * doOnTerminate hides the loading indicator after both success and error. Success refreshes
     * the list and failure shows the server message.
     */
    private void saveToServer() {
        showLoading();
        addSubscription(TimerScheduler.getInstance().updateTimer(timerLiveData.getValue())
                .compose(RxSchedulers.executorToMain())
                .doOnTerminate(() -> hideLoading())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorCode, String message) {

                        showMessage(message);
                    }

                    @Override
                    public void onSuccess(Void data) {
                       startRefresh();
                    }
                })
        );
    }

    /**
     * Throws if setSunType has never created the LiveData.
     */
    public void updateSunType(int type) {
        sunTypeLiveData.postValue(type);
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * prepareTimer compares this value with 128 to choose the timer type.
     */
    public void setWeek(int week) {
        this.week = week;
    }
}
