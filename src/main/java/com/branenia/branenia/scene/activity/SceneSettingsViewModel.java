/*
 * Backs the scene settings screen. It keeps one shared Scene and turns the device list plus the
 * scene's per-device actions into a flat list of rows: a name row first, then device rows grouped
 * by type. It saves the scene whenever a name, icon or action event arrives on the event bus.
 * Callers must call observeSceneType before loadScene, because initSettings reads sceneType, and
 * loadScene starts the subscriptions only while entities is still null. Row clicks go through
 * openEntity to other screens, whose results come back as bus events; save and deleteScene report
 * progress and errors through requestStatus.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.event.scene.SceneActionEvent;
import com.branenia.branenia.event.scene.SceneIconEvent;
import com.branenia.branenia.event.scene.SceneNameEvent;
import com.branenia.branenia.event.scene.SceneTextEvent;
import com.branenia.branenia.model.RequestStatus;
import com.branenia.branenia.model.scene.SceneSettingsEntity;
import com.branenia.branenia.scene.SceneActionChecker;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.branenia.ui.Navigator;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class SceneSettingsViewModel extends BaseViewModel {
    SceneRepository sceneRepository;
    Navigator navigator;
    RxBus eventBus;
    DeviceManager deviceRepository;
    /**
     * The scene being edited; every event handler mutates this same object in place and saveScene
     * sends it as it stands.
     */
    Scene scene;

    /**
     * Set while a create request is in flight so that save does not start a second one; both
     * createScene callbacks clear it.
     */
    private boolean creating = false;

    MutableLiveData<Scene> sceneLive;
    /**
     * Scene mode. 2 makes subscribeDeviceAction save device actions at once and makes openEntity
     * pass the scene along; 1 makes newly added channels start with the scene's default action.
     */
    MutableLiveData<Integer> sceneType;
    MutableLiveData<List<SceneSettingsEntity>> entities;
    MutableLiveData<Boolean> invalidLive;
    MutableLiveData<RequestStatus> requestStatus;

    public MutableLiveData<Scene> getSceneLiveData() {
        if (sceneLive == null) {
            sceneLive = new MutableLiveData<>();
        }
        // Pushes the scene on every call, so observers also receive whatever was changed in place
        // since the last push.
        sceneLive.setValue(scene);
        return sceneLive;
    }
    /**
     * The type is stored only when the LiveData is first created; later calls return it unchanged
     * and ignore their argument.
     */
    public MutableLiveData<Integer> observeSceneType(int type) {
        if (sceneType == null) {
            sceneType = new MutableLiveData<>();
            sceneType.setValue(type);
        }
        return sceneType;
    }

    /**
     * invalidLive exists only after this getter runs, and save writes to it directly, so the
     * screen must call this first.
     */
    public MutableLiveData<Boolean> getInvalidLiveData() {
        if (invalidLive == null) {
            invalidLive = new MutableLiveData<>();
        }
        return invalidLive;
    }

    /**
     * 修改情景
     */
    public LiveData<List<SceneSettingsEntity>> loadScene(Scene scene) {
        // Each call re-posts the given scene, but initSettings runs only on the first call; after
        // that, this.scene and the subscriptions keep using the first scene.
        if (sceneLive == null) {
            sceneLive = new MutableLiveData<>();
        }
        sceneLive.setValue(scene);
        if (entities == null) {
            initSettings(scene);
        }
        return entities;
    }

    /**
     * Starts as a not-loading status. createScene and deleteScene write to requestStatus directly,
     * so this getter must have run before them.
     */
    public MutableLiveData<RequestStatus> getRequestStatus() {
        if (requestStatus == null) {
            requestStatus = new MutableLiveData<>();
            requestStatus.setValue(new RequestStatus<>(false));
        }
        return requestStatus;
    }

    private void initSettings(Scene scene) {
        // scene must be set before loadEntities, because building the rows reads it.
        this.scene = scene;
        entities = new MutableLiveData<>();
        loadEntities();

        subscribeNameChange();
        subscribeIconChange();
        subscribeSceneUpdate();
        // Only type 2 saves device actions straight away as they arrive.
        if (sceneType.getValue().equals(2)) {
            subscribeDeviceAction();
        }
    }

    /**
     * 订阅开关灯事件
     */
    private void subscribeDeviceAction() {
        // Handles action events for single-channel devices only: the matching device action's
        // first channel takes the event's action and, when one is given, its light, and the scene
        // is saved at once. Events for multi-channel devices are applied by the row rebuild in
        // loadEntities but are not saved here.
        Subscription subscription = eventBus.toObservable(SceneActionEvent.class)
                .subscribe(new ResponseCallback<SceneActionEvent>() {
                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onSuccess(SceneActionEvent sceneActionEvent) {
                        if (sceneActionEvent == null || sceneActionEvent.data == null)
                            return;
                        OriginDevice origin = deviceRepository.findDevice(sceneActionEvent.data.getUuid());
                        if (origin.getChannels().size() == 1) {
                            for (DeviceSceneAction action : scene.getActions()) {
                                if (action.getDevice().uuid.equals(sceneActionEvent.data.getUuid())) {
                                    if (action.getChannels().size() > 0) {
                                        action.getChannels().get(0).setAction(sceneActionEvent.data.getAction());
                                        if (sceneActionEvent.data.getLight() != null)
                                            action.getChannels().get(0).setLight(sceneActionEvent.data.getLight());
                                        // break stops at the first matching action, so one event
                                        // causes one save.
                                        saveScene();
                                        break;
                                    }

                                }
                            }
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 加载已选的设备
     */
    private void loadEntities() {
        // combineLatest emits only after both the device list and the action bus have produced a
        // value, then again on each new value of either; each emission rebuilds or keeps the rows
        // in buildEntitiesWithEvent.
        Subscription subscription = Observable.combineLatest(deviceRepository.getAllDevices(), eventBus.toObservable(SceneActionEvent.class), this::buildEntitiesWithEvent)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<List<SceneSettingsEntity>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the rows are built from an empty device list with no event,
                        // which leaves just the name row.
                        entities.setValue(buildEntities(new ArrayList<>()));
                    }

                    @Override
                    public void onSuccess(List<SceneSettingsEntity> list) {
                        entities.setValue(list);
                    }
                });
        subscriptions.add(subscription);
        // Seeds the action stream with an empty event so combineLatest can emit its first list
        // once devices arrive. It is posted after subscribing so this subscription can see it, and
        // a null-data event applies nothing to the rows.
        eventBus.post(new SceneActionEvent(null));
    }

    private void subscribeIconChange() {
        // doOnNext applies and saves the icon before onSuccess re-posts the scene, so observers
        // see the new icon id.
        Subscription subscription = eventBus.toObservable(SceneIconEvent.class)
                .doOnNext(this::handleIconEvent)
                .subscribe(new ResponseCallback<SceneIconEvent>() {
                    @Override
                    public void onFailure(int code, String message) {

                    }

                    @Override
                    public void onSuccess(SceneIconEvent sceneIconEvent) {
                        if (sceneIconEvent == null || sceneIconEvent.data == null)
                            return;
                        sceneLive.setValue(scene);//更新icon
                    }
                });
        subscriptions.add(subscription);
    }

    private void handleIconEvent(SceneIconEvent iconEvent) {
        if (iconEvent == null || iconEvent.data == null)
            return;
        scene.setIconId(iconEvent.data.getIconId());
        saveScene();
    }

    private void subscribeSceneUpdate() {
        // SceneNameEvent carries nothing used here; it only requests a save.
        // SelectChannelActionViewModel.saveAction posts one after channel actions were edited.
        Subscription subscription = eventBus.toObservable(SceneNameEvent.class)
                .subscribe(new ResponseCallback<SceneNameEvent>() {
                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onSuccess(SceneNameEvent event) {
                        saveScene();
                    }
                });
        subscriptions.add(subscription);
    }

    private void subscribeNameChange() {
        // handleNameEvent updates the scene first, in doOnNext. onSuccess then writes the same
        // text into row 0, which buildEntitiesWithEvent always builds as the name row, and re-sets
        // the list so observers redraw.
        Subscription subscription = eventBus.toObservable(SceneTextEvent.class)
                .doOnNext(this::handleNameEvent)
                .subscribe(new ResponseCallback<SceneTextEvent>() {
                    @Override
                    public void onFailure(int code, String message) {
                    }

                    @Override
                    public void onSuccess(SceneTextEvent textEvent) {
                        if (textEvent == null || StringUtils.isEmpty(textEvent.data)) {
                            return;
                        }
                        List<SceneSettingsEntity> copy = entities.getValue();
                        SceneSettingsEntity settingsEntity = copy.get(0);
                        settingsEntity.setActionString(textEvent.data);
                        // The same list object is set again; this call is what notifies observers.
                        entities.setValue(copy);
                    }
                });
        subscriptions.add(subscription);
    }

    private void handleNameEvent(SceneTextEvent textEvent) {
        if (textEvent == null || StringUtils.isEmpty(textEvent.data)) {
            return;
        }
        scene.setName(textEvent.data);
        // A scene without an id is not on the server yet, so the new name is kept only locally
        // until createScene sends the whole scene.
        if (scene.getId() != null) {
            saveScene();
        }
    }

    /**
     * 保存设置
     */
    private void saveScene() {
        // A failure of a scene that already has an id is reported through requestStatus; a new
        // scene is not on the server yet, so its update fails. Each call adds one more subscription.
        Subscription sub = sceneRepository
                .updateScene(scene)
                .compose(RxSchedulers.<Void>executorToMain())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String message) {
                        if (scene.getId() != null) {
                            getRequestStatus().setValue(new RequestStatus<>(false, formatError(code, message)));
                        }
                    }

                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });
        subscriptions.add(sub);
    }

    private List<SceneSettingsEntity> buildEntities(List<OriginDevice> devices) {
        // Builds the rows with no event; used when loading the devices fails.
        return buildEntitiesWithEvent(devices, null);
    }

    /**
     * 加载设别 如果是已有情景不会刷设置情景
     */
    private List<SceneSettingsEntity> buildEntitiesWithEvent(List<OriginDevice> devices, SceneActionEvent sceneEvent) {
        List<SceneSettingsEntity> newLst;
        // Keeps the current list instead of rebuilding when an existing scene gets a NO_ACTION
        // event that SceneActionChecker.isOnlyActiveAction accepts. The data-null check means the
        // empty seed event from loadEntities always leads to a full rebuild.
        if (scene.getId() != null                                                   // 情景存在
                && sceneEvent != null
                && sceneEvent.getData() != null                                      // 不是第一次订阅
                && sceneEvent.getData().getAction() == SceneAction.ACTION_NO_ACTION
                && SceneActionChecker.isOnlyActiveAction(scene, sceneEvent.getData())
                ) {
            newLst = entities.getValue();
        } else {
            newLst = new ArrayList<>();
            newLst.add(new SceneSettingsEntity(R.string.sceneName, scene.getName()));
            List<SceneSettingsEntity> smartPlugList = new ArrayList<>(), smartSurgeProtectorList = new ArrayList<>(),
                    smartBulbList = new ArrayList<>(), wallSwitchList = new ArrayList<>(), switchList = new ArrayList<>();
            // Each device is matched to its action in the scene by uuid. A device with no action
            // yet gets one appended to the scene, with one SceneAction per channel, so the scene
            // grows to cover every listed device.
            for (OriginDevice device : devices) {
                DeviceSceneAction deviceSceneAction = null;
                for (DeviceSceneAction action : scene.getActions()) {
                    if (action.getDevice().uuid.equals(device.uuid)) {
                        deviceSceneAction = action;
                        break;
                    }
                }
                if (deviceSceneAction == null) {
                    deviceSceneAction = new DeviceSceneAction(device);
                    for (int i = 0; i < device.getChannels().size(); i++) {
                        // Channel 0 is named after the device; the other channels use their own
                        // channel names.
                        String name = i == 0 ? device.devName : device.getChannels().get(i).getDevName();
                        deviceSceneAction.getChannels().add(new SceneAction(device.uuid, name, i,
                                sceneType.getValue().intValue() == 1
                                        ? scene.getDefaultAction().intValue()
                                        : SceneAction.ACTION_NO_ACTION));
                    }
                    scene.getActions().add(deviceSceneAction);
                }

                // Applies the incoming event to its device. An event on channel 0 sets the
                // channels in order but stops after the first channel left at NO_ACTION. So a
                // NO_ACTION event changes only channel 0, while ON or OFF reaches every channel;
                // an event on any other channel changes only that channel.
                if (sceneEvent.getData() != null) {
                    if (sceneEvent.getData().getUuid().equals(device.uuid)) {
                        if (sceneEvent.getData().getChannel() == 0) {
                            for (SceneAction action : deviceSceneAction.getChannels()) {
                                action.setAction(sceneEvent.getData().getAction());
                                // A bulb's colour and brightness travel with its action event.
                                if (sceneEvent.getData().getLight() != null) action.setLight(sceneEvent.getData().getLight());
                                if (action.getAction() == SceneAction.ACTION_NO_ACTION) {
                                    break;
                                }
                            }
                        } else {
                            deviceSceneAction.getChannels().get(sceneEvent.data.getChannel()).setAction(sceneEvent.data.getAction());
                        }

                    }
                }
                // 第0通道根据其余通道的动作设置
                if (device.getChannels().size() > 1) {
                    // Channel 0 is then derived from channels 1 onward: any ON gives ON, all OFF
                    // gives OFF, and otherwise, when none is ON or all are NO_ACTION, it gives
                    // NO_ACTION. Example for channels 1 and 2: OFF and OFF gives OFF; OFF and
                    // NO_ACTION gives NO_ACTION (allOff false, noneOn true); NO_ACTION and ON
                    // gives ON.
                    boolean noneOn = true, allOff = true, allNoAction = true, anyOn = false;
                    for (int i = 1; i < deviceSceneAction.getChannels().size(); i++) {
                        if (deviceSceneAction.getChannels().get(i).getAction() == SceneAction.ACTION_ON) {
                            allOff = false;
                            allNoAction = false;
                            anyOn = true;
                            noneOn = false;
                        }
                        if (deviceSceneAction.getChannels().get(i).getAction() == SceneAction.ACTION_OFF) {
                            allNoAction = false;
                        }
                        if (deviceSceneAction.getChannels().get(i).getAction() == SceneAction.ACTION_NO_ACTION) {
                            allOff = false;
                        }
                    }
                    if (anyOn) {
                        deviceSceneAction.getChannels().get(0).setAction(SceneAction.ACTION_ON);
                    }
                    if (allOff) {
                        deviceSceneAction.getChannels().get(0).setAction(SceneAction.ACTION_OFF);
                    }
                    if (!allOff && (allNoAction || noneOn)) {
                        deviceSceneAction.getChannels().get(0).setAction(SceneAction.ACTION_NO_ACTION);
                    }

                }

                // A device whose raw type matches none of these five gets no row, although its
                // action was still added to the scene above.
                int type = device.getRawType();
                if (type == OriginDevice.TYPE_SMART_PLUG_MINI) {
                    smartPlugList.add(new SceneSettingsEntity(device, deviceSceneAction));
                }
                if (type == OriginDevice.TYPE_SMART_PROTECTOR) {
                    smartSurgeProtectorList.add(new SceneSettingsEntity(device, deviceSceneAction));
                }
                if (type == OriginDevice.TYPE_SMART_BULB) {
                    smartBulbList.add(new SceneSettingsEntity(device, deviceSceneAction));
                }
                if (type == OriginDevice.TYPE_SMART_WALL_SWITCH) {
                    wallSwitchList.add(new SceneSettingsEntity(device, deviceSceneAction));
                }
                if (type == OriginDevice.TYPE_SMART_SWITCH) {
                    switchList.add(new SceneSettingsEntity(device, deviceSceneAction));
                }
            }
            // Groups are added in a fixed order, and each one is preceded by a header row only if
            // it has devices.
            if (smartPlugList.size() > 0) {
                newLst.add(new SceneSettingsEntity(R.string.smartPlugs));
                newLst.addAll(smartPlugList);
            }
            if (smartSurgeProtectorList.size() > 0) {
                newLst.add(new SceneSettingsEntity(R.string.smartSurgeProtectors));
                newLst.addAll(smartSurgeProtectorList);
            }
            if (smartBulbList.size() > 0) {
                newLst.add(new SceneSettingsEntity(R.string.smartBulbs));
                newLst.addAll(smartBulbList);
            }
            if (wallSwitchList.size() > 0) {
                newLst.add(new SceneSettingsEntity(R.string.smartWallSwitches));
                newLst.addAll(wallSwitchList);
            }
            if (switchList.size() > 0) {
                newLst.add(new SceneSettingsEntity(R.string.smartSwitches));
                newLst.addAll(switchList);
            }
        }
        return newLst;
    }

    /**
     * 选插座列表
     */
    public void openEntity(Context context, int position) {
        // position indexes the current entities list, so it must come from the list last shown.
        SceneSettingsEntity entityWrapper = entities.getValue().get(position);
        if (entityWrapper.isHeader)
            return;
        // Device rows carry t; the name row does not, and it opens the name editor.
        if (entityWrapper.t != null) {
            // A device with more than one channel opens the channel list. Any other device edits
            // its single channel's action directly, and only type 2 passes the scene along.
            if (entityWrapper.t.getChannels() != null && entityWrapper.t.getChannels().size() > 1) {
                navigator.navigate2SceneChannel(context, entityWrapper.t, scene, entityWrapper.getAct());
            } else {
                if (sceneType.getValue().equals(2)) {
                    navigator.navigateToSceneAction(context, scene, entities.getValue().get(position).getAct().getChannels().get(0));
                } else {
                    navigator.navigateToSceneAction(context, entities.getValue().get(position).getAct().getChannels().get(0));
                }
            }
        } else {
            navigator.navigate2SceneName(context, scene.getName());
        }
    }

    /**
     * 保存情景
     */
    public void save() {
        // Refuses to create a scene in which SceneActionChecker finds every action unset.
        // Otherwise the creating flag blocks repeat requests until the server answers.
        if (SceneActionChecker.isAllActionsUnset(scene)) {
            invalidLive.setValue(true);
        } else if (!creating) {
            creating = true;
            createScene();
        }
    }

    /**
     * Marks the request as loading, then reports either the created scene or a formatted error.
     * Calling this directly skips the creating guard in save.
     */
    public void createScene() {
        requestStatus.setValue(new RequestStatus<>(true));
        Subscription sub = sceneRepository
                .createScene(scene)
                .compose(RxSchedulers.<Scene>executorToMain())
                .subscribe(new ResponseCallback<Scene>() {
                    @Override
                    public void onFailure(int code, String message) {
                        creating = false;
                        requestStatus.setValue(new RequestStatus<>(false, formatError(code, message)));
                    }

                    @Override
                    public void onSuccess(Scene created) {
                        creating = false;
                        requestStatus.setValue(new RequestStatus<>(created));
                    }
                });
        subscriptions.add(sub);
    }

    /**
     * 打开图标选择
     */
    public void openIconPicker(Context context) {
        navigator.navigateToSceneIcon(context, scene);
    }

    /**
     * Needs a scene with an id; the result is reported through requestStatus, as in createScene.
     */
    public void deleteScene() {
        requestStatus.setValue(new RequestStatus<>(true));
        Subscription subscription = sceneRepository.deleteScene(scene.getId())
                .compose(RxSchedulers.<Void>executorToMain())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String message) {
                        requestStatus.setValue(new RequestStatus<>(false, formatError(code, message)));
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        requestStatus.setValue(new RequestStatus<>(aVoid));
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Puts the code after the message: message "Failed" with code 3 gives "Failed(3)".
     */
    private String formatError(int code, String message) {
        return String.format("%s(%d)", message, code);
    }

}
