/*
 * Loads the choices for the first rule step and routes a tap to the next screen. getItems fetches
 * only once per view model. For SCHEDULE it zips all devices with the scene list into one list;
 * for other types it wraps the devices alone. The rule type given to getItems is kept and later
 * read by getRuleTypeLiveData and navigateToDevice. onItemClick finds the tapped Item by position
 * and opens a channel picker, an auto-off time screen or a status screen for a device, or the
 * scene schedule time screen for a scene.
 */
package com.branenia.branenia.ui.addRule;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;

import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.RuleType;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.model.Item;
import com.branenia.branenia.model.Schedule;
import com.branenia.branenia.scene.viewmodel.BaseViewModel;
import com.branenia.branenia.ui.Navigator;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.scene.Scene;
import com.branenia.model.scene.SceneSchedule;
import com.mivira.framework.base.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class NewSelectDeviceViewModel extends BaseViewModel {
    MutableLiveData<List<Item>> items;
    DeviceManager deviceRepository;
    Navigator navigator;
    MutableLiveData<RuleType> ruleTypeLiveData;
    SceneRepository sceneRepository;
    /**
     * Set by the first getItems call and null until then.
     */
    private RuleType ruleType;

    /**
     * The LiveData is created once, holding whatever ruleType is at that moment, and is never
     * updated afterwards; created before getItems, it holds null.
     */
    public MutableLiveData<RuleType> getRuleTypeLiveData() {
        if (this.ruleTypeLiveData == null) {
            this.ruleTypeLiveData = new MutableLiveData<>();
            this.ruleTypeLiveData.setValue(this.ruleType);
        }
        return this.ruleTypeLiveData;
    }

    public MutableLiveData<List<Item>> getItems(RuleType ruleType) {
        // The null check makes the fetch happen only once; later calls ignore their ruleType
        // argument and return the same LiveData.
        if (this.items == null) {
            this.ruleType = ruleType;
            this.items = new MutableLiveData<>();
            if (ruleType == RuleType.SCHEDULE) {
                // Schedules may target devices as well as scenes, so both lists are combined
                Observable.zip(this.deviceRepository.getAllDevices(), this.sceneRepository.getSceneList(), (list, list2) -> mergeItems(list, list2)).compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<List<Item>>() {
                    @Override // com.branenia.branenia.ResponseCallback
                    public void onFailure(int i, String str) {
                    }

                    @Override // com.branenia.branenia.ResponseCallback
                    public void onSuccess(List<Item> list) {
                        if (list != null) {
                            NewSelectDeviceViewModel.this.items.setValue(list);
                        }
                    }
                });
            } else {
                // Without SCHEDULE only devices are offered, so every item in this list is a
                // device.
                this.deviceRepository.getAllDevices().compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<List<OriginDevice>>() {
                    @Override // com.branenia.branenia.ResponseCallback
                    public void onFailure(int i, String str) {
                    }

                    @Override // com.branenia.branenia.ResponseCallback
                    public void onSuccess(List<OriginDevice> list) {
                        List<Item> arrayList = new ArrayList<>();
                        if (list != null) {
                            for (OriginDevice originDevice : list) {
                                arrayList.add(new Item(originDevice));
                            }
                        }
                        // Unlike the schedule branch, a null device list still publishes an empty
                        // list here.
                        NewSelectDeviceViewModel.this.items.setValue(arrayList);
                    }
                });
            }
        }
        return this.items;
    }

    /**
     * i is the adapter position used as an index into the LiveData's current list, so it relies on
     * the list having loaded and on the adapter showing exactly that list. Items of any other type
     * are ignored.
     */
    public void onItemClick(Context context, int i) {
        Item item = this.items.getValue().get(i);
        if (item.type == Item.TYPE_DEVICE) {
            navigateToDevice(context, item.device);
        } else if (item.type == Item.TYPE_SCENE) {
            navigateToSceneSchedule(context, item.scene);
        }
    }

    private void navigateToSceneSchedule(Context context, Scene scene) {
        this.navigator.navigate2SceneScheduleTime(context, new SceneSchedule(scene));
    }

    /**
     * Devices come first, then scenes, and either list may be null and is then skipped. For
     * example, 3 devices and 2 scenes give devices at positions 0 to 2 and scenes at 3 and 4.
     */
    private List<Item> mergeItems(List<OriginDevice> list, List<Scene> list2) {
        List<Item> arrayList = new ArrayList<>();
        if (list != null) {
            for (OriginDevice originDevice : list) {
                arrayList.add(new Item(originDevice));
            }
        }
        if (list2 != null) {
            for (Scene scene : list2) {
                arrayList.add(new Item(scene));
            }
        }
        return arrayList;
    }

    /**
     * AUTO_OFF builds a Trigger and other types build a Timer; both start on channel 0 and
     * enabled, and the channel picker can change the channel for multi-channel devices.
     */
    private void navigateToDevice(Context context, OriginDevice originDevice) {
        if (this.ruleType == RuleType.AUTO_OFF) {
            Trigger trigger = new Trigger();
            trigger.setDeviceName(originDevice.getDevName());
            trigger.setUuid(originDevice.getUuid());
            trigger.setChannel(0);
            trigger.setEnable(true);
            // A multi-channel device goes to the channel picker with the partly built rule wrapped
            // in a Schedule, not to the time screen.
            if (originDevice.isMultiChannel()) {
                Intent intent = new Intent(context, NewSelectChannelActivity.class);
                intent.putExtra("EXTRA_DEVICE", originDevice);
                intent.putExtra("EXTRA_SCHEDULE", new Schedule(trigger));
                intent.putExtra("EXTRA_SELECT_TYPE", 1);
                context.startActivity(intent);
                // Returning here stops the auto-off time screen from also being started.
                return;
            }
            context.startActivity(AutoOffTimeActivity.createIntent(context, trigger));
            return;
        }
        // The intent starts out targeting SetStatusActivity and is retargeted below for
        // multi-channel devices, so only a single-channel device carries the Timer straight to the
        // status screen.
        Intent intent = new Intent(context, SetStatusActivity.class);
        Timer timer = new Timer();
        timer.setDeviceName(originDevice.getDevName());
        timer.setUuid(originDevice.getUuid());
        timer.setChannel(0);
        timer.setEnable(true);
        if (originDevice.isMultiChannel()) {
            intent.setClass(context, NewSelectChannelActivity.class);
            intent.putExtra("EXTRA_DEVICE", originDevice);
            intent.putExtra("EXTRA_SCHEDULE", new Schedule(timer));
            intent.putExtra("EXTRA_SELECT_TYPE", 1);
        } else {
            intent.putExtra("EXTRA_TIMER", timer);
        }
        context.startActivity(intent);
    }
}
