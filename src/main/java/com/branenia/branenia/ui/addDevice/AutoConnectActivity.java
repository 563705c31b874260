/*
 * Runs the automatic step that joins the phone to a device's own Wi-Fi hotspot, reads the device's
 * system info over the LAN and sends it the account's server settings through configKey. On start
 * it spins a progress ring and checks the current SSID. If the SSID already matches the device
 * type, it queries the device at once. Otherwise it asks for coarse location on API 23 and above,
 * checks that location services are on, and scans for hotspots. One matching hotspot is joined and
 * handled by a single Rx chain that covers connect, query, type check, upgrade check and
 * configKey; several matches go to a list screen, and none ends the screen. Results are handed on
 * through public static fields, and the flow ends in the naming screen, the error screen, the
 * manual-connect screen or a firmware upgrade prompt.
 */
package com.branenia.branenia.ui.addDevice;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import butterknife.BindView;

import com.logging.util.AppLogger;
import com.branenia.lan.LanClient;
import com.branenia.lan.LanGateway;
import com.branenia.data.account.AccountManager;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.GAEventTime;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.base.MBaseInstallActivity;
import com.branenia.branenia.ui.fastInstall.NameDeviceActivity;
import com.branenia.branenia.utils.LocationUtils;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.NetworkUtils;
import com.mivira.framework.utils.AppSettingsUtil;
import com.mivira.framework.utils.permission.XiaomiPermissionFunc;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用来快速连接Meross的热点，需要部分权限
 */
public class AutoConnectActivity extends MBaseInstallActivity {
    /**
     * Ring image spun by the rotate animator while connecting; bound by
     * AutoConnectActivity_ViewBinding from R.id.circular.
     */
    @BindView(R.id.circular)
    ImageView circular;
    /**
     * Shows the device type's connecting icon; if that drawable is an AnimationDrawable,
     * onWindowFocusChanged starts it.
     */
    @BindView(R.id.inset)
    ImageView inset;
    /**
     * Passed to needsUpgrade at every firmware check in this class; it starts empty, and being
     * public static it can be set or read from other classes.
     */
    public static String phoneLanIp = "";
    public static Map<String, Boolean> wifiSsidFlags = new HashMap<>();

    /**
     * 配网所用设备热点的SSID（去掉引号）
     */
    public static String connectedSsid = "";
    /**
     * Created in initViews before startConnecting runs, because requestLocationPermissionAndScan
     * needs it and can be reached straight from startConnecting.
     */
    private RxPermissions rxPermissions;
    /**
     * Read from the intent or saved state. It is replaced by the reported type when the user
     * accepts the switch-type dialog, and setType then narrows it to the exact model.
     */
    private DeviceType deviceType;
    /**
     * Assigned only once the device has answered and passed the checks. Failure handlers read it,
     * so it can still be null there when the device never answered.
     */
    private OriginDevice currentDevice;
    /**
     * Set just before credentials are sent to a device that needs no firmware upgrade.
     */
    public static OriginDevice connectedDevice;
    /**
     * Set instead of connectedDevice when a firmware upgrade is prompted, together with
     * alreadyConnected = true.
     */
    public static OriginDevice pendingDevice;
    /**
     * Set when a firmware upgrade prompt takes over. Every configKey success handler checks it so
     * the naming screen is not opened on top of the upgrade flow.
     */
    private boolean alreadyConnected = false;
    /**
     * Built in startConnecting. It is cancelled on permission denial and in onDestroy, because an
     * INFINITE animator keeps running until it is cancelled.
     */
    private ObjectAnimator rotate;

    @Override
    protected void onDestroy() {
        if (rotate != null) {
            rotate.cancel();
        }
        super.onDestroy();
    }

    /**
     * Keeps deviceType across recreation so initViews can restore it when the intent no longer
     * carries it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    /**
     * Order matters: deviceType must be resolved before the title and icon lines dereference it,
     * and startConnecting must come last, after rxPermissions and the bound views exist. If
     * neither the intent nor saved state holds a type, getName() throws.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auto);
        {
            // Clears the static hotspot name so a value from an earlier run is not read before
            // this run sets it.
            connectedSsid = "";
            deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
            if (deviceType == null && savedInstanceState != null) {
                deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
            }
            // The step4title format string receives the device type's localized name as its single
            // argument.
            getTitleLayout().setTitle(String.format(getString(R.string.step4title), getString(deviceType.getName())));
        }
        getTitleLayout().hideLeftIcon();
        getTitleLayout().hideRightButton();

        {
            inset.setImageDrawable(getResources().getDrawable(deviceType.getConnectingIcon()));
            rxPermissions = new RxPermissions(this);
            startConnecting();
        }
    }

    /**
     * True only while ManualConnectWifiActivity is open for result; onActivityResult acts on
     * request code 1000 only when it is set.
     */
    boolean waitingManualResult = false;

