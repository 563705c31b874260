package com.branenia.branenia.scene.fragment;

import android.arch.lifecycle.j;
import android.arch.lifecycle.o;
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
import rx.a.b.a;

/**
 * Holds the scene list and the per-run status for SceneFragment. The getters create each holder
 * lazily, so they must have been called before runScene posts to actionFinished, actionStarted,
 * actionLoading or gaEvent.
 */
public class SceneViewModel extends o {

    SceneRepository sceneRepository;

    DeviceManager deviceRepository;

    Navigator navigator;

    j<List<Scene>> sceneList;

    j<Boolean> loading;

    j<Boolean> actionLoading;

    j<GAEvent> gaEvent;

    j<ItemStatus> actionFinished;

    j<ItemStatus> actionStarted;

    /**
     * Set to false at the start of every run. The first emitted result flips it, so success is
     * reported only once per run.
     */
    boolean responded = false;

    /**
     * The first call triggers loadSceneList, which sends the first request.
     */
    public j<List<Scene>> getSceneList() {
        if (sceneList == null) {
            loadSceneList();
        }
        return sceneList;
    }

    public j<ItemStatus> getActionFinished() {
        if (actionFinished == null) {
            actionFinished = new j<>();
        }
        return actionFinished;
    }

    public j<ItemStatus> getActionStarted() {
        if (actionStarted == null) {
            actionStarted = new j<>();
        }
        return actionStarted;
    }

    public j<GAEvent> getGaEvent() {
        if (gaEvent == null) {
            gaEvent = new j<>();
        }
        return gaEvent;
    }

    public j<Boolean> getLoading() {
        if (loading == null) {
            loading = new j<>();
        }
        return loading;
    }


    public j<Boolean> getActionLoading() {
        if (actionLoading == null) {
            actionLoading = new j<>();
        }
        return actionLoading;
    }

    /**
     * Replaces sceneList with a new holder seeded with an empty list. Observers of an earlier
     * sceneList object are not moved to the new one.
     */
    public void loadSceneList() {
        sceneList = new j<>();
        sceneList.b(new ArrayList<>());
        requestSceneList();
    }

    /**
     * showLoading runs first so that loading exists before the callback writes to it.
     */
    private void requestSceneList() {
        showLoading();
        sceneRepository
                .getSceneList()
                .a(a.a())
                .b(createSceneCallback());
    }

    /**
     * Sets loading to true. Only the callback created in requestSceneList sets it back to false.
     */
    public void refresh() {
        showLoading();
        sceneRepository.refreshSceneList();
    }

    @NonNull
    private ResponseCallback<List<Scene>> createSceneCallback() {
        ResponseCallback<List<Scene>> listResponseCallback = new ResponseCallback<List<Scene>>() {
            @Override
            public void onFailure(int code, String message) {
                loading.b(false);
            }

            @Override
            public void onSuccess(List<Scene> list) {
                loading.b(false);
                sceneList.b(list);
            }
        };
        return listResponseCallback;
    }

    /**
     * refresh or requestSceneList may run before getLoading has been called, so loading is created
     * here if missing.
     */
    private void showLoading() {
        if (loading == null) {
            loading = new j<>();
        }
        loading.b(true);
    }

    /**
     * Positions outside the current list are ignored.
     */
    public void openSceneSettings(Context context, int position) {
        if (position >= 0 && position < sceneList.a().size()) {
            navigator.navigateToSceneSettings(context, 2, sceneList.a().get(position));
        }
    }

