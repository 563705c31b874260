/*
 * Holds the scene list and runs scenes for SceneFragment. The list is requested lazily from
 * SceneRepository and kept in sceneList. refresh and reloadScenes only call refreshSceneList, so
 * sceneList and loading change only through the subscription made in requestSceneList. runScene
 * merges each device's channel actions, keeps only online devices, sends their commands, and
 * reports through actionStarted, actionLoading, actionFinished and gaEvent, which only their
 * getters create.
 */
package com.branenia.branenia.scene.fragment;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.support.annotation.NonNull;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.scene.fragment.SceneFragment.ItemStatus;
import com.branenia.branenia.ui.Navigator;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.multiple.Command;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SceneViewModel extends ViewModel {

    SceneRepository sceneRepository;

    DeviceManager deviceRepository;

    Navigator navigator;

    MutableLiveData<List<Scene>> sceneList;

    MutableLiveData<Boolean> loading;

    MutableLiveData<Boolean> actionLoading;

    MutableLiveData<GAEvent> gaEvent;

    MutableLiveData<ItemStatus> actionFinished;

    MutableLiveData<ItemStatus> actionStarted;

    /**
     * Set by the first device result of the current run. This makes actionLoading and the success
     * actionFinished post once, and tells onFailure whether a success was already reported.
     */
    boolean responded = false;

    public MutableLiveData<List<Scene>> getSceneList() {
        if (sceneList == null) {
            loadSceneList();
        }
        return sceneList;
    }

    public MutableLiveData<ItemStatus> getActionFinished() {
        if (actionFinished == null) {
            actionFinished = new MutableLiveData<>();
        }
        return actionFinished;
    }

    public MutableLiveData<ItemStatus> getActionStarted() {
        if (actionStarted == null) {
            actionStarted = new MutableLiveData<>();
        }
        return actionStarted;
    }

    public MutableLiveData<GAEvent> getGaEvent() {
        if (gaEvent == null) {
            gaEvent = new MutableLiveData<>();
        }
        return gaEvent;
    }

    public MutableLiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }


    public MutableLiveData<Boolean> getActionLoading() {
        if (actionLoading == null) {
            actionLoading = new MutableLiveData<>();
        }
        return actionLoading;
    }

    /**
     * Starting with an empty list means openSceneSettings and runScene see a non-null value before
     * the first response arrives.
     */
    public void loadSceneList() {
        sceneList = new MutableLiveData<>();
        sceneList.setValue(new ArrayList<>());
        requestSceneList();
    }

    /**
     * showLoading runs first so that loading exists before the callback sets it to false.
     */
    private void requestSceneList() {
        showLoading();
        sceneRepository
                .getSceneList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createSceneCallback());
    }

    /**
     * The spinner set here is cleared only by the callback from requestSceneList, so that
     * subscription must already exist.
     */
    public void refresh() {
        showLoading();
        sceneRepository.refreshSceneList();
    }

    @NonNull
    private ResponseCallback<List<Scene>> createSceneCallback() {
        return new ResponseCallback<List<Scene>>() {
            @Override
            public void onFailure(int code, String message) {
                loading.setValue(false);
            }

            @Override
            public void onSuccess(List<Scene> list) {
                loading.setValue(false);
                sceneList.setValue(list);
            }
        };
    }

    private void showLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        loading.setValue(true);
    }

    public void openSceneSettings(Context context, int position) {
        if (position >= 0 && position < sceneList.getValue().size()) {
            navigator.navigateToSceneSettings(context, 2, sceneList.getValue().get(position));
        }
    }

    public void runScene(int position) {
        if (sceneList.getValue() != null && position < sceneList.getValue().size()) {
            Scene scene = sceneList.getValue().get(position);

            // A scene without actions counts as an immediate success: the result message and the
            // vibration fire and no command is sent.
            if (scene.noAction()) {
                actionFinished.setValue(new ItemStatus(position, true));
                actionLoading.setValue(true);
            } else {
                List<DeviceSceneAction> deviceSceneActions = new ArrayList<>();
                // Devices with no channels are skipped, and each remaining device keeps only the
                // channels that survive the merge below.
                if (scene.getActions() != null) {
                    for (DeviceSceneAction deviceSceneAction : scene.getActions()) {
                        List<SceneAction> filtered = new ArrayList<>();
                        if (deviceSceneAction.getChannels() == null || deviceSceneAction.getChannels().size() == 0) {
                            continue;
                        }
                        SceneAction first = deviceSceneAction.getChannels().get(0);
                        int actionValue = first.getChannel() == 0 ? first.getAction() : -1;
                        // Channel 0 is always kept; any other channel is dropped when its action
                        // equals channel 0's. For example, channels 0, 1, 2 with actions 1, 1, 0
                        // keep channels 0 and 2. If the first entry is not channel 0, actionValue
                        // is -1, so a channel is dropped only when its own action is -1.
                        for (SceneAction sceneAction : deviceSceneAction.getChannels()) {
                            //合并相同的指令到主通道
                            if (sceneAction.getChannel() == 0 || actionValue != sceneAction.getAction()) {
                                filtered.add(sceneAction);
                            }
                        }
                        if (filtered.size() > 0) {
                            deviceSceneActions.add(new DeviceSceneAction(deviceSceneAction.getDevice(), filtered));
                        }
                    }
                }

                responded = false;

                scene.setLoading(true);

                // Marks the item's icon as selected while commands are in flight; the false values
                // in both callbacks clear it.
                actionStarted.setValue(new ItemStatus(position, true));

                // stopTimingTask is called on this event only in onSuccess, just before it is
                // posted to gaEvent.
                GAEvent event = new GAEvent(GACategory.RESPONSE_TIME_SCENE, DeviceModel.Scene);

                // Devices that are missing, offline or upgrading are filtered out, and each
                // remaining device's commands run through toggleChannels. Results are delivered on
                // the main thread, and toList waits for every device before the callback runs.
                Observable
                        .from(deviceSceneActions)
                        .filter(deviceSceneAction -> {
                            return isDeviceOnline(deviceSceneAction);
                        })
                        .flatMap(deviceSceneAction -> toggleChannels(deviceSceneAction))
                        .compose(RxSchedulers.executorToMain())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(v -> {
                            if (!responded) {
                                responded = true;
                                actionLoading.setValue(true);
                                actionFinished.setValue(new ItemStatus(position, true));
                            }
                        }).toList().subscribe(new ResponseCallback<List<? extends Void>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        // A failure after some device has already responded does not overwrite the
                        // success message.
                        if (!responded) {
                            actionFinished.setValue(new ItemStatus(position, false));
                        }
                        actionStarted.setValue(new ItemStatus(position, false));
                    }

                    @Override
                    public void onSuccess(List<? extends Void> channels) {
                        // An empty list means no device was online or no device emitted anything.
                        // That counts as a failure even though onFailure was not called.
                        if (channels == null || channels.size() == 0) {
                            actionFinished.setValue(new ItemStatus(position, false));
                        }
                        actionStarted.setValue(new ItemStatus(position, false));
                        event.stopTimingTask();
                        gaEvent.setValue(event);
                    }
                });
            }
        }
    }

    /**
     * Unlike refresh, this leaves loading untouched, so the spinner does not appear when the
     * fragment becomes visible.
     */
    public void reloadScenes() {
        sceneRepository.refreshSceneList();
    }

    /**
     * Commands for one device. With more than one channel, all commands go out in a single
     * sendCommands call. A single channel goes through sendSingleChannelAction instead. Channels
     * with action 2 send nothing.
     */
    private Observable<? extends Void> toggleChannels(DeviceSceneAction deviceSceneAction) {
        if (deviceSceneAction.getChannels() == null) {
            return Observable.just((Void) null);
        } else if (deviceSceneAction.getChannels().size() > 1) {
            List<Command> commands = new ArrayList<>();
            for (SceneAction sceneAction : deviceSceneAction.getChannels()) {
                if (sceneAction.getAction() == SceneAction.ACTION_NO_ACTION) {
                    continue;
                }
                // Any action other than ACTION_ON becomes an off toggle; ACTION_NO_ACTION entries
                // were skipped above.
                Toggle toggle = sceneAction.getAction() == SceneAction.ACTION_ON ? Toggle.getOnToggle() : Toggle.getOffToggle();
                toggle.setChannel(sceneAction.getChannel());
                commands.add(new Command(toggle));
            }
            // The empty lambda ignores sendCommands' callback, and each emitted result list is
            // replaced with one null so this branch emits Void like the others.
            return deviceRepository.sendCommands(deviceSceneAction.getUuid(), commands, result -> {
            }).concatMap((rx.functions.Func1<List, Observable<Void>>) result -> Observable.just((Void) null));
        } else {
            // For a single channel, ACTION_NO_ACTION entries are dropped. Such a device then emits
            // nothing, and if it is the only device, runScene ends with an empty result.
            return Observable
                    .from(deviceSceneAction.getChannels())
                    .filter(action -> action.getAction() != SceneAction.ACTION_NO_ACTION)
                    .flatMap(sceneAction -> sendSingleChannelAction(sceneAction));
        }
    }

    /**
     * Uses setLight when the action carries light settings. Otherwise it calls setToggle,
     * switching on when the action equals Toggle.OPEN.
     */
    private Observable<? extends Void> sendSingleChannelAction(SceneAction sceneAction) {
        return sceneAction.getLight() != null ?
                deviceRepository.setLight(sceneAction.getUuid(), sceneAction.getLight()) :
                deviceRepository.setToggle(sceneAction.getUuid(), sceneAction.getAction() == Toggle.OPEN, 0);
    }

    /**
     * Looks the device up by uuid in DeviceManager. A device that is not found, is offline or is
     * upgrading returns false and is left out of the run.
     */
    private Boolean isDeviceOnline(DeviceSceneAction deviceSceneAction) {
        OriginDevice originDevice = deviceRepository.findDevice(deviceSceneAction.getDevice().getUuid());
        return !(originDevice == null || originDevice.isOffline() || originDevice.isUpgrading());
    }
}
