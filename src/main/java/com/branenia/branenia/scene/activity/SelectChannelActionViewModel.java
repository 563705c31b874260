/*
 * Keeps the per-channel action rows for one device in a scene in step with action events from the
 * bus. loadChannels stores the device, scene and device action once, then combines the device with
 * the SceneActionEvent stream. The first value builds rows in createChannelEntities; each later
 * event with data is applied in updateChannels to the rows and to the device action, which is then
 * written back into the scene. Row 0 acts as a summary of the whole device. saveAction checks that
 * some action is set, then posts a save request and signals the screen to finish.
 */
package com.branenia.branenia.scene.activity;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.event.scene.SceneActionEvent;
import com.branenia.branenia.event.scene.SceneNameEvent;
import com.branenia.branenia.model.scene.SceneChannelEntity;
import com.branenia.branenia.scene.SceneActionChecker;
import com.branenia.branenia.ui.Navigator;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.scene.DeviceSceneAction;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneAction;
import com.mivira.framework.base.rx.RxBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

public class SelectChannelActionViewModel extends ViewModel {
    Navigator navigator;
    SceneRepository sceneRepository;
    RxBus eventBus;
    OriginDevice device;
    Integer actionType;
    /**
     * The device's action as passed in; updateChannels edits it in place and stores it back into
     * scene.
     */
    DeviceSceneAction sceneAction;
    /**
     * Row list built once; later events mutate these rows, and the same list is emitted again.
     */
    List<SceneChannelEntity> entities;
    private Scene scene;
    private Subscription channelSubscription;

    MutableLiveData<List<SceneChannelEntity>> channelEntities = new MutableLiveData<>();
    MutableLiveData<Boolean> errorLive;
    MutableLiveData<Boolean> finishLive;

    public MutableLiveData<Boolean> getErrorLiveData() {
        if (errorLive == null){
            errorLive = new MutableLiveData<>();
        }
        return errorLive;
    }

    public MutableLiveData<Boolean> getFinishLiveData() {
        if (finishLive == null){
            finishLive = new MutableLiveData<>();
        }
        return finishLive;
    }

    /**
     * Only the first call stores its arguments and subscribes. Later calls return the existing
     * LiveData and ignore their arguments.
     */
    public MutableLiveData<List<SceneChannelEntity>> loadChannels(int type, OriginDevice device, Scene scene, DeviceSceneAction deviceSceneAction) {
        if (this.device == null) {
            this.device = device;
            this.actionType = type;
            this.sceneAction = deviceSceneAction;
            this.scene = scene;
            // combineLatest pairs the single device value with each action event, so every event
            // posted on the bus produces a new channel list.
            channelSubscription = Observable.combineLatest(Observable.just(device), eventBus.toObservable(SceneActionEvent.class), (device1, sceneActionEvent) -> buildChannels(device1, sceneActionEvent))
                    .subscribe(new ResponseCallback<List<SceneChannelEntity>>() {
                        @Override
                        public void onFailure(int code, String message) {
                        }

                        @Override
                        public void onSuccess(List<SceneChannelEntity> lst) {
                            channelEntities.setValue(lst);
                        }
                    });
            // The null-data seed event gives the bus stream its first value, so the initial list
            // is built.
            eventBus.post(new SceneActionEvent(null));
        }
        return channelEntities;
    }

    public void openChannelAction(Context context, int index) {
        // index is both the device channel index and the row index, so rows must stay in channel
        // order; the new SceneAction takes the row's current action.
        Channel channel = device.getChannels().get(index);
        navigator.navigateToSceneAction(context,new SceneAction(device.uuid, channel.getDevName(), index, channelEntities.getValue().get(index).getAction()));}

    private List<SceneChannelEntity> buildChannels(OriginDevice device, SceneActionEvent sceneEvent) {
        return updateChannels(device, sceneEvent, sceneAction);
    }