    /**
     * Positions at or beyond the list size are ignored. A scene with no actions is reported as a
     * successful run without sending anything.
     */
    public void runScene(int position) {
        if (sceneList.a() != null && position < sceneList.a().size()) {
            Scene scene = sceneList.a().get(position);

            if (scene.noAction()) {
                actionFinished.b(new ItemStatus(position, true));
                actionLoading.b(true);
            } else {
                // One entry per device. Devices with a null or empty channel list are skipped, as
                // are devices left with nothing after filtering.
                List<DeviceSceneAction> deviceSceneActions = new ArrayList<>();
                if (scene.getActions() != null) {
                    for (DeviceSceneAction deviceSceneAction : scene.getActions()) {
                        List<SceneAction> filtered = new ArrayList<>();
                        if (deviceSceneAction.getChannels() == null || deviceSceneAction.getChannels().size() == 0) {
                            continue;
                        }
                        SceneAction first = deviceSceneAction.getChannels().get(0);
                        // Example: channels 0→1, 1→1 and 2→0 keep channel 0 and channel 2. Merging
                        // happens only when channel 0 is the first entry. Otherwise actionValue is
                        // -1, and every channel is kept unless its action is -1.
                        int actionValue = first.getChannel() == 0 ? first.getAction() : -1;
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

                // Posted before any command is sent. Both onSuccess and onFailure post the same
                // position with false to clear it.
                actionStarted.b(new ItemStatus(position, true));

                // Created before the commands go out, and stopped and posted only in onSuccess. A
                // failed run never reports it.
                GAEvent event = new GAEvent(GACategory.RESPONSE_TIME_SCENE, DeviceModel.Scene);

                Observable
                        .a(deviceSceneActions)
                        .b(deviceSceneAction -> {
                            return isDeviceOnline(deviceSceneAction);
                        })
                        .c(deviceSceneAction -> toggleChannels(deviceSceneAction))
                        .a(RxSchedulers.executorToMain())
                        .a(a.a())
                        .b(v -> {
                            // Only the first result of a run posts actionLoading and the success
                            // status. Later results are ignored.
                            if (!responded) {
                                responded = true;
                                actionLoading.b(true);
                                actionFinished.b(new ItemStatus(position, true));
                            }
                        }).j().b(new ResponseCallback<List<? extends Void>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        // A failure that comes after success was already posted does not overwrite
                        // it.
                        if (!responded) {
                            actionFinished.b(new ItemStatus(position, false));
                        }
                        actionStarted.b(new ItemStatus(position, false));
                    }

                    @Override
                    public void onSuccess(List<? extends Void> channels) {
                        // A null or empty result list marks the run as failed.
                        if (channels == null || channels.size() == 0) {
                            actionFinished.b(new ItemStatus(position, false));
                        }
                        actionStarted.b(new ItemStatus(position, false));
                        event.stopTimingTask();
                        gaEvent.b(event);
                    }
                });
            }
        }
    }

    /**
     * Unlike refresh, this does not set loading.
     */
    public void reloadScenes() {
        sceneRepository.refreshSceneList();
    }

    /**
     * Commands for one device. With more than one channel, all commands go out in a single
     * sendCommands call. A single channel goes through toggleLight instead. Channels with action 2
     * send nothing.
     */
    private Observable<? extends Void> toggleChannels(DeviceSceneAction deviceSceneAction) {
        if (deviceSceneAction.getChannels() == null) {
            return Observable.a((Void) null);
        } else if (deviceSceneAction.getChannels().size() > 1) {
            List<Command> commands = new ArrayList<>();
            for (SceneAction sceneAction : deviceSceneAction.getChannels()) {
                // Action 2 adds no command. Action 1 switches the channel on, and any other value
                // switches it off. If every channel has action 2, sendCommands still runs with an
                // empty list.
                if (sceneAction.getAction() == 2) {
                    continue;
                }
                Toggle toggle = sceneAction.getAction() == 1 ? Toggle.getOnToggle() : Toggle.getOffToggle();
                toggle.setChannel(sceneAction.getChannel());
                commands.add(new Command(toggle));
            }
            return deviceRepository.sendCommands(deviceSceneAction.getUuid(), commands, result -> {
            }).a((rx.b.g<List, Observable>) result -> Observable.a((Object) null));
        } else {
            return Observable
                    .a(deviceSceneAction.getChannels())
                    .b(action -> action.getAction() != 2)
                    .c(sceneAction -> toggleLight(sceneAction));
        }
    }

    /**
     * Uses setLight when the action carries light settings. Otherwise it calls setToggle2,
     * switching on when the action equals Toggle.OPEN.
     */
    private Observable<? extends Void> toggleLight(SceneAction sceneAction) {
        return sceneAction.getLight() != null ?
                deviceRepository.setLight(sceneAction.getUuid(), sceneAction.getLight()) :
                deviceRepository.setToggle2(sceneAction.getUuid(), sceneAction.getAction() == Toggle.OPEN, 0);
    }

    /**
     * A device that deviceRepository does not know counts as not online, as does any device marked
     * offline or upgrading.
     */
    private Boolean isDeviceOnline(DeviceSceneAction deviceSceneAction) {
        OriginDevice originDevice = deviceRepository.findDevice(deviceSceneAction.getDevice().getUuid());
        return !(originDevice == null || originDevice.isOffline() || originDevice.isUpgrading());
    }
}
