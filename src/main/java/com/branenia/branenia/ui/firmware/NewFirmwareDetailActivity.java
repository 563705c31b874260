/*
 * Shows firmware rows for the devices of one DeviceType read from the intent. The rows are grouped
 * under headers by raw device type, and each row carries the update config that applies to it. A
 * combineLatest of the device stream and the fetched configs fills the shared sectionEntities list
 * on the main thread. refreshList then hands that list to the adapter and sets the update-all
 * button and the arrow. Row taps and the update-all button both call updateFirmware with a map
 * from config to devices. The first successful request starts a bus listener that reports failed
 * upgrades in one reused dialog.
 */
package com.branenia.branenia.ui.firmware;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.AppLogger;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branenia.data.update.UpdateRepository;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.data.devices.DeviceManager;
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
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class NewFirmwareDetailActivity extends MBaseActivity {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.bt_next)
    Button updateAll;
    @BindView(R.id.iv_upgrading)
    UpgradingArrow upgrading;

    /**
     * Renders headers with item_scene_setting_header and device rows with
     * item_new_firmware_detail, backed directly by sectionEntities.
     */
    BaseSectionQuickAdapter<SectionEntity, BaseViewHolder> sectionAdapter;
    DeviceType deviceType;
    AlertDialog failDialog;
    TextView failDialogText;

    /**
     * Headers and rows in display order. The combiner changes this list in place, and every click
     * handler reads it, so positions from adapter callbacks index straight into it.
     */
    List<SectionEntity> sectionEntities = new ArrayList<>();
    /**
     * Set once the failure listener is subscribed, so later successful requests do not add a
     * second bus subscription.
     */
    boolean upgradeStarted = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        setContentView(R.layout.activity_new_firmware);
        getTitleLayout().setTitle(getString(R.string.firmwareUpdateUpper));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        // Every list emission reads getDefaultName on this value, so the screen needs the extra to
        // hold a DeviceType.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_UPGRADE_CONFIG");

        sectionAdapter = new BaseSectionQuickAdapter<SectionEntity, BaseViewHolder>(R.layout.item_new_firmware_detail, R.layout.item_scene_setting_header, sectionEntities) {

            @Override
            protected void convert(BaseViewHolder helper, SectionEntity item) {
                bindItem(helper, item);
            }

            @Override
            protected void convertHead(BaseViewHolder helper, SectionEntity item) {
                bindHeader(helper, item);
            }

            protected void bindHeader(BaseViewHolder helper, SectionEntity item) {
                helper.setText(R.id.tv_action, item.header);
            }

            // In BaseViewHolder, setGone(id, true) shows the view and false hides it. A row with
            // an applicable update shows its description, version, expand icon and update button;
            // while its device upgrades, the arrow shows and the button text is blanked. A row
            // with no config, or with no applicable update, only shows the up-to-date label.
            protected void bindItem(BaseViewHolder holder, SectionEntity item) {
                holder.setText(R.id.tv_name, item.t.device.devName);
                if (item.t.config != null && DeviceUtils.isUpdateAvailable(item.t.device, item.t.config)) {
                    holder.setText(R.id.tv_sub, item.t.config.description);
                    holder.setText(R.id.tv_version, item.t.config.version);
                    holder.setGone(R.id.iv_expand, true);
                    holder.setGone(R.id.bt_update, true);
                    holder.setGone(R.id.tv_up_to_date, false);
                    if (item.t.device.isUpgrading()) {
                        holder.setGone(R.id.iv_upgrading, true);
                        holder.setText(R.id.bt_update, "");
                    } else {
                        holder.setGone(R.id.iv_upgrading, false);
                        holder.setText(R.id.bt_update, getString(R.string.update));
                    }

                    // The release-note block shows only for the expanded row, with the pull-up
                    // icon as the toggle to close it.
                    if (item.t.expanded) {
                        holder.setGone(R.id.ll_release_note, true);
                        holder.setImageResource(R.id.iv_expand, R.drawable.ic_pullup);
                    } else {
                        holder.setImageResource(R.id.iv_expand, R.drawable.ic_expand);
                        holder.setGone(R.id.ll_release_note, false);
                    }
                    // Child clicks are registered only for rows with an applicable update, so the
                    // handler below gets these ids only from such rows.
                    holder.addOnClickListener(R.id.iv_expand);
                    holder.addOnClickListener(R.id.bt_update);
                } else {
                    holder.setGone(R.id.iv_upgrading, false);
                    holder.setGone(R.id.tv_up_to_date, true);
                    holder.setGone(R.id.bt_update, false);
                    holder.setGone(R.id.iv_expand, false);
                    holder.setGone(R.id.ll_release_note, false);
                }
            }
        };

        // The adapter position matches the index in sectionEntities because setNewData is given
        // this same list.
        sectionAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iv_expand) {
                SectionEntity clicked = sectionEntities.get(position);
                // Works as an accordion: the clicked row flips and every other row collapses, so
                // at most one release note is open.
                for (SectionEntity e : sectionEntities) {
                    if (!e.isHeader) {
                        if (e == clicked) {
                            e.t.expanded = !e.t.expanded;
                        } else {
                            e.t.expanded = false;
                        }
                    }
                }
                refreshList();
            }
            if (view.getId() == R.id.bt_update) {
                SectionEntity sectionEntity = sectionEntities.get(position);
                // Header rows carry no UpgradeItem, so they are ignored.
                if (sectionEntity.isHeader || sectionEntity.t == null)
                    return;

                // An explicit OFFLINE status gets the dialog here. upgradeDevice checks again with
                // isOnline, so any other status that is not online also ends in the dialog.
                if (sectionEntity.t.device.getOnlineStatus() == OriginDevice.OFFLINE) {
                    showDeviceDisabledDialog();
                } else {
                    upgradeDevice(sectionEntities.get(position));
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int backgroundColor = getResources().getColor(R.color.prot_setting_background_color);
        recyclerView.setBackgroundColor(backgroundColor);
        recyclerView.setAdapter(sectionAdapter);

        // combine the device list with the available update configs
        Observable.<List<OriginDevice>, List<RUpdateConfig>, Void>combineLatest(DeviceManager.getInstance().getAllDevices()
                        .subscribeOn(RxSchedulers.executorScheduler())
                        .observeOn(AndroidSchedulers.mainThread()),
                UpdateRepository.getInstance().fetchUpdates()
                        .subscribeOn(RxSchedulers.executorScheduler())
                        .observeOn(AndroidSchedulers.mainThread()),
                (devices, configs) -> {
                    // Nothing is built until both sources have emitted non-null lists.
                    if (devices == null || configs == null)
                        return null;

                    // An empty list marks the first emission, and rows are appended in sorted
                    // order. Later emissions find existing rows by uuid, so their config and
                    // expanded state survive, and rows for new devices are appended at the end.
                    boolean isFirstLoading = sectionEntities.size() == 0;
                    // Header lookup by raw type string, rebuilt on every emission.
                    Map<String, SectionEntity> sectionEntityMap = new HashMap<>();
                    // Sorts the emitted list in place. Devices of one raw type have equal hash
                    // codes, so they end up next to each other, and on first load each header is
                    // followed by its own devices.
                    Collections.sort(devices, (o1, o2) -> compareByDeviceType(o1, o2));
                    // Stays true when no device matches. refreshList recomputes the button and
                    // arrow at the end in any case.
                    boolean isUpgrading = true;
                    for (OriginDevice device : devices) {
                        DeviceType deviceType1 = DeviceType.findRawType(device.getDeviceType());
                        SectionEntity sectionEntity = sectionEntityMap.get(device.getDeviceType());
                        // Skips devices whose DeviceType default name differs from the intent's
                        // type, compared with != on the getDefaultName values.
                        if (deviceType.getDefaultName() != deviceType1.getDefaultName())
                            continue;

                        if (!device.isUpgrading()) {
                            isUpgrading = false;
                        }

                        if (isFirstLoading) {
                            if (sectionEntity == null) {
                                sectionEntity = new SectionEntity(true, device.getDeviceType());
                                sectionEntityMap.put(device.getDeviceType(), sectionEntity);
                                sectionEntities.add(sectionEntity);
                            }

                            // Takes the first config in fetch order for which an update is
                            // available. If none applies it stays null, and the row renders as up
                            // to date.
                            RUpdateConfig newestConfig = null;
                            for (RUpdateConfig c : configs) {
                                if (DeviceUtils.isUpdateAvailable(device, c)) {
                                    newestConfig = c;
                                    break;
                                }
                            }
                            sectionEntities.add(new SectionEntity(new UpgradeItem(device, newestConfig)));
                        } else {
                            SectionEntity oldItem = null;
                            for (SectionEntity item : sectionEntities) {
                                if (!item.isHeader && item.t.device.uuid.equals(device.uuid)) {
                                    oldItem = item;
                                    break;
                                }
                            }
                            if (oldItem == null) {
                                RUpdateConfig newestConfig = null;
                                for (RUpdateConfig c : configs) {
                                    if (DeviceUtils.isUpdateAvailable(device, c)) {
                                        newestConfig = c;
                                        break;
                                    }
                                }

                                if (sectionEntity == null) {
                                    sectionEntity = new SectionEntity(true, device.getDeviceType());
                                    sectionEntityMap.put(device.getDeviceType(), sectionEntity);
                                    sectionEntities.add(sectionEntity);
                                }

                                sectionEntities.add(new SectionEntity(new UpgradeItem(device, newestConfig)));
                            } else {
                                // Keeps the existing UpgradeItem, so its config is not chosen
                                // again and its expanded flag is kept; only the device object is
                                // swapped.
                                oldItem.t.device = device;
                            }
                        }
                    }

                    if (isUpgrading) {
                        upgrading.setVisibility(View.VISIBLE);
                        updateAll.setText("");
                    } else {
                        upgrading.setVisibility(View.GONE);
                        updateAll.setText(getString(R.string.updateAll));
                    }
                    refreshList();
                    return null;
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        AppLogger.log(errorMsg);
                    }

                    @Override
                    public void onSuccess(Void data) {
                        AppLogger.log();
                    }
                });
    }

    /**
     * Orders devices by the difference of their type-string hash codes. Only the grouping of equal
     * types matters, not alphabetical order.
     */
    private int compareByDeviceType(OriginDevice o1, OriginDevice o2) {
        return o1.getDeviceType().hashCode() - o2.getDeviceType().hashCode();
    }

    /**
     * Here noUpdateAvailable ends true when no row has an applicable update; the button is then
     * disabled, including for an empty list. The arrow shows only if every device is upgrading and
     * at least one update applies.
     */
    private void refreshList() {
        // Gives the adapter the shared list itself, so later in-place changes need only another
        // call here.
        sectionAdapter.setNewData(sectionEntities);
        boolean noUpdateAvailable = true;
        boolean isUpgrading = true;
        for (SectionEntity e : sectionEntities) {
            if (!e.isHeader) {
                if (!e.t.device.isUpgrading()) {
                    isUpgrading = false;
                }
                if (e.t.config != null && DeviceUtils.isUpdateAvailable(e.t.device, e.t.config)) {
                    noUpdateAvailable = false;
                }
            }
        }

        updateAll.setEnabled(!noUpdateAvailable);
        if (isUpgrading && !noUpdateAvailable) {
            upgrading.setVisibility(View.VISIBLE);
            updateAll.setText("");
        } else {
            upgrading.setVisibility(View.GONE);
            updateAll.setText(getString(R.string.updateAll));
        }
    }

    @OnClick(R.id.bt_next)
    public void onClick(View view) {
        // Stays true only when the device of every row is offline, or when there are no rows at
        // all; in that case the offline dialog shows.
        boolean isOffline = true;
        // Becomes false only if some row has an applicable update and its device is not upgrading.
        // For example, with one row already upgrading and one up to date it stays true, and the
        // click does nothing.
        boolean isUpgrading = true;
        for (SectionEntity e : sectionEntities) {
            if (!e.isHeader) {
                OriginDevice device = e.t.device;
                if (isOffline && device.isOffline()) {
                    isOffline = true;
                } else {
                    isOffline = false;
                }

                if (e.t.config != null && DeviceUtils.isUpdateAvailable(device, e.t.config)
                        && !device.isUpgrading()) {
                    isUpgrading = false;
                }
            }
        }

        if (isOffline) {
            showDeviceDisabledDialog();
            return;
        }

        if (isUpgrading) {
            return;
        }

        upgradeDevicesByConfig(sectionEntities);
    }

    /**
     * Does nothing when the device is already upgrading, so repeated taps do not send the request
     * again.
     */
    private void upgradeDevice(SectionEntity entity) {
        if (!entity.t.device.isOnline()) {
            showDeviceDisabledDialog();
        } else if (!entity.t.device.isUpgrading()) {
            List<OriginDevice> devices = new ArrayList<>();
            devices.add(entity.t.device);
            upgradeDevices(devices, entity.t.config);
        }
    }

    private void upgradeDevicesByConfig(List<SectionEntity> sectionEntities) {
        // Groups online devices by their chosen config so one updateFirmware call covers all of
        // them. Rows whose configs are equal under RUpdateConfig's equals share one device list.
        Map<RUpdateConfig, List<OriginDevice>> updateCmd = new HashMap<>();
        boolean hasOfflineDevice = false;
        for (SectionEntity e : sectionEntities) {
            if (e.isHeader || e.t.config == null) continue;
            List<OriginDevice> devices = updateCmd.get(e.t.config);
            // Rows with no applicable update, or whose device is already upgrading, are left out.
            if (!DeviceUtils.isUpdateAvailable(e.t.device, e.t.config) || e.t.device.isUpgrading()) continue;
            // Offline devices are only counted. A device whose status is neither offline nor
            // ONLINE is dropped without any dialog.
            if (e.t.device.isOffline()) {
                hasOfflineDevice = true;
            } else if (e.t.device.getOnlineStatus() == OriginDevice.ONLINE) {
                if (devices == null) {
                    devices = new ArrayList<>();
                    updateCmd.put(e.t.config, devices);
                }
                devices.add(e.t.device);
            }
        }
        // The dialog shows only when every candidate was offline. If some were online, the offline
        // ones are left out and the rest are sent.
        if (updateCmd.size() == 0 && hasOfflineDevice) {
            showDeviceDisabledDialog();
        } else if (updateCmd.size() > 0) {
            // The loading dialog is dismissed in both callbacks.
            showLoadingDialog(false);
            // Bounded by a 15000 ms timeout and tied to the activity lifecycle.
            DeviceManager.getInstance().updateFirmware(updateCmd)
                    .observeOn(AndroidSchedulers.mainThread())
                    .timeout(15000L, TimeUnit.MILLISECONDS)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.executorToMain())
                    .subscribe(new ResponseCallback<Void>() {
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            dismissDialog();
                        }

                        @Override
                        public void onSuccess(Void data) {
                            dismissDialog();
                            // Only the first successful request starts the failure listener.
                            if (!upgradeStarted) {
                                watchUpgradeFailures();
                            }
                        }
                    });
        }
    }

    /**
     * Sends a single-entry map of this config to the given devices and uses the same callbacks as
     * the batch path.
     */
    private void upgradeDevices(List<OriginDevice> devices, RUpdateConfig config) {
        showLoadingDialog(false);
        Map<RUpdateConfig, List<OriginDevice>> updateCmd = new HashMap<>();
        updateCmd.put(config, devices);
        DeviceManager.getInstance().updateFirmware(updateCmd)
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(15000L, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void data) {
                        dismissDialog();
                        if (!upgradeStarted) {
                            watchUpgradeFailures();
                        }
                    }
                });
    }

    /**
     * 监听通知
     */
    private void watchUpgradeFailures() {
        // The flag is set before subscribing, so a second success cannot start another listener.
        upgradeStarted = true;
        RxBus
                .getInstance()
                .toObservable(UpgradeRequest.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<UpgradeRequest>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(UpgradeRequest upgradeRequest) {
                        // Only statuses 3 and 4 are handled, reported to analytics as a failure;
                        // every other status is ignored.
                        if (upgradeRequest != null && (upgradeRequest.upgradeInfo.status == 3 || upgradeRequest.upgradeInfo.status == 4)) {
                            SectionEntity oldItem = null;
                            for (SectionEntity item : sectionEntities) {
                                if (!item.isHeader && item.t.device.uuid.equals(upgradeRequest.uuid)) {
                                    oldItem = item;
                                    break;
                                }
                            }
                            if (oldItem != null) {
                                // Inside a try so that a failed analytics call still lets the
                                // dialog appear. For example, a row with a null config throws here
                                // and is caught.
                                try {
                                    Map params = new HashMap();
                                    params.put("targetFirmwareVersion", oldItem.t.config.version);

                                    trackGaEventWithExtra(oldItem.t.device.getDeviceType(),
                                            oldItem.t.device, upgradeRequest.upgradeInfo.status,
                                            "Download failed", null, GACategory.DEVICE_UPGRADE,
                                            GAAction.FAIL, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The device name is filled into the format of the updateFailSub
                                // string.
                                String message = String.format(getString(R.string.updateFailSub), oldItem.t.device.devName);
                                showUpgradeFailDialog(message);
                            }


                        }
                    }
                });
    }

    /**
     * Built once and then reused. If the dialog is already showing, a new failure only replaces
     * its text, so just the latest message stays visible.
     */
    private void showUpgradeFailDialog(String message) {
        if (failDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.updateFail);
            builder.setPositiveButton(getString(R.string.ok), null);

            // The text view is kept so that later failures can change the message without
            // rebuilding the dialog.
            TextView textView = (TextView) View.inflate(this, R.layout.view_custom_dialog, null);
            failDialogText = textView;

            builder.setView(textView);
            failDialog = builder.create();
        }
        failDialogText.setText(message);

        if (!failDialog.isShowing()) {
            failDialog.show();
        }
    }


    /**
     * The header constructor stores the raw type string, which bindHeader shows as the header
     * text. The item constructor wraps one UpgradeItem, read as t.
     */
    private class SectionEntity extends com.chad.library.adapter.base.entity.SectionEntity<UpgradeItem> {
        public SectionEntity(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public SectionEntity(UpgradeItem item) {
            super(item);
        }
    }

    /**
     * Per-device row state. Items persist across list emissions, so expanded survives refreshes
     * while device is replaced.
     */
    private class UpgradeItem {
        OriginDevice device;
        RUpdateConfig config;
        boolean expanded = false;

        public UpgradeItem(OriginDevice device, RUpdateConfig config) {
            this.device = device;
            this.config = config;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality depends on the device alone; config and expanded are ignored.
            return obj != null && obj instanceof UpgradeItem && (this == obj || device.equals(((UpgradeItem) obj).device));
        }
    }
}
