/*
 * Shows the firmware updates available for the user's devices, grouped by device type, and lets
 * the user start every available update at once. initViews combines the device list with the
 * fetched update configs, stores both in fields, and rebuilds the per-type rows and the update-all
 * button state each time either source emits. onClick reads those stored fields to map each config
 * to the devices it applies to, then hands the map to DeviceManager. After the first successful
 * start, watchUpgradeFailures listens on the bus for failed upgrade requests and shows one failure
 * dialog at a time.
 */
package com.branenia.branenia.ui.firmware;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.data.update.UpdateRepository;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.widget.UpgradingArrow;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.remote.RUpdateConfig;
import com.branenia.request.UpgradeRequest;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.ClickFilter;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class NewFirmwareActivity extends MBaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.bt_next)
    Button updateAll;
    @BindView(R.id.iv_upgrading)
    UpgradingArrow upgrading;
    /**
     * Rows shown in the list, one per device type; replaced with a new list on each combined
     * emission, and read by the item click listener by position.
     */
    List<Item> items = new ArrayList<>();
    /**
     * Latest update configs; kept even when the device list is empty, and reused by onClick and
     * the failure watcher.
     */
    List<RUpdateConfig> upgradeConfigs = new ArrayList<>();
    /**
     * Devices from the last emission that had both devices and configs; stays empty until then,
     * which makes onClick return early.
     */
    List<OriginDevice> originDevices = new ArrayList<>();
    BaseQuickAdapter<Item, BaseViewHolder> adapter;
    /**
     * Set once the failure watcher is subscribed, so later update-all taps don't add a second bus
     * subscription.
     */
    boolean downloading = false;
    /**
     * The failure dialog currently open, if any; checked so that only one is shown at a time.
     */
    AlertDialog dialog;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_new_firmware);
        getTitleLayout().setTitle(getString(R.string.firmwareUpdateUpper));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        adapter = new BaseQuickAdapter<Item, BaseViewHolder>(R.layout.item_new_firmware) {
            @Override
            protected void convert(BaseViewHolder helper, Item item) {
                helper.setText(R.id.tv_title, getString(item.deviceType.getDefaultName()));
                // count is the number of devices of this type with an applicable update, and may
                // be zero.
                helper.setText(R.id.tv_sub, String.format(getString(R.string.availableUpdates), item.count));
            }
        };


        adapter.setOnItemClickListener((adapter, view, position) -> {
            Item item = items.get(position);
            Intent intent = new Intent(NewFirmwareActivity.this, NewFirmwareDetailActivity.class);
            // The device type, not a config, is passed under this key.
            intent.putExtra("EXTRA_UPGRADE_CONFIG", item.deviceType);
            startActivity(intent);
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.prot_setting_background_color));
        recyclerView.setAdapter(adapter);

        // Combine the device list with the available update configs and group devices by type
        Observable.<List<OriginDevice>, List<RUpdateConfig>, Void>combineLatest(DeviceManager.getInstance().getAllDevices().subscribeOn(RxSchedulers.executorScheduler()).observeOn(AndroidSchedulers.mainThread()),
                UpdateRepository.getInstance().fetchUpdates().subscribeOn(RxSchedulers.executorScheduler()).observeOn(AndroidSchedulers.mainThread()), (devices, upgradeConfigs) -> {
                    // Both sources are observed on the main thread, so this combiner can touch
                    // views directly; it runs again whenever either source emits, once both have
                    // emitted.
                    if (upgradeConfigs != null) {
                        this.upgradeConfigs = upgradeConfigs;
                    }
                    // With no devices or no configs, the previous rows are left as they are and
                    // only the button is hidden.
                    if (devices == null || devices.size() == 0 || upgradeConfigs == null || upgradeConfigs.size() == 0) {
                        updateAll.setVisibility(View.GONE);
                    } else {
                        this.originDevices = devices;
                        updateAll.setVisibility(View.VISIBLE);
                        items = new ArrayList<>();
                        Map<DeviceType, Item> itemMap = new HashMap<>();
                        boolean noUpdateAvailable = true;
                        boolean allUpgrading = true;

                        // Example: three devices of type A, two of them with an applicable config,
                        // give one row for A with count 2; the first device seeds the count as 1
                        // or 0 and later ones only increment it.
                        for (OriginDevice device : originDevices) {
                            DeviceType deviceType = DeviceType.findRawType(device.getDeviceType());
                            Item item = itemMap.get(deviceType);
                            if (!device.isUpgrading()) {
                                allUpgrading = false;
                            }
                            boolean updateAvailable = false;
                            // The first applicable config is enough to mark this device as
                            // updatable.
                            for (RUpdateConfig config : upgradeConfigs) {
                                if (DeviceUtils.isUpdateAvailable(device, config)) {
                                    updateAvailable = true;
                                    noUpdateAvailable = false;
                                    break;
                                }
                            }
                            if (item == null) {
                                itemMap.put(deviceType, new Item(deviceType, updateAvailable ? 1 : 0));
                            } else if (updateAvailable) {
                                item.count++;
                            }
                        }

                        // HashMap values come in no guaranteed order, so row order may change
                        // between emissions.
                        items.addAll(itemMap.values());
                        adapter.setNewData(items);
                        updateAll.setEnabled(!noUpdateAvailable);
                        // When every device is already upgrading and at least one has an update,
                        // the arrow animation replaces the button text.
                        if (allUpgrading && !noUpdateAvailable) {
                            upgrading.setVisibility(View.VISIBLE);
                            updateAll.setText("");
                        } else {
                            upgrading.setVisibility(View.GONE);
                            updateAll.setText(getString(R.string.updateAll));
                        }
                    }
                    return null;
                }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onFailure(int errorCode, String error) {
                AppLogger.logError(error);
            }

            @Override
            public void onSuccess(Void response) {
                AppLogger.logDone();
            }
        });

    }

    @OnClick(R.id.bt_next)
    public void onClick(View view) {
        // Ignores rapid repeated taps.
        if (ClickFilter.isDoubleTap()) {
            return;
        }
        // Nothing to do until the combined sources have filled the device list.
        if (items == null || items.size() <= 0 || originDevices ==null || originDevices.size()<=0) {
            return;
        }
        // Maps each config to every device it applies to; a device matching several configs
        // appears under each of them, unlike the row counting, which stops at the first match.
        Map<RUpdateConfig, List<OriginDevice>> availableMap = new HashMap<>();
        // all stays true only when every matching device is already upgrading, or when no device
        // matches; in both cases the tap does nothing.
        boolean all = true;
        boolean allOffline = true;
        for (RUpdateConfig upgradeConfig : upgradeConfigs) {
            List<OriginDevice> devices = new ArrayList<>();
            for (OriginDevice device : originDevices) {
                if (DeviceUtils.isUpdateAvailable(device, upgradeConfig)) {
                    devices.add(device);
                    if (!device.isUpgrading()) {
                        all = false;
                    }
                    if(!device.isOffline()){
                        allOffline=false;
                    }
                }
            }
            if (devices.size() > 0) {
                availableMap.put(upgradeConfig, devices);
            }
        }

        if (!all) {
            // Every device needing an update is offline, so the user is told instead of a request
            // being sent.
            if(allOffline){
                showDeviceDisabledDialog();
            }else if (availableMap.size() > 0) {
                // The loading dialog is dismissed on both success and failure.
                showLoadingDialog(false);
                DeviceManager.getInstance().updateFirmware(availableMap).compose(bindToLifecycle()).compose(RxSchedulers.executorToMain()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorCode, String error) {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void response) {
                        dismissDialog();
                        // Only the first successful request starts the watcher.
                        if (!downloading) {
                            watchUpgradeFailures();
                        }
                    }
                });
            }
        }
    }

    private void watchUpgradeFailures() {
        // Set before subscribing, so a later success callback won't start a second watcher.
        downloading = true;
        // The subscription lasts until the activity is destroyed, so it stays active for the rest
        // of the screen, across multiple upgrades.
        RxBus.getInstance().toObservable(UpgradeRequest.class).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<UpgradeRequest>() {

            @Override
            public void onFailure(int errorCode, String error) {

            }

            @Override
            public void onSuccess(UpgradeRequest upgradeRequest) {
                // Only statuses 3 and 4 are reported as a failed upgrade
                if (upgradeRequest == null || (upgradeRequest.upgradeInfo.status != 3 && upgradeRequest.upgradeInfo.status != 4)) {
                    return;
                }
                // The event is matched to a device by uuid; events for devices not in the current
                // list are ignored.
                OriginDevice originDevice = null;
                for (OriginDevice device : originDevices) {
                    if (device.uuid.equals(upgradeRequest.uuid)) {
                        originDevice = device;
                        break;
                    }
                }
                if (originDevice != null) {
                    // The first applicable config supplies the target version for the analytics
                    // event; if none applies, the extra map is sent empty.
                    RUpdateConfig upgradeConfigNew = null;
                    for (RUpdateConfig upgradeConfig : upgradeConfigs) {
                        if (DeviceUtils.isUpdateAvailable(originDevice, upgradeConfig)) {
                            upgradeConfigNew = upgradeConfig;
                            break;
                        }
                    }

                    Map<String, String> map = new HashMap<>();
                    if(upgradeConfigNew!=null) {
                        map.put("targetFirmwareVersion", upgradeConfigNew.version);
                    }
                    // An exception while tracking is printed and does not stop the dialog below.
                    try {
                        trackGaEventWithExtra(originDevice.getDeviceType(), originDevice, upgradeRequest.upgradeInfo.status, "Download failed" ,null ,
                                GACategory.DEVICE_UPGRADE, GAAction.FAIL, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String msg = String.format(getString(R.string.updateFailSub), originDevice.devName);
                    // The failure is still tracked above, but no second dialog opens while one is
                    // showing.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                    // The button handler dismisses the field, which at that point refers to this
                    // new dialog.
                    dialog = showSingleButtonDialog(getString(R.string.updateFail), msg, getString(R.string.ok), (dialog1, which) -> dialog.dismiss());
                    dialog.show();
                }
            }
        });
    }

    /**
     * One list row: a device type and how many of its devices have an update available. count is
     * boxed, so count++ stores a new Integer.
     */
    class Item implements Serializable {
        DeviceType deviceType;
        Integer count;

        public Item(DeviceType deviceType, Integer count) {
            this.deviceType = deviceType;
            this.count = count;
        }
    }
}
