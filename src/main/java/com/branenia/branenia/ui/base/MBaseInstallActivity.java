/*
 * Shared base for the device installation screens. It fetches a diagnostic trace from the device
 * over the LAN and decides, per hardware type and firmware version, whether a firmware upgrade
 * must come before setup. It also builds the upgrade itself. The dialogs lead to
 * LocalFirmwareUpgradeActivity, first passing through ManualConnectWifiActivity when the phone is
 * not on the device's network, or back to MainActivity. Upgrade attempt counts per MAC are kept in
 * a static map here, and the asset-loaded lists are cached in static fields of AddStep1Activity,
 * so both outlive any single activity.
 */
package com.branenia.branenia.ui.base;

import com.logging.util.AppLogger;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branenia.data.account.AccountManager;
import com.branenia.enums.DeviceModel;
import com.branenia.enums.DeviceRegion;
import com.branenia.enums.ProtocolType;
import com.branenia.lan.LanGateway;
import com.branenia.branenia.App;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.GAEventTime;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.addDevice.AddStep1Activity;
import com.branenia.branenia.ui.addDevice.AutoConnectActivity;
import com.branenia.branenia.ui.addDevice.LocalFirmwareUpgradeActivity;
import com.branenia.branenia.ui.addDevice.ManualConnectWifiActivity;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.utils.InstallFailedDeviceStore;
import com.branenia.branenia.utils.TaskQueueManager;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.config.Trace;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.StringUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public abstract class MBaseInstallActivity extends MBaseActivity {

    /**
     * Continuation that onActivityResult runs after the Wi-Fi setup screen returns OK.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * Counts upgradeFirmware calls per device MAC address for the life of the process. A MAC seen
     * again is reported as a failed upgrade.
     */
    private static Map<String, Integer> failCounts = new HashMap<>();

    /**
     * Set by startWifiSetup and read in onActivityResult. A newer setup replaces any earlier
     * callback that was never run.
     */
    Callback callback;

    /**
     * Does nothing while TaskQueueManager already holds a trace, so at most one successful fetch
     * is stored at a time.
     */
    protected void fetchTrace(OriginDevice originDevice) {
        if (!TaskQueueManager.getInstance().hasTrace()) {
            // A trace is fetched in four cases: a null device, any type other than MSS110, an
            // MSS110 whose subtype is not US, and a US MSS110 whose firmware version with dots
            // removed is at least 115. For example, "1.1.4" becomes 114 and is skipped, while
            // "1.1.5" becomes 115 and is fetched.
            boolean shouldFetchTrace = originDevice == null ||
                    !originDevice.system.hardware.getType().equals(DeviceModel.MSS110.toString()) ||
                    !originDevice.system.hardware.getSubType().equals(DeviceRegion.US.toString()) ||
                    Integer.valueOf(originDevice.system.firmware.version.replaceAll("\\.", "")) >= 115;

            if (shouldFetchTrace) {
                // The device address is the authority part of the stored baseLanUrl preference.
                // The request is resubscribed up to three times on error and is dropped once the
                // activity is destroyed.
                LanGateway.getInstance()
                        .fetchTrace(android.net.Uri.parse(com.mivira.framework.utils.PrefsManager.getInstance().getString("baseLanUrl", "")).getAuthority())
                        .retry(3L)
                        .compose(RxSchedulers.executorToMain())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ResponseCallback<Trace>() {
                            // Errors are dropped without storing anything or telling the user.
                            @Override
                            public void onFailure(int code, String message) {
                            }

                            @Override
                            public void onSuccess(Trace response) {
                                AppLogger.log("Install trace.." + response);
                                if (response != null) {
                                    // The trace is stored whatever its code and is tied to
                                    // originDevice, which may be null here.
                                    TaskQueueManager.getInstance().setTrace(response, originDevice);

                                    // Only a non-zero code for a known device is reported, with
                                    // the trace data attached.
                                    if (response.getCode() != 0 && originDevice != null) {
                                        GAEventTime gaEventTime = new GAEventTime();
                                        Map<String, Object> extra = new HashMap<>();
                                        extra.put("trace", response.getData());

                                        trackGaEventWithExtra(originDevice.system.hardware.type, originDevice, response.getCode(),
                                                response.getInfo(), gaEventTime, GACategory.BIND_FAIL_TRACE,
                                                GAAction.CODE, extra);
                                    }
                                }
                            }
                        });
            }
        }
    }

    protected boolean isConnectedToDeviceWifi(DeviceType type) {
        // Every double quote is removed from the current SSID before it is matched against the
        // device type.
        String ssid = WifiObservables.getCurrentSsid(this).replaceAll("\"", "");
        return matchesDeviceSsid(type, ssid);
    }

    /**
     * The callback is remembered before launching, because the result only arrives later in
     * onActivityResult under request code 1000.
     */
    private void startWifiSetup(DeviceType type, Callback callback) {
        this.callback = callback;

        Intent intent = new Intent(this, ManualConnectWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", type);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 1000 runs the callback. A cancelled setup leaves the
        // callback stored but never called.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Shows a non-cancelable dialog on the UI thread. On confirm, the upgrade opens directly when
     * the phone is already on the device's Wi-Fi, and otherwise Wi-Fi setup runs first. On cancel,
     * the app returns to MainActivity with the activity stack cleared.
     */
    protected void promptFirmwareUpdate(OriginDevice originDevice, DeviceType type, Callback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = showTwoButtonDialog(getString(R.string.updateFirmware),
                        getString(R.string.updateFirmwareDesc),
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isConnectedToDeviceWifi(type)) {
                                    openFirmwareUpgrade(originDevice, type);
                                } else {
                                    // Without a callback from the caller, a successful Wi-Fi setup
                                    // opens the firmware upgrade, just as the already-connected
                                    // branch does.
                                    startWifiSetup(type, callback != null ? callback : () -> openFirmwareUpgrade(originDevice, type));
                                }
                            }
                        },
                        getString(R.string.Cancel),
                        (dialogInterface, i) -> {
                            ActivityStack.getInstance().startActivityClearingStack(MainActivity.class);
                        });

                // Because the dialog is not cancelable, back or an outside tap cannot dismiss it;
                // the user has to pick one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Posts the dialog to the UI thread, so callers on background threads can use it. The message
     * names the device type through its string resource.
     */
    protected void showSwitchTypeDialog(DeviceType type, DialogInterface.OnClickListener confirmListener,
                                        DialogInterface.OnClickListener declineListener) {
        runOnUiThread(() -> {
            // The "yes" button runs confirmListener and "no" runs declineListener, so
            // callers must pass them in that order.
            AlertDialog dialog = showTwoButtonDialog("",
                    getString(R.string.switchDeviceTypeDesc, getString(type.getName())),
                    getString(R.string.yes),
                    confirmListener,
                    getString(R.string.no),
                    declineListener);

            dialog.setCancelable(false);
            dialog.show();
        });
    }

    private void openFirmwareUpgrade(OriginDevice originDevice, DeviceType type) {
        Intent upgradingIntent;
        upgradingIntent = new Intent(this, LocalFirmwareUpgradeActivity.class);
        upgradingIntent.putExtra("EXTRA_DEVICE_TYPE", type);
        upgradingIntent.putExtra("EXTRA_DEVICE", originDevice);
        startActivity(upgradingIntent);

        // This screen finishes after starting the upgrade, so going back from the upgrade screen
        // skips it.
        finish();
    }

    /**
     * Decides by hardware type whether the device must be upgraded before installation; any type
     * not listed here yields false. Firmware versions are compared as integers with the dots
     * removed, so "1.1.10" becomes 1110 and "1.1.5" becomes 115.
     */
    protected boolean needsUpgrade(OriginDevice originDevice, String phoneLanIp) {
        boolean forceUpgrade = false;
        int version = Integer.valueOf(originDevice.system.firmware.version.replaceAll("\\.", ""));

        // MSS110 needs a non-empty phoneLanIp and a US subtype, plus either a "10.0.0" prefix with
        // version exactly 112, or hardware version 1.x below 1126 with an earlier failed install.
        if (originDevice.system.hardware.getType().equals(DeviceModel.MSS110.toString())
                && !StringUtils.isEmpty(phoneLanIp)
                && ((phoneLanIp.startsWith("10.0.0") && version == 112) ||
                (version < 1126 && originDevice.system.hardware.version.startsWith("1") && InstallFailedDeviceStore.getInstance().isInstallFailed(originDevice.system.hardware.uuid)))
                && originDevice.system.hardware.subType.equals(DeviceRegion.US.toString())) {
            forceUpgrade = true;
        } else if (originDevice.system.hardware.getType().equals(DeviceModel.MSS425.toString())) {
            if (!AutoConnectActivity.wifiSsidFlags.containsKey(originDevice.system.hardware.macAddress)
                    && version < 1110
                    && originDevice.system.hardware.version.startsWith("1")
                    && originDevice.system.hardware.subType.equals(DeviceRegion.US.toString())) {
                forceUpgrade = true;
            }
        } else if (originDevice.system.hardware.getType().equals(DeviceModel.MSS510.toString())) {
            // MSS510 is forced on US hardware 1.x below 1112, with no failure or flag check.
            if (version < 1112
                    && originDevice.system.hardware.version.startsWith("1")
                    && originDevice.system.hardware.subType.equals(DeviceRegion.US.toString())) {
                forceUpgrade = true;
            }
        } else if (originDevice.system.hardware.getType().equals(DeviceModel.MSS425F.toString())) {
            // MSS425F has no subtype check. For example, "1.1.4" gives 114, which is below 115 and
            // forces the upgrade on hardware 1.x when no SSID flag exists for the MAC.
            if (!AutoConnectActivity.wifiSsidFlags.containsKey(originDevice.system.hardware.macAddress)
                    && version < 115
                    && originDevice.system.hardware.version.startsWith("1")) {
                forceUpgrade = true;
            }
        } else if (originDevice.system.hardware.getType().equals(DeviceModel.MSS210.toString())) {
            // MSS210 and MSS310 are forced only after an earlier failed install of this uuid on
            // hardware 1.x, below 1110 and 1114 respectively.
            if (version < 1110
                    && originDevice.system.hardware.version.startsWith("1")
                    && InstallFailedDeviceStore.getInstance().isInstallFailed(originDevice.system.hardware.uuid)) {
                forceUpgrade = true;
            }
        } else if (originDevice.system.hardware.getType().equals(DeviceModel.MSS310.toString())) {
            if (version < 1114
                    && originDevice.system.hardware.version.startsWith("1")
                    && InstallFailedDeviceStore.getInstance().isInstallFailed(originDevice.system.hardware.uuid)) {
                forceUpgrade = true;
            }
        } else if (originDevice.system.hardware.getType().equals(DeviceModel.MSS426S.toString())) {
            // MSS426S is forced on hardware 2.x whose uuid appears in the asset list, whatever its
            // firmware version.
            if (originDevice.system.hardware.version.startsWith("2") && loadMss426sUuids().contains(originDevice.system.hardware.uuid)) {
                forceUpgrade = true;
            }
        } else {
            forceUpgrade = false;
        }

        return forceUpgrade;
    }

    /**
     * Reads mss426s_uuids.json from assets once and fills both the uuid list and the MAC list on
     * AddStep1Activity from the file's two keys. Later calls return the cached uuid list while it
     * is non-empty.
     */
    protected List<String> loadMss426sUuids() {
        if (AddStep1Activity.uuids.size() == 0) {
            try {
                InputStream inputStream = getResources().getAssets().open("mss426s_uuids.json");
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String json = new String(buffer);
                JSONObject jsonObject = JSON.parseObject(json);
                String uuidsJson = jsonObject.getString("mss426s_uuids");
                AddStep1Activity.macs = JSON.parseArray(jsonObject.getString("mss426f_macs"), String.class);
                AddStep1Activity.uuids = JSON.parseArray(uuidsJson, String.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return AddStep1Activity.uuids;
    }

    /**
     * Loads exactly as loadMss426sUuids does, including the uuid-list emptiness test, but returns
     * the MAC list.
     */
    protected List<String> loadMss426fMacs() {
        if (AddStep1Activity.uuids.size() == 0) {
            try {
                InputStream inputStream = getResources().getAssets().open("mss426s_uuids.json");
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                String json = new String(buffer);
                JSONObject jsonObject = JSON.parseObject(json);
                String uuidsJson = jsonObject.getString("mss426s_uuids");
                AddStep1Activity.macs = JSON.parseArray(jsonObject.getString("mss426f_macs"), String.class);
                AddStep1Activity.uuids = JSON.parseArray(uuidsJson, String.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return AddStep1Activity.macs;
    }

    @NonNull
    protected String getServerUrl(OriginDevice originDevice) {
        String serviceUrl = AccountManager.getInstance().getHost();
        if (App.isProduction()) {
            // For example, a US MSS110 with firmware "1.1.4" gives 114 and takes the fixed host,
            // while "1.1.5" keeps the account host.
            serviceUrl = (originDevice.system.hardware.getType().equals(DeviceModel.MSS110.toString()))
                    && originDevice.system.hardware.getSubType().equals(DeviceRegion.US.toString())
                    && (Integer.valueOf(originDevice.system.firmware.version.replaceAll("\\.", "")) < 115)
                    ? "smart.iot-vendor.example" : serviceUrl;
        }
        return serviceUrl;
    }

    /**
     * A plain prefix test against the string resource that the device type names as its SSID
     * prefix.
     */
    protected boolean matchesSsid(DeviceType deviceType, String ssid) {
        return ssid.startsWith(getString(deviceType.getSsidPrefix()));
    }

    protected boolean isMss110Or210(DeviceType deviceType) {
        return (deviceType.getModels().contains(DeviceModel.MSS110)
                || deviceType.getModels().contains(DeviceModel.MSS210));
    }

    /**
     * Counts the attempt and reports repeats, then reads the whole asset file into memory and
     * returns an Observable chosen by protocol type. The upgrade does not start until the caller
     * subscribes. For any other protocol, or when the asset cannot be read, the Observable emits a
     * single null item instead of an upgrade.
     */
    protected Observable<Void> upgradeFirmware(OriginDevice originDevice, String fileName,
                                               DeviceModel model) {
        // The first call for a MAC stores 1. A third call stores 3 and is reported with that
        // count.
        Integer failCount = failCounts.get(originDevice.system.hardware.macAddress);
        failCount = failCount == null ? 1 : failCount + 1;
        failCounts.put(originDevice.system.hardware.macAddress, failCount);

        // track upgrade fail.
        if (failCount > 1) {
            // The event carries the MSS110 type name and the current attempt count.
            GAEventTime gaEventTime = new GAEventTime();

            trackGaEvent(DeviceModel.MSS110.toString(), originDevice, failCount,
                    GAAction.FAIL.toString(), gaEventTime, GACategory.LOCAL_UPGRADE_FAIL, GAAction.FAIL);
        }

        AssetManager assetManager = getResources().getAssets();
        Observable ob;
        try {
            InputStream inputStream = assetManager.open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            if (originDevice.protocolType() == ProtocolType.PROTOCOL_7688) {
                // PROTOCOL_7688 devices receive the buffer in a single upgrade request,
                // resubscribed up to three times on error.
                ob = LanGateway.getInstance()
                        .upgradeFirmware(buffer)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .compose(RxSchedulers.executorToMain())
                        .retry(3L);
            } else if (originDevice.protocolType() == ProtocolType.PROTOCOL_7687) {
                // PROTOCOL_7687 devices are reset first, and concatMap uploads the buffer only
                // after the reset emits. The retry covers the reset alone. A reset that still
                // fails after retrying shows a toast, and the error then reaches the subscriber.
                ob = LanGateway.getInstance()
                        .resetDevice()
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .compose(RxSchedulers.executorToMain())
                        .retry(3L)
                        .doOnError((Action1<Throwable>) throwable -> {
                            showToast("Update failed.");
                        }).concatMap((rx.functions.Func1) ((rx.functions.Func1<Void, Observable>) ignore ->
                                LanGateway.getInstance()
                                        .uploadMt7687Firmware(buffer)
                                        .compose(RxSchedulers.executorToMain())));
            } else {
                ob = Observable.just((Object) null);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ob = Observable.just((Object) null);
        }

        return ob;
    }

    /**
     * Non-cancelable dialog showing the password-too-long hint. Update opens the firmware upgrade
     * and finishes this screen; cancel only dismisses the dialog.
     */
    protected void showPasswordTooLongDialog(OriginDevice originDevice, DeviceType type) {
        AlertDialog dialog = showTwoButtonDialog("",
                getString(R.string.passwordTooLongHint),
                getString(R.string.update),
                (dialogInterface, which) -> openFirmwareUpgrade(originDevice, type),
                getString(R.string.cancelUp),
                (dialogInterface, which) -> dialogInterface.dismiss());

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Works like showPasswordTooLongDialog but shows the password-character message.
     */
    protected void showPasswordContainsCharacterDialog(OriginDevice originDevice, DeviceType type) {
        AlertDialog dialog = showTwoButtonDialog("",
                getString(R.string.passwordContainsCharacter),
                getString(R.string.update),
                (dialogInterface, which) -> openFirmwareUpgrade(originDevice, type),
                getString(R.string.cancelUp),
                (dialogInterface, which) -> dialogInterface.dismiss());

        dialog.setCancelable(false);
        dialog.show();
    }
}