    private List<SceneChannelEntity> updateChannels(OriginDevice device, SceneActionEvent sceneEvent, DeviceSceneAction sceneAction) {
        // The first emission only builds rows from the stored device action. Events change rows
        // from the second emission on, and only if they carry data; the event's uuid is not
        // compared with this device.
        if (entities == null) {
            entities = createChannelEntities(device, sceneAction);
        } else if (sceneEvent != null&& sceneEvent.data != null) {
            int i = 0;
            boolean noneOn = true, allOff = true, allNoAction = true, allChannel = false, anyOn = false;
            if (sceneEvent.data.getChannel() == 0) {
                allChannel = true;
            }
            for (SceneChannelEntity channelEntity : entities) {
                // A channel-0 ON or OFF is written to every row. A NO_ACTION, or an event on
                // another channel, touches only the matching row.
                if ((allChannel && sceneEvent.data.getAction() != SceneAction.ACTION_NO_ACTION) || sceneEvent.data.getChannel() == i) {
                    channelEntity.setAction(sceneEvent.data.getAction());
                }

          // With a channel-0 event, row 0's own action sets anyOn and the other three flags are
          // cleared, so afterwards only an ON among later rows can change row 0.
          if (allChannel && i == 0) {
                    anyOn = channelEntity.getAction() == SceneAction.ACTION_ON;
                    noneOn = false;
                    allOff = false;
                    allNoAction = false;
                }

                if (i != 0) {
                    if (channelEntity.getAction() == SceneAction.ACTION_OFF) {
                        allNoAction = false;
                    }
                    if (channelEntity.getAction() == SceneAction.ACTION_ON) {
                        noneOn = false;
                        allNoAction = false;
                        allOff = false;
                        anyOn = true;
                    }
                    if (channelEntity.getAction() == SceneAction.ACTION_NO_ACTION) {
                        allOff = false;
                    }

                }
                i++;
            }

            // Later checks win. Example: a channel-2 OFF on a three-channel device whose channels
            // 1 and 2 are now both OFF leaves allOff and noneOn both true, so row 0 ends at
            // NO_ACTION. An ON row clears the other flags, so it gives ON.
            if (anyOn) {
                entities.get(0).setAction(SceneAction.ACTION_ON);
            }
            if (allOff) {
                entities.get(0).setAction(SceneAction.ACTION_OFF);
            }
            if (allNoAction || noneOn) {
                entities.get(0).setAction(SceneAction.ACTION_NO_ACTION);
                sceneAction.getChannels().get(0).setAction(SceneAction.ACTION_NO_ACTION);
            }
            // Finds this device's entry in the scene by uuid; -1 means it is absent, and the
            // scene's list is then left as is.
            int j = -1;

            for (i = 0; i < scene.getActions().size(); i++) {
                if (scene.getActions().get(i).getUuid().equals(this.device.uuid)) {
                    j = i;
                    break;
                }
            }

            // The device action gets the same update and summary as the rows, so the scene and the
            // screen agree.
            for (i = 0; i < sceneAction.getChannels().size(); i++) {
                SceneAction action = sceneAction.getChannels().get(i);
                if ((allChannel && sceneEvent.data.getAction() != SceneAction.ACTION_NO_ACTION) || sceneEvent.data.getChannel() == i) {
                    action.setAction(sceneEvent.data.getAction());
                }
                if (i == 0) {
                    if (anyOn) {
                        action.setAction(SceneAction.ACTION_ON);
                    }
                    if (allOff) {
                        action.setAction(SceneAction.ACTION_OFF);
                    }
                    if (allNoAction || noneOn) {
                        action.setAction(SceneAction.ACTION_NO_ACTION);
                    }
                }
            }
            if (j >= 0) {
                scene.getActions().set(j, sceneAction);
            }

        }
        return entities;
    }

    /**
     * Without a device action every channel starts ON. Otherwise each row takes the action of the
     * SceneAction with the same channel number, or NO_ACTION if there is none. Row 0 is then set
     * from all channels including itself: any ON gives ON; otherwise it is OFF if channel 0 is
     * OFF, else NO_ACTION. Example: NO_ACTION, OFF gives NO_ACTION; OFF, OFF gives OFF; OFF, ON
     * gives ON.
     */
    private static List<SceneChannelEntity> createChannelEntities(OriginDevice device, DeviceSceneAction deviceSceneAction) {
        List<SceneChannelEntity> entities = new ArrayList<>();
        List<Channel> channels = device.getChannels();
        if (channels != null) {
            boolean alloff = true, allon = true;
            int mainChannelAction = SceneAction.ACTION_OFF;
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (deviceSceneAction == null) {
                    entities.add(new SceneChannelEntity(channel,
                            SceneAction.ACTION_ON));
                } else {
                    SceneAction action = null;
                    if (deviceSceneAction.getChannels() != null) {
                        for (SceneAction it : deviceSceneAction.getChannels()) {
                            if (it.getChannel() == i) {
                                action = it;
                                break;
                            }
                        }
                    }
                    if (action != null && action.getAction() == SceneAction.ACTION_ON) {
                        mainChannelAction = SceneAction.ACTION_ON;
                        alloff = false;
                        allon = false;
                    }
                    if (alloff && action != null && action.getAction() == SceneAction.ACTION_OFF) {
                        allon = false;
                    }
                    if (allon) {
                        mainChannelAction = SceneAction.ACTION_NO_ACTION;
                    }
                    entities.add(new SceneChannelEntity(channel, action == null ? SceneAction.ACTION_NO_ACTION : action.getAction()));
                }
            }
            if (deviceSceneAction != null && entities.size() > 0) {
                entities.get(0).setAction(mainChannelAction);
            }

        }
        return entities;
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops listening to the bus when the view model is cleared.
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
        }
    }

    /**
     * errorLive and finishLive come from their getters, which the activity calls in initViews
     * before the button can be pressed. The data-less SceneNameEvent is the save request that
     * SceneSettingsViewModel listens for; the screen is closed after posting it.
     */
    public void saveAction() {
        if (scene != null && SceneActionChecker.isAllActionsUnset(scene)) {
            errorLive.setValue(true);
        } else {
            eventBus.post(new SceneNameEvent(null));
            finishLive.setValue(true);
        }
    }
}
