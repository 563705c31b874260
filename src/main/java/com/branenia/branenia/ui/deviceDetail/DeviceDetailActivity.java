/*
 * Shows one device's details and settings, starting from an OriginDevice passed in the intent or
 * restored from saved state. initViews takes that device and asks DeviceManager for a fresher
 * copy. It also starts separate requests for do-not-disturb mode, power data, Wi-Fi signal and,
 * outside production, debug info, and refreshViews paints most labels from the current device. The
 * device field is the shared state: fetch results replace it, and the DND and power callbacks
 * change it in place before views are redrawn. A one-second timer runs between onResume and
 * onPause to keep the device clock text current, and deletion closes related setting screens
 * before finishing this page.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.AppLogger;
import com.alibaba.fastjson.JSONObject;
import com.jakewharton.rxbinding.view.RxView;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.ToggleStatus;
import com.branenia.branenia.App;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.Navigator;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.ui.bulb.BulbSettingActivity;
import com.branenia.branenia.ui.dev.DebugInfoActivity;
import com.branenia.branenia.ui.fastInstall.HeadDeviceActivity;
import com.branenia.branenia.ui.lightstrip.LightStripSettingActivity;
import com.branenia.branenia.ui.protector.ChangeChannelNameActivity;
import com.branenia.branenia.ui.protector.OutdoorPlugActivity;
import com.branenia.branenia.ui.protector.ProtectorActivity;
import com.branenia.branenia.ui.protector.ProtectorSettingActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchActivity;
import com.branenia.branenia.utils.DeviceTimeFormat;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.branenia.model.protocol.ConsumptionLog;
import com.branenia.model.protocol.Electricity;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.PowerConsumption;
import com.branenia.mqtt.DeviceCommander;
import com.branenia.request.StringRequest;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.ClickFilter;
import com.mivira.framework.utils.DrawableUtils;
import com.mivira.framework.utils.LocaleSettings;
import com.trello.rxlifecycle.android.ActivityEvent;

import dagger.android.AndroidInjection;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class DeviceDetailActivity extends MBaseActivity {

    /**
     * Key for the serialized OriginDevice in both the incoming intent and the saved-state bundle;
     * the same key is used when this page passes the device on to other screens.
     */
    private static final String EXTRA_DEVICE = "EXTRA_DEVICE";

    @BindView(R.id.head_frame)
    View head_frame;
    @BindView(R.id.iv_signal)
    ImageView ivSignal;
    @BindView(R.id.ll_wifi_signal)
    LinearLayout ll_wifi_signal;
    @BindView(R.id.tv_signal)
    TextView tv_signal;
    @BindView(R.id.iv_icon)
    ImageView iv_icon;
    @BindView(R.id.tv_change)
    TextView tv_change;
    /**
     * The inner IP text lives in ll_inner, which is made visible when the firmware row is
     * long-pressed.
     */
    @BindView(R.id.tv_innner)
    TextView tvInnerIp;
    @BindView(R.id.ll_inner)
    LinearLayout ll_inner;
    @BindView(R.id.ll_firmware)
    LinearLayout ll_firmware;
    @BindView(R.id.tv_current_power)
    TextView tv_power;
    @BindView(R.id.tv_power_consumption)
    TextView tv_consumption;
    @BindView(R.id.bottom_tag)
    View bottom_tag;
    @BindView(R.id.dnd_switch)
    SwitchCompat dndSwitch;
    @BindView(R.id.rl_icon)
    View rl_icon;
    @BindView(R.id.ll_location)
    View ll_location;
    @BindView(R.id.rl_dnd)
    View dndMode;
    @BindView(R.id.rl_power)
    View rl_power_consumption;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_device)
    ImageView ivHead;
    @BindView(R.id.tv_device_time)
    TextView tvDeviceTime;
    @BindView(R.id.tv_firmware)
    TextView tvFirmware;
    @BindView(R.id.tv_hardware)
    TextView tvHardware;
    @BindView(R.id.tv_timezone)
    TextView tvTimezone;
    @BindView(R.id.tv_model)
    TextView tvModel;
    @BindView(R.id.tv_mac)
    TextView tvMac;
    @BindView(R.id.ll_model)
    View ll_model;

    /**
     * Held so onPause can cancel the device-clock ticker; it is replaced on every onResume.
     */
    private Subscription timerSubscription;
    /**
     * Current device snapshot read by every callback; it is replaced by the DeviceManager fetch
     * and changed in place by DND and power-consumption results.
     */
    private OriginDevice device;


    /**
     * Saves the current device, including in-place updates, so initViews can recover it when the
     * intent carries none.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_DEVICE, device);
    }

    @Override
    protected void beforeCreate() {
        super.beforeCreate();

        AndroidInjection.inject(this);
    }


    /**
     * On upload failure no icon request is sent; the page only reports the failure and closes the
     * dialog.
     */
    @Override
    protected void onUploadFailure() {
        showToast(getString(R.string.uploadFailed));
        dismissDialog();
    }

    /**
     * The picker closes first. The dialog is dismissed only once the icon request answers.
     */
    @Override
    protected void onUploadSuccess(String objectKey) {

        dismissPhotoPickerDialog();

        saveDeviceIcon(objectKey);
    }

    /**
     * Sends the uploaded image key for this device. The dialog is dismissed on either outcome.
     */
    private void saveDeviceIcon(String iconKey) {

        updateDeviceIcon(this.device.uuid, iconKey).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
                dismissDialog();
            }

            @Override
            public void onSuccess(Void aVoid) {

                dismissDialog();

            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_detail);
        getTitleLayout().setTitle(getString(R.string.deviceSetting));
        getTitleLayout().setLeftIcon(R.drawable.ic_close_black_24dp, v -> finish());

        // The intent extra wins, and the saved bundle is read only when the intent has no device;
        // everything below dereferences device, so one of the two must supply it.
        this.device = (OriginDevice) getIntent().getSerializableExtra(EXTRA_DEVICE);

        if (device == null && savedInstanceState != null) {
            this.device = (OriginDevice) savedInstanceState.getSerializable(EXTRA_DEVICE);
        }

        // Fetches a fresher copy of the device and runs refreshViews with it; a null result keeps
        // the current snapshot, and this subscription lives until the activity is destroyed.
        DeviceManager.getInstance().getDevice(device.uuid)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(OriginDevice originDevice) {

                        AppLogger.trace();

                        if (originDevice != null) {
                            DeviceDetailActivity.this.device = originDevice;

                            refreshViews();
                        }
                    }
                });

        // Long-pressing the firmware row reveals the inner IP row, and nothing here hides it
        // again.
        RxView.longClicks(ll_firmware)
                .compose(bindToLifecycle())
                .subscribe(v -> ll_inner.setVisibility(View.VISIBLE));


        // Checked means device.dndMode equals ToggleStatus.OFF.value, so turning the switch on
        // requests OFF and turning it off requests ON.
        dndSwitch.setOnCheckedChangeListener((b, isChecked) -> {

            //不开启或不关闭不处理
            if (isChecked && device.dndMode == ToggleStatus.OFF.value || !isChecked && device.dndMode == ToggleStatus.ON.value) {
                // A change that already matches the stored mode is ignored; this is also what
                // stops the programmatic setChecked resets below from sending a second request.
                return;
            } else {
                // An offline device is checked first, then an upgrading one; in both cases a
                // dialog is shown instead of sending a request.
                if (!device.isOnline()) {
                    //下发失败提示，开启关闭都有可能失败，都需要恢复按钮状态
                    showDeviceDisabledDialog();

                    dndSwitch.setChecked(device.dndMode == ToggleStatus.OFF.value);
                } else if (device.isUpgrading()) {
                    showFirmwareUpdatingDialog();

                    dndSwitch.setChecked(device.dndMode == ToggleStatus.OFF.value);
                } else {

                    // device.dndMode changes only in onSuccess, so on failure the reset to the
                    // stored mode puts the switch back where it was before the tap.
                    DeviceManager.getInstance().setDndMode(device.uuid, isChecked ? ToggleStatus.OFF : ToggleStatus.ON)
                            .compose(bindToLifecycle())
                            .compose(RxSchedulers.executorToMain())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseCallback<Void>() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    showToast(msg);

                                    //下发失败提示，开启关闭都有可能失败，都需要恢复按钮状态
                                    dndSwitch.setChecked(device.dndMode == ToggleStatus.OFF.value);
                                }

                                @Override
                                public void onSuccess(Void aVoid) {
                                    device.dndMode = isChecked ? ToggleStatus.OFF.value : ToggleStatus.ON.value;
                                }
                            });
                }

            }
        });

        // The DND row appears only for devices that support it; the switch shows the cached mode
        // at once and is corrected when getDndMode answers.
        if (device.hasDNDMode()) {
            dndMode.setVisibility(View.VISIBLE);

            dndSwitch.setChecked(device.dndMode == ToggleStatus.OFF.value);

            DeviceManager.getInstance().getDndMode(device.uuid)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.executorToMain())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<Integer>() {
                        @Override
                        public void onFailure(int code, String msg) {

                        }

                        @Override
                        public void onSuccess(Integer mode) {

                            // A null mode leaves both the cached value and the switch untouched. A
                            // fresh value is stored before setChecked, so the listener's guard
                            // sees it as already applied and sends nothing.
                            if (mode != null) {
                                device.dndMode = mode;
                                dndSwitch.setChecked(mode == ToggleStatus.OFF.value);
                            }
                        }
                    });
        } else {
            dndMode.setVisibility(View.GONE);
        }


        // Power data is requested only for online devices with consumption support;
        // hasPowerConsumptionX devices load logs, and the rest get a single consumption refresh.
        if (device.hasPowerConsumption() && device.isOnline()) {

            //如果设备支持电流量目前不做处理
            //如果不支持需要去刷一次最新的电量数据
            if (device.hasPowerConsumptionX()) {
                loadConsumptionLogs();

            } else {
                refreshPowerConsumption();
            }

            // Electricity polling starts only when the device is open. interval(0, 5 s) fires
            // immediately and then every five seconds, and concatMap starts each getElectricity
            // call only after the previous one completes, so requests never overlap.
            if (device.isOpen()) {
                // poll the electricity every 5 seconds while the page is alive
                Observable.interval(0L, 5L, TimeUnit.SECONDS)
                        .concatMap((Func1<Long, Observable<Electricity>>) tick -> DeviceManager.getInstance().getElectricity(device.uuid))
                        .compose(bindToLifecycle())
                        .compose(RxSchedulers.executorToMain())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseCallback<Electricity>() {
                            @Override
                            public void onFailure(int code, String msg) {

                            }

                            @Override
                            public void onSuccess(Electricity electricity) {

                            }
                        });
            }

        }

        // Runtime info supplies the Wi-Fi signal percentage shown in tv_signal.
        DeviceCommander.getInstance().getRuntime(device.uuid)
                .compose(RxSchedulers.ioToMain())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        // fastjson's getIntValue yields 0 for a missing key, so a missing value
                        // shows "0%" and no warning.
                        int signal = jsonObject.getIntValue("signal");

                        tv_signal.setText(String.format("%d%%", signal));
                        // Only 1 to 69 counts as weak. For example, 45 shows "45%" in red with the
                        // warning icon, and the row then opens PoorWifiSignalActivity; 0 or 70 and
                        // above hides the icon.
                        if (signal > 0 && signal < 70) {
                            ivSignal.setVisibility(View.VISIBLE);
                            ll_wifi_signal.setOnClickListener(v -> openActivity(PoorWifiSignalActivity.class));
                            tv_signal.setTextColor(getResources().getColor(R.color.bt_red));
                        } else {
                            ivSignal.setVisibility(View.GONE);
                        }

                    }
                });

        // Outside production builds the model row is also a debug entry. Only a tap that
        // ClickFilter.isDoubleTap() accepts shows a loading dialog, fetches debug info and opens
        // DebugInfoActivity with the JSON under EXTRA_DATA.
        if (!App.isProduction()) {
            ll_model.setOnClickListener(v -> {

                if (ClickFilter.isDoubleTap()) {

                    showLoadingDialog(false);

                    DeviceManager.getInstance().getDebugInfo(device.uuid)
                            .compose(bindToLifecycle())
                            .compose(RxSchedulers.executorToMain())
                            .subscribe(new ResponseCallback<JSONObject>() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    showToast(msg);
                                    dismissDialog();
                                }

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    dismissDialog();
                                    Intent intent = new Intent(DeviceDetailActivity.this, DebugInfoActivity.class);
                                    intent.putExtra("EXTRA_DATA", jsonObject);
                                    startActivity(intent);
                                }
                            });
                }
            });
        }
    }


    /**
     * Used for devices without hasPowerConsumptionX; it stores the latest reading on the first
     * channel and repaints, so getChannels() must hold at least one entry.
     */
    private void refreshPowerConsumption() {
        DeviceManager.getInstance().updatePowerConsumption(device.uuid)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<PowerConsumption>() {
                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(PowerConsumption powerConsumption) {

                        if (powerConsumption != null) {
                            device.getChannels().get(0).setConsumption(powerConsumption);

                            refreshViews();
                        }
                    }
                });
    }

    private void loadConsumptionLogs() {
        DeviceManager.getInstance().getConsumptionLogs(device.uuid)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<List<ConsumptionLog>>() {
                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(List<ConsumptionLog> consumptionLogs) {

                    }
                });
    }

    /**
     * Paints the page from the current device; it runs after the device fetch and again after a
     * power refresh, so every step here must give the same result when repeated.
     */
    private void refreshViews() {

        String language = LocaleSettings.getInstance().getLanguage();
        // German and French shrink the tv_change text to 13 and 11; other languages keep the
        // layout's size.
        if (language.toLowerCase().equals("de")) {
            tv_change.setTextSize(13);
        }
        if (language.toLowerCase().equals("fr")) {
            tv_change.setTextSize(11);
        }
        ll_location.setVisibility(device.hasPosition() ? View.VISIBLE : View.GONE);

        // Devices with consumption support hide the head frame, show the power row and the small
        // icon, and take their power figures from the first channel.
        if (device.hasPowerConsumption()) {
            head_frame.setVisibility(View.GONE);
            rl_power_consumption.setVisibility(View.VISIBLE);
            rl_icon.setVisibility(View.VISIBLE);

            PowerConsumption consumption = device.getChannels().get(0).consumption;

            // Power is shown only when the device is online and open and has a reading; otherwise
            // 0 is shown. Values are divided by 1000, so 23500 becomes 23.5 in the powerW string.
            if (device.isOnline() && device.isOpen() && consumption != null) {
                tv_power.setText(getString(R.string.powerW, consumption.getPower() / 1000f));
            } else {
                tv_power.setText(getString(R.string.powerW, 0f));
            }

            // Without a reading, the day total keeps whatever text it already had; a value of 1250
            // would show as 1.25 in the consumptionKwh string.
            if (consumption != null) {
                tv_consumption.setText(getString(R.string.consumptionKwh, consumption.getDay() / 1000f));
            }

            // The handler reads the device field at click time, so it follows any later
            // replacement of the snapshot.
            rl_power_consumption.setOnClickListener(v -> {

                if (device.hasPowerConsumptionX()) {
                    Navigator.INSTANCE.navigate2NewPowerConsumption(this, device);
                } else {
                    Intent intent = new Intent(this, PowerConsumptionActivity.class);
                    intent.putExtra(EXTRA_DEVICE, device);
                    startActivity(intent);
                }
            });

            iv_icon.setImageResource(DrawableUtils.getDrawableId(this, device.getDevIconId()));

        } else {
            rl_power_consumption.setVisibility(View.GONE);
            head_frame.setVisibility(View.VISIBLE);
        }

        tvName.setText(device.getDevName());
        // These reads need system and its firmware, hardware and time parts to be non-null.
        tvFirmware.setText(device.system.firmware.version);
        tvHardware.setText(device.system.hardware.version);
        tvTimezone.setText(device.system.time.timezone);
        tvModel.setText(device.system.hardware.type);
        tvMac.setText(device.system.hardware.macAddress);
        tvInnerIp.setText(device.system.firmware.innerIp);


        // A user icon loads into iv_icon on power-capable pages, where head_frame is hidden, and
        // into ivHead otherwise. The built-in icon instead gets the circle shadow background and
        // 26dp padding in place of 8dp.
        if (device.usesUserIcon()) {
            ivHead.setBackgroundDrawable(null);
            int padding = getPixelSize(R.dimen.dp_8);
            ivHead.setPadding(padding, padding, padding, padding);
            if (device.hasPowerConsumption()) {
                ImageLoader.load(this, iv_icon, device.userDevIcon, true);
            } else {
                ImageLoader.load(this, ivHead, device.userDevIcon, true);
            }
        } else {
            ivHead.setImageResource(DrawableUtils.getDrawableId(this, device.getDevIconId()));
            ivHead.setBackgroundResource(R.drawable.bg_circle_shadow);
            int padding = getPixelSize(R.dimen.dp_26);
            ivHead.setPadding(padding, padding, padding, padding);
        }


        // Set here as well, so the clock text is right before the next one-second tick.
        tvDeviceTime.setText(DeviceUtils.formatDeviceTime(device, DeviceTimeFormat.is24Hour(this)));

    }

    /**
     * The clock ticker runs only while the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startDeviceTimeTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopDeviceTimeTimer();
    }


    /**
     * Does nothing if no timer has been started or it has already ended.
     */
    private void stopDeviceTimeTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Emits every second on RxJava's computation scheduler. onBackpressureDrop discards ticks the
     * main thread can't keep up with, and bindUntilEvent(PAUSE) also ends the stream on pause.
     * Each tick reformats the device time with the current 12/24-hour setting.
     */
    private void startDeviceTimeTimer() {
        timerSubscription = Observable
                .interval(1000, TimeUnit.MILLISECONDS).onBackpressureDrop()
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    tvDeviceTime.setText(DeviceUtils.formatDeviceTime(device, DeviceTimeFormat.is24Hour(this)));
                });
    }

    /**
     * The intent starts with the device extra so every target gets it; the multi-channel rename
     * builds a fresh intent and so adds the extra again.
     */
    @OnClick({R.id.ll_name, R.id.ll_location, R.id.ll_timezone, R.id.bt_del, R.id.iv_device, R.id.rl_icon})
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE, device);
        switch (v.getId()) {
            case R.id.ll_name:
                if (device.isMultiChannel()) {
                    intent = new Intent(this, ChangeChannelNameActivity.class);
                    intent.putExtra(EXTRA_DEVICE, device);
                } else {
                    intent.setClass(this, RenameDeviceActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.ll_location:
                intent.setClass(this, DeviceLocationActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_timezone:
                intent.setClass(this, ChangeTimeActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_del:
                // Deletion is blocked while the firmware is upgrading.
                if (device.isUpgrading()) {
                    showFirmwareUpdatingDialog();
                } else {
                    showDeleteDialog();
                }
                break;
            // Both the head image and the small icon row open HeadDeviceActivity for this device.
            case R.id.iv_device:
            case R.id.rl_icon:
                openHeadDevice();
                break;
        }
    }

    private void openHeadDevice() {
        startActivity(HeadDeviceActivity.createIntent(this, device));
    }


    /**
     * getButton returns the positive button only after show() has built the dialog, which is why
     * the red text color is applied after the first show().
     */
    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delDevice))
                .setMessage(getString(R.string.delDeviceContent))
                .setNegativeButton(getString(R.string.cancelUp), null)
                .setPositiveButton(R.string.deleteUp, (dialog1, which) -> deleteDevice())
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.tv_red));
        dialog.show();
    }


    /**
     * Deletion can succeed two ways: through an RxBus StringRequest whose data equals this
     * device's uuid, or through the deleteDevice response. Either one dismisses the loading dialog
     * and closes the setting pages.
     */
    private void deleteDevice() {
        showDialog(getString(R.string.loading)).setCancelable(false);

        // also close the page once a bus event for this device arrives
        RxBus.getInstance().toObservable(StringRequest.class)
                .takeFirst(event -> event.data.equals(device.getUuid()))
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<StringRequest>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(StringRequest value) {
                        dismissDialog();
                        clearSettingPages();
                    }
                });
        // The bus listener is attached before this request goes out, so an event published while
        // the request runs is still caught; this subscription lasts until the activity is
        // destroyed.
        DeviceManager.getInstance().deleteDevice(device.getUuid())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Void value) {
                        dismissDialog();
                        clearSettingPages();
                    }
                });
    }

    /**
     * Finishes any open setting screens for the listed device types and then this page, so none of
     * them stays on the activity stack.
     */
    private void clearSettingPages() {
        ActivityStack.getInstance().finishActivityByClass(LightStripSettingActivity.class);
        ActivityStack.getInstance().finishActivityByClass(ProtectorSettingActivity.class);
        ActivityStack.getInstance().finishActivityByClass(ProtectorActivity.class);
        ActivityStack.getInstance().finishActivityByClass(BulbSettingActivity.class);
        ActivityStack.getInstance().finishActivityByClass(OutdoorPlugActivity.class);
        ActivityStack.getInstance().finishActivityByClass(WallSwitchActivity.class);
        finish();
    }
}