    /**
     * Runs on every focus change, gain or loss. start() is called only when the icon set in
     * initViews is an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Drawable drawable = inset.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            animationDrawable.start();
        }
    }

    /**
     * 检查设备并配置连接Meross设备WiFi热点
     */
    private void queryDeviceAndConfigure(final String ssid) {
        //1.重建一个wifiClient供之后使用
        LanClient.getInstance().rebuildClient();

        //2.获取设备的基本信息
        final GAEventTime eventTime = new GAEventTime(new Date());
        // Any failure here, including the phone not reaching the device, goes to handleConnectFailure,
        // which picks the error screen or the manual flow.
        LanGateway.getInstance().getDeviceSystem()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .timeout(10000L, TimeUnit.MILLISECONDS)
                .retry(3).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    // Reached when the system query fails. timeout sits before retry(3), so each
                    // of up to 4 attempts gets its own 10 s, which is about 40 s at most before
                    // this runs. It clears the log, stamps the end time and records a FAIL event;
                    // currentDevice may still be null here.
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        AppLogger.clear();
                        eventTime.setAtTime(new Date());
                        trackGaEvent(deviceType.getType().toString(), currentDevice, errorCode, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                        handleConnectFailure();
                    }

                    // Looks up the reported hardware type as a DeviceModel. If the model is not
                    // one of the chosen DeviceType's models, the SSID matched but the device is of
                    // another type.
                    @Override
                    public void onSuccess(final OriginDevice device) {
                        //检查是否类型变更了（也就是说虽然连接的WiFi名字一样，但是实际类型已经变更）
                        DeviceModel deviceModel = DeviceModel.find(device.system.hardware.type);
                        if (!deviceType.getModels().contains(deviceModel)) {
                            //提示类型变更
                            final DeviceType type = DeviceType.find(device.getDeviceType());
                            // Positive button: adopt the reported type and continue as if it had
                            // matched. Negative button: pop the stack back to AddStep1Activity and
                            // close this screen.
                            showSwitchTypeDialog(type, (dialog, which) -> {
                                //执行后续操作
                                deviceType = type;
                                deviceType.setType(deviceModel);
                                onDeviceConnected(device, eventTime, ssid);
                            }, (dialog, which) -> {
                                //执行回退
                                ActivityStack.getInstance().popTo(AddStep1Activity.class);
                                finish();
                            });

                        } else {
                            // Stores the exact model inside the matching type before continuing,
                            // so later screens receive the precise model with deviceType.
                            deviceType.setType(deviceModel);
                            onDeviceConnected(device, eventTime, ssid);
                        }

                    }
                });

    }

    /**
     * Shared end of the query path. It either prompts a firmware upgrade, setting alreadyConnected
     * so a configKey success will not open the naming screen, or records a SUCCESS event, fetches
     * the trace and sends the credentials.
     */
    private void onDeviceConnected(final OriginDevice device, GAEventTime eventTime, String ssid) {
        //检查是否需要升级固件
        if (needsUpgrade(device, phoneLanIp)) {
            alreadyConnected = true;
            pendingDevice = device;
            // Hands control to the upgrade flow; no credentials are sent on this branch.
            promptFirmwareUpdate(device, deviceType, null);
        } else {
            connectedDevice = device;

            eventTime.setAtTime(new Date());

            GAEvent connectEvent = new GAEvent(GACategory.CONNECT_DEVICE_WIFI, GAAction.SUCCESS, eventTime, device.getDeviceType());
            onGaEvent(connectEvent);

            fetchTrace(device);

            // getServerUrl picks the URL from the device's reply; user id, key, ports and second
            // host all come from AccountManager inside sendWifiCredentials.
            sendWifiCredentials(ssid, getServerUrl(device));
            currentDevice = device;
        }
    }

    /**
     * Picks the failure screen. If the phone is on the device's hotspot but got no answer, the
     * error screen is shown. Otherwise the user is sent to join the hotspot by hand.
     */
    private void handleConnectFailure() {
        if (isConnectedToDeviceWifi(deviceType)) {
            //手机已经连接到了Meross设备的热点，但是获取不到信息
            openConnectError();
        } else {
            //进入详细的手动界面
            openManualConnect();
        }
    }

    /**
     * Passes deviceType along so the error screen's retry can relaunch this activity with the same
     * type.
     */
    private void openConnectError() {
        Intent intent = new Intent(this, ConnectErrorActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
        finish();
    }

    /**
     * 检查权限并请求
     */
    private void startConnecting() {
        {
            // Spins the ring from 0 to 360 degrees in 1000 ms with a linear interpolator, so it
            // turns at a steady 360 degrees per second.
            rotate = ObjectAnimator.ofFloat(circular, "rotation", 0f, 360f);
            rotate.setDuration(1000);
            rotate.setInterpolator(new LinearInterpolator());
            // INFINITE repeats forever, one full turn per 1000 ms, until clearAnimation or a new
            // animation replaces it.
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.start();
        }

        // matchesSsid decides whether the phone is already on a hotspot of this device type. If
        // so, no permission or scan is needed.
        String ssid = WifiObservables.getCurrentSsid(this);
        if (matchesSsid(deviceType, ssid)) {
            queryDeviceAndConfigure(ssid);
        } else {
            // Not on a matching hotspot, so the flow goes through the location permission,
            // location services and a Wi-Fi scan first.
            requestLocationPermissionAndScan();
        }
    }

    /**
     * 发送WiFi信息到Meross设备
     */
    private void sendWifiCredentials(final String ssid, String url) {
        // Start time for the FAIL event. configKey sends user id, key, the given URL, port, second
        // host and second port, with up to 4 attempts of 10 s each.
        final GAEventTime eventTime = new GAEventTime(new Date());

        //开始发送WiFi信息
        LanGateway.getInstance().configKey(
                AccountManager.getInstance().getUserId(),
                AccountManager.getInstance().getKey(),
                url,
                AccountManager.getInstance().getPort(),
                AccountManager.getInstance().getSecondHost(),
                AccountManager.getInstance().getSecondPort()
        )
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .timeout(10000L, TimeUnit.MILLISECONDS)
                .retry(3).subscribe(new ResponseCallback<Void>() {
            // On failure it logs, records the event (guarded, since currentDevice may be null),
            // stops the ring, opens the error screen and finishes. It still stores the stripped
            // hotspot name.
            @Override
            public void onFailure(int errorCode, String msg) {
                AppLogger.logError(msg);
                try {
                    trackGaEvent(currentDevice.getDeviceType(), currentDevice, errorCode, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                circular.clearAnimation();

                Intent intent = new Intent(AutoConnectActivity.this, ConnectErrorActivity.class);
                intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
                startActivity(intent);
                finish();

                //标记WiFi
                connectedSsid = ssid.replaceAll("\"", "");
            }

            // Skips the naming screen when an upgrade prompt has taken over. The SSID is stored
            // without quote characters, so a value of "Plug-1A" wrapped in quotes becomes Plug-1A.
            @Override
            public void onSuccess(Void response) {
                //成功,关闭所有之前的界面
                if (!alreadyConnected) {
                    //标记WiFi
                    connectedSsid = ssid.replaceAll("\"", "");
                    openNameDevice();
                }
            }
        });
    }

    /**
     * On API 23 and above, coarse location is requested at runtime, 2000 ms after subscribing.
     * Each result is mapped by XiaomiPermissionFunc and delivered on the main thread until
     * destroy.
     */
    private void requestLocationPermissionAndScan() {
        // Below API 23 the permission is granted at install time, so scanning starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            rxPermissions
                    .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .delaySubscription(2000L, TimeUnit.MILLISECONDS)
                    .map(new XiaomiPermissionFunc())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Permission>() {
                        @Override
                        public void call(Permission permission) {
                            handlePermission(permission);
                        }

                        // Granted: scan only if location services are on, otherwise ask the user
                        // to enable them. Denied: stop the ring, then choose between the manual
                        // flow and the settings dialog.
                        public void handlePermission(Permission permission) {
                            if (permission.granted) {
                                //检查位置服务
                                if (LocationUtils.isLocationEnabled(getApplicationContext())) {
                                    scanWifi();
                                } else {
                                    showLocationDialog();
                                }

                            } else {
                                circular.clearAnimation();
                                rotate.cancel();

                                // A rationale flag of true means the user may still be asked
                                // again, so the manual connect screen is offered. A flag of false
                                // after a denial usually means the user chose not to be asked
                                // again, so the dialog points to settings.
                                if (permission.shouldShowRequestPermissionRationale) {
                                    openManualConnect();
                                } else {
                                    showWifiPermissionDialog();
                                }
                            }
                        }
                    });
        } else {
            scanWifi();
        }
    }

    /**
     * Cancel, back and the cancel listener all finish the screen, and outside touches are ignored.
     * Proceed opens location settings with request code 1, which onActivityResult handles.
     */
    private void showLocationDialog() {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.locationEnable)
                .setMessage(getString(R.string.enableLocationDescription))
                .setNegativeButton(R.string.cancelUp, (dialog1, which) -> AutoConnectActivity.this.finish())
                .setPositiveButton(R.string.proceed, (dialog12, which) -> startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1))
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialog1 -> finish());

    }

    /**
     * Request code 1 is the return from location settings. It re-checks the service and shows the
     * dialog again until the service is on or the user cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            //位置服务
            //检查位置服务
            if (LocationUtils.isLocationEnabled(getApplicationContext())) {
                scanWifi();
            } else {
                showLocationDialog();
            }
        }

        // Handled only while waitingManualResult is set, so a code 1000 result with no manual
        // screen open is ignored.
        if (waitingManualResult && requestCode == 1000) {
            // RESULT_OK means the user joined the hotspot by hand, so the device is queried on
            // the current SSID. Cancel goes back through the permission check.
            if (resultCode == Activity.RESULT_OK) {
                queryDeviceAndConfigure(WifiObservables.getCurrentSsid(this));

            } else if (resultCode == Activity.RESULT_CANCELED) {
                //检查权限
                requestLocationPermissionAndScan();
            }
            // Cleared after either outcome so a later result with the same code is not handled
            // twice.
            waitingManualResult = false;

        }
    }

    /**
     * Both buttons send the user to a system settings page, Wi-Fi or app permissions, and close
     * this screen; back also closes it.
     */
    private void showWifiPermissionDialog() {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(R.string.hint)
                .setMessage(R.string.noWifiPermissionNoAutoConnect)
                .setNegativeButton(R.string.chooseWifiMannal, (dialog1, which) -> {
                    AppSettingsUtil.openWifiSettings(AutoConnectActivity.this);
                    finish();
                })
                .setPositiveButton(R.string.go2SettingAuth, (dialog12, which) -> {
                    AppSettingsUtil.openAppSettings(AutoConnectActivity.this);
                    finish();
                })
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialog1 -> finish());
    }

    /**
     * Needs Wi-Fi on, otherwise it shows a toast and finishes. A scan failure finishes the screen
     * without a message. An empty or null list shows a toast and finishes.
     */
    private void scanWifi() {
        if (NetworkUtils.isWifiEnabled()) {
            WifiObservables.observeScanResults(this)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<List<ScanResult>>() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            finish();
                        }

                        @Override
                        public void onSuccess(List<ScanResult> scanResults) {
                            if (scanResults != null && scanResults.size() != 0) {
                                handleScanResults(scanResults);
                                AppLogger.logScanResults(scanResults);
                            } else {
                                showToast(getString(R.string.emptyListCheckPermission));
                                dismissDialog();
                                finish();
                            }
                        }
                    });
        } else {
            showToast(getString(R.string.wifiDisable));
            finish();
        }
    }

    /**
     * Keeps only hotspots whose SSID matches this device type. No match shows a toast and
     * finishes; exactly one match is joined automatically; two or more open
     * BraneniaWifiListActivity.
     */
    private void handleScanResults(final List<ScanResult> scanResults) {
        List<ScanResult> deviceResults = new ArrayList<ScanResult>();
        for (ScanResult r : scanResults) {
            if (matchesSsid(deviceType, r.SSID)) {
                deviceResults.add(r);
            }
        }

        if (deviceResults.size() == 0) {
            showToast(getString(R.string.noBraneniaDetected));
            finish();
        } else if (deviceResults.size() == 1) {
            //只有一个，那么自动连接
            circular.animate().rotation(3600).setDuration(10000).setInterpolator(new LinearInterpolator()).start();
            // Start time for the events of the one-hotspot chain. The ring is given a new 10 s
            // turn of 3600 degrees, about one turn per second.
            final GAEventTime eventTime = new GAEventTime(new Date());
            // Joining the hotspot may take up to 30 s. Each stage below starts only after the
            // previous one emits, because concatMap chains them.
            WifiObservables.connectTo(this, deviceResults.get(0))
                    .timeout(30000L, TimeUnit.MILLISECONDS)
                    .concatMap(new Func1<Void, Observable<OriginDevice>>() {
                        @Override
                        public Observable<OriginDevice> call(Void aVoid) {
                            //WiFi已经连接上了，那么就查询设备的基本信息
                            LanClient.getInstance().rebuildClient();
                            // The 2 s delay lets the new Wi-Fi link settle before the query.
                            // timeout sits after retry(3), so all attempts together get 10 s,
                            // counted from the end of the delay.
                            return LanGateway.getInstance().getDeviceSystem()
                                    .retry(3)
                                    .timeout(10000L, TimeUnit.MILLISECONDS)
                                    .delaySubscription(2000L, TimeUnit.MILLISECONDS);
                        }
                    })
                    .concatMap(new Func1<OriginDevice, Observable<Void>>() {
                        // Three outcomes. A type mismatch shows the dialog and returns an empty
                        // Observable, so the chain ends with no item. An upgrade returns one null
                        // item; the outer onSuccess then sees alreadyConnected and skips the
                        // naming screen. Otherwise the configKey result flows on.
                        @Override
                        public Observable<Void> call(final OriginDevice device) {
                            //检查是否类型变更了（也就是说虽然连接的WiFi名字一样，但是实际类型已经变更）
                            DeviceModel deviceModel = DeviceModel.find(device.system.hardware.type);
                            if (!deviceType.getModels().contains(deviceModel)) {
                                //提示类型变更
                                final DeviceType type = DeviceType.find(device.getDeviceType());
                                // The outer chain has already ended empty, so this listener
                                // repeats the upgrade check and sends configKey itself with its
                                // own subscriber.
                                showSwitchTypeDialog(type, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //执行后续操作
                                        deviceType = type;
                                        deviceType.setType(deviceModel);

                                        // This branch returns after prompting an upgrade, so no
                                        // credentials are sent while the upgrade flow runs.
                                        if (needsUpgrade(device, phoneLanIp)) {
                                            // Set before the prompt so no configKey success later
                                            // opens the naming screen over the upgrade flow.
                                            alreadyConnected = true;
                                            pendingDevice = device;
                                            promptFirmwareUpdate(device, deviceType, null);
                                            return;
                                        }

                                        // Reached only for the new type with no upgrade needed; it
                                        // mirrors the shared path below.
                                        AppLogger.clear();
                                        connectedDevice = device;
                                        currentDevice = device;

                                        fetchTrace(device);

                                        // Here timeout precedes retry(3), so each of up to 4
                                        // attempts gets 10 s, unlike the query above.
                                        LanGateway.getInstance().configKey(
                                                AccountManager.getInstance().getUserId(),
                                                AccountManager.getInstance().getKey(),
                                                getServerUrl(device),
                                                AccountManager.getInstance().getPort(),
                                                AccountManager.getInstance().getSecondHost(),
                                                AccountManager.getInstance().getSecondPort()
                                        )
                                                .timeout(10000L, TimeUnit.MILLISECONDS)
                                                .retry(3)
                                                .compose(RxSchedulers.executorToMain())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new ResponseCallback<Void>() {
                                                    // Same failure handling as the main chain: log,
                                                    // record the event, stop the ring, then pick the
                                                    // error or manual screen.
                                                    @Override
                                                    public void onFailure(int errorCode, String msg) {
                                                        AppLogger.logError(msg);
                                                        try {
                                                            trackGaEvent(device.getDeviceType(), device, errorCode, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                                                            circular.clearAnimation();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        handleConnectFailure();

                                                    }

                                                    // Records SUCCESS and the hotspot name unless an
                                                    // upgrade took over. The try keeps openNameDevice
                                                    // reachable if any step throws.
                                                    @Override
                                                    public void onSuccess(Void response) {
                                                        if (!alreadyConnected) {
                                                            try {
                                                                dismissDialog();
                                                                eventTime.setAtTime(new Date());
                                                                GAEvent connectEvent = new GAEvent(GACategory.CONNECT_DEVICE_WIFI, GAAction.SUCCESS, eventTime, device.getDeviceType());
                                                                onGaEvent(connectEvent);

                                                                //标记WiFi
                                                                connectedSsid = deviceResults.get(0).SSID.replaceAll("\"", "");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            // Opens the naming screen after the hotspot name has
                                                            // been stored in connectedSsid.
                                                            openNameDevice();

                                                        }

                                                    }
                                                });
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    // Returns to the first add-device step and closes this screen
                                    // without sending credentials.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //执行回退
                                        ActivityStack.getInstance().popTo(AddStep1Activity.class);
                                        AutoConnectActivity.this.finish();
                                    }
                                });
                                //直接返回空
                                return Observable.empty();
                            } else {
                                // The model fits the chosen type, so setType narrows it to the
                                // exact model.
                                deviceType.setType(deviceModel);
                                //如果需要固件升级，那么跳转固件升级界面
                                if (needsUpgrade(device, phoneLanIp)) {
                                    alreadyConnected = true;
                                    pendingDevice = device;
                                    promptFirmwareUpdate(device, deviceType, null);
                                    //直接返回空
                                    return Observable.just((Void) null);
                                }
                            }
                            // Normal path: store the device for later screens, fetch its trace,
                            // then send credentials.
                            AppLogger.clear();
                            connectedDevice = device;
                            currentDevice = device;

                            fetchTrace(device);

                            // Returned as the last stage, so its success or failure reaches the
                            // outer subscriber below.
                            return LanGateway.getInstance().configKey(
                                    AccountManager.getInstance().getUserId(),
                                    AccountManager.getInstance().getKey(),
                                    getServerUrl(device),
                                    AccountManager.getInstance().getPort(),
                                    AccountManager.getInstance().getSecondHost(),
                                    AccountManager.getInstance().getSecondPort()
                            )
                                    .timeout(10000L, TimeUnit.MILLISECONDS)
                                    .retry(3);
                        }


                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new ResponseCallback<Void>() {
                        // Reached by a failure or timeout in any stage: joining the hotspot, the
                        // query or configKey.
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            AppLogger.logError(msg);
                            try {
                                // currentDevice is still null when the failure happens before the
                                // device answered. The catch keeps handleConnectFailure reachable.
                                trackGaEvent(currentDevice.getDeviceType(), currentDevice, errorCode, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                                circular.clearAnimation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            handleConnectFailure();

                        }

                        // Also runs for the null item emitted after an upgrade prompt.
                        // alreadyConnected is true then, so nothing happens.
                        @Override
                        public void onSuccess(Void response) {
                            if (!alreadyConnected) {
                                try {
                                    dismissDialog();
                                    eventTime.setAtTime(new Date());
                                    GAEvent connectEvent = new GAEvent(GACategory.CONNECT_DEVICE_WIFI, GAAction.SUCCESS, eventTime, currentDevice.getDeviceType());
                                    onGaEvent(connectEvent);

                                    //标记WiFi
                                    connectedSsid = deviceResults.get(0).SSID.replaceAll("\"", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                openNameDevice();
                            }

                        }
                    });
        } else {
            // Two or more hotspots match, so the user picks one on BraneniaWifiListActivity and
            // this screen closes.
            circular.clearAnimation();

            Intent intent = new Intent(this, BraneniaWifiListActivity.class);
            intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
            // The cast holds because deviceResults was built as an ArrayList, and ScanResult is
            // Parcelable.
            intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) deviceResults);
            startActivity(intent);
            finish();
        }

    }

    /**
     * 进入详细界面手动连WiFi
     */
    private void openManualConnect() {
        // Set before launching, and this screen stays open so that onActivityResult receives
        // request code 1000.
        waitingManualResult = true;
        Intent intent = new Intent(this, ManualConnectWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivityForResult(intent, 1000);
    }

    /**
     * Closes the earlier add-device steps so they are not left behind the naming screen, then
     * opens it with the final deviceType and finishes this screen.
     */
    private void openNameDevice() {
        circular.clearAnimation();

        //finish 这些界面
        ActivityStack.getInstance().finishActivityByClass(AddStep1Activity.class);
        ActivityStack.getInstance().finishActivityByClass(AddStep2Activity.class);
        ActivityStack.getInstance().finishActivityByClass(AddStep3Activity.class);

        //设备命名
        Intent intent = new Intent(this, NameDeviceActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);

        finish();

        showToast(getString(R.string.connectBraneniaWifiSucceed));

    }

    /**
     * super is not called, so back does nothing and the screen closes only through the flows
     * above.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }
}
