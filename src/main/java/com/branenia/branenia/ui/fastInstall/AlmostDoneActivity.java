/*
 * Drives the last stage of adding a device while a spinner turns. Through LanGateway it reads the
 * device's info, pushes the location when one is known, sends the time and then the chosen home
 * Wi-Fi settings. It then polls the server until that device reports online and finally applies
 * the saved name and icon. Each step starts the next from its success callback, so the order is
 * fixed: readDeviceInfo, sendDeviceTime, sendWifiConfig, waitForDeviceOnline,
 * submitDeviceSettings. deviceUuid from the first step feeds every later call. Early failures open
 * the Wi-Fi failure screen, a failed wait records the failure and then picks a screen by network
 * state, and the naming step opens the done screen whatever its result.
 */
package com.branenia.branenia.ui.fastInstall;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.logging.util.AppLogger;
import com.branenia.lan.LanGateway;
import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.App;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.model.DeviceHead;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.GAEventTime;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.addDevice.AutoConnectActivity;
import com.branenia.branenia.ui.addDevice.ManualConnectWifiActivity;
import com.branenia.branenia.ui.addDevice.BraneniaWifiListActivity;
import com.branenia.branenia.ui.base.MBaseInstallActivity;
import com.branenia.branenia.utils.InstallFailedDeviceStore;
import com.branenia.branenia.utils.TaskQueueManager;
import com.branenia.model.local.LScanInfo;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.utils.StringUtils;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxnet.NetMonitor;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.MiscUtils;
import com.mivira.framework.utils.PrefsManager;
import com.trello.rxlifecycle.android.ActivityEvent;

import dagger.android.AndroidInjection;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AlmostDoneActivity extends MBaseInstallActivity {
    @BindView(R.id.hint)
    TextView hint;
    @BindView(R.id.circular)
    ImageView circular;
    @BindView(R.id.inset)
    ImageView inset;
    /**
     * Read from the intent, or from saved state after recreation; every later step and each next
     * screen receive it.
     */
    private DeviceType deviceType;
    /**
     * Set from the device info reply and used by every later server call and failure record.
     */
    private String deviceUuid;
    /**
     * Started once the device accepts the Wi-Fi config; stopped and sent when the device comes
     * online.
     */
    private GAEvent timingEvent;
    /**
     * The home Wi-Fi chosen earlier, taken from the "choice" extra; it supplies the SSID,
     * password, channel, encryption, cipher and BSSID.
     */
    private LScanInfo scanInfo;
    private ObjectAnimator anim;

    /**
     * Stops the endlessly repeating rotation so it does not run past the activity's end.
     */
    @Override
    protected void onDestroy() {
        if (anim != null) {
            anim.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void beforeCreate() {
        super.beforeCreate();
        AndroidInjection.inject(this);
    }

    /**
     * Saved so initViews can fall back to it when the intent carries no device type.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_almost_done);
        getTitleLayout().setTitle(getString(R.string.almostDoneTitle));
        getTitleLayout().hideLeftIcon();
        getTitleLayout().hideRightButton();
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        // This is only a fallback. If both sources lack the type, deviceType stays null and the
        // next line throws.
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        inset.setImageResource(deviceType.getBindingIcon());
        scanInfo = (LScanInfo) getIntent().getSerializableExtra("choice");
        hint.setText(String.format(getString(R.string.almostDoneSub), getString(deviceType.getName())));

        // One full turn every 1000 ms at constant speed, repeating until onDestroy cancels it.
        anim = ObjectAnimator.ofFloat(circular, "rotation", 0.0f, 360.0f);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();

        // Android reports the current SSID wrapped in double quotes, so they are removed before
        // the match.
        String nowSSID = WifiObservables.getCurrentSsid(this).replaceAll("\"", "");

        // If the phone is already on the device's network, the flow starts at once. Otherwise the
        // user connects manually first, and onActivityResult resumes at readDeviceInfo.
        if (matchesDeviceSsid(deviceType, nowSSID)) {
            readDeviceInfo();
            fetchTrace(TaskQueueManager.getInstance().getOriginDevice());
        } else {
            openManualConnect();
        }

    }

    /**
     * The frame animation on inset starts here, once the window has focus, and only if the device
     * icon is an AnimationDrawable.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Drawable animationDrawable = inset.getDrawable();
        if (animationDrawable instanceof AnimationDrawable) {

            ((AnimationDrawable) animationDrawable).start();
        }
    }

    /**
     * Request code 1000 ties this launch to the check in onActivityResult.
     */
    private void openManualConnect() {
        Intent intent = new Intent(this, ManualConnectWifiActivity.class)
                .putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with code 1000 continues; any other result leaves this screen
        // waiting with the spinner running.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            readDeviceInfo();
        }
    }

    /**
     * First step of the chain. retry(3) resubscribes up to three times, so the info request is
     * tried at most four times before onFailure opens the Wi-Fi failure screen.
     */
    private void readDeviceInfo() {
        LanGateway.getInstance().getDeviceInfo()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<OriginDevice>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        AppLogger.trace();
                        goToWifiFailScreen();
                        showToast(msg + getString(R.string.getDevInfoFailed));
                    }

                    @Override
                    public void onSuccess(final OriginDevice data) {
                        // Stored for every later call; the reply nests the hardware uuid under
                        // system.hardware.
                        deviceUuid = data.system.hardware.uuid;
                        Location location = ((App) getApplication()).lastLocation;
                        // Location is optional. Without a last known fix the time step runs at
                        // once; with one, the result of setLocation is ignored because both
                        // callbacks go on to sendDeviceTime.
                        if (location != null) {
                            LanGateway.getInstance()
                                    .setLocation(location.getLongitude(), location.getLatitude())
                                    .compose(RxSchedulers.executorToMain())
                                    .compose(bindToLifecycle())
                                    .retry(3)
                                    .subscribe(new ResponseCallback<Void>() {
                                        @Override
                                        public void onFailure(int code, String msg) {
                                            sendDeviceTime();
                                        }

                                        @Override
                                        public void onSuccess(Void data) {
                                            sendDeviceTime();
                                        }
                                    });
                        } else {
                            sendDeviceTime();
                        }
                    }
                });
    }

    /**
     * Sends the current time in seconds with the time zone and time rule stored in preferences
     * under "deviceTz" and "deviceTimeRule". The rule string is first parsed into a JSON array.
     */
    private void sendDeviceTime() {
        String deviceTimeRule = PrefsManager.getInstance().getString("deviceTimeRule", "");
        String deviceTz = PrefsManager.getInstance().getString("deviceTz", "");
        JSONArray jsDeviceTimeRule = JSON.parseArray(deviceTimeRule);
        // After up to four attempts, a failure ends the flow on the Wi-Fi failure screen; success
        // moves on to sendWifiConfig.
        LanGateway.getInstance().setDeviceTime(MiscUtils.getCurrentTimeSeconds(), deviceTz, jsDeviceTimeRule)
                .retry(3).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        AppLogger.trace();
                        goToWifiFailScreen();
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(Void data) {
                        sendWifiConfig();
                    }
                });
    }

    /**
     * The SSID and password are Base64-encoded before sending; channel, encryption, cipher and
     * BSSID are sent as scanInfo holds them.
     */
    private void sendWifiConfig() {
        LanGateway.getInstance().configWifi(
                MiscUtils.base64Encode(scanInfo.getSsid()),
                MiscUtils.base64Encode(scanInfo.getPassword()),
                scanInfo.getChannel(),
                scanInfo.getEncryption(),
                scanInfo.getCipher(),
                scanInfo.getBssid())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Void>() {

                    @Override
                    public void onFailure(int code, String msg) {
                        AppLogger.trace();
                        goToWifiFailScreen();
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(Void data) {
                        // The device has accepted the home Wi-Fi. Timing of the add-to-server
                        // phase starts, the earlier connect and Wi-Fi list screens are closed, and
                        // polling for the device begins.
                        timingEvent = GAEvent.startTimingTask(GACategory.ADD_TO_SERVER_TIME, deviceType.getType());
                        ActivityStack.getInstance().finishActivityByClass(AutoConnectActivity.class);
                        ActivityStack.getInstance().finishActivityByClass(BraneniaWifiListActivity.class);
                        AppLogger.trace();
                        waitForDeviceOnline();
                    }
                });
    }

    /**
     * Stamps the finish time on bindTime and reports a BIND_DEVICE success for this device type.
     */
    private void recordBindSuccess(GAEventTime bindTime) {
        bindTime.setAtTime(new Date());
        onGaEvent(new GAEvent(GACategory.BIND_DEVICE, GAAction.SUCCESS, bindTime, deviceType.getType()));
    }

    /**
     * Submits the device that AutoConnectActivity connected to, then reports a BIND_DEVICE failure
     * with the error code, message and timing.
     */
    private void recordBindFailure(int code, String msg, GAEventTime bindTime) {
        submitDeviceInfo(AutoConnectActivity.connectedDevice);
        trackGaEvent(deviceType.getType().toString(), AutoConnectActivity.connectedDevice, code, msg, bindTime, GACategory.BIND_DEVICE, GAAction.FAIL);
    }

    /**
     * Set when polling starts; onResume checks it so checkWifiDeviceAndPrompt runs only during the
     * wait.
     */
    boolean waitingForDevice = false;

    private void waitForDeviceOnline() {
        final GAEventTime bindTime = new GAEventTime(new Date());
        // Polling loop. Each round waits 10 s and asks the server for the device. After an error
        // or a finished reply it waits 2 s and subscribes again, which repeats the 10 s delay too,
        // so a round takes about 12 s plus request time. Errors are logged and retried without
        // limit. A reply maps to true only for this uuid in the ONLINE state, and takeFirst stops
        // the loop at the first true.
        Observable<Boolean> deviceOnline = DeviceManager.getInstance()
                .refreshDevice(deviceUuid)
                .delaySubscription(10000, TimeUnit.MILLISECONDS)
                .subscribeOn(RxSchedulers.executorScheduler())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        AppLogger.log(throwable);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return observable.delay(2000, TimeUnit.MILLISECONDS);
                    }
                })
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> observable) {
                        return observable.delay(2000, TimeUnit.MILLISECONDS);
                    }
                })
                .map(new Func1<OriginDevice, Boolean>() {
                    @Override
                    public Boolean call(OriginDevice originDevice) {
                        AppLogger.log(originDevice);
                        return originDevice != null && originDevice.uuid.equals(deviceUuid) && originDevice.getOnlineStatus() == OriginDevice.ONLINE;
                    }
                })
                .takeFirst(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        AppLogger.log(aBoolean);
                        return aBoolean;
                    }
                });
        waitingForDevice = true;
        // At most one value comes out, so the 120 s timeout bounds the whole wait to roughly ten
        // rounds.
        deviceOnline.timeout(120000, TimeUnit.MILLISECONDS)

                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Boolean>() {
                    // Failure path, such as the timeout: the trace is cleared, the uuid is stored
                    // as a failed install and the failure is reported.
                    @Override
                    public void onFailure(int code, String msg) {
                        AppLogger.log(msg);
                        // Errors in this bookkeeping are caught so the navigation below still
                        // happens.
                        try {
                            TaskQueueManager.getInstance().clearTrace();
                            InstallFailedDeviceStore.getInstance().addFailedDevice(deviceUuid);
                            recordBindFailure(code, msg, bindTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        checkNetworkAndNavigate();
                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        // takeFirst only lets true through, so this check passes for every value
                        // that arrives.
                        if (data) {
                            try {
                                InstallFailedDeviceStore.getInstance().removeFailedDevice(deviceUuid);
                                TaskQueueManager.getInstance().clearTrace();
                                // Stores the Wi-Fi password in the "WIFI_CONFIG" preferences,
                                // keyed by the BSSID with ':' and '-' removed; e.g.
                                // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
                                new PrefsManager("WIFI_CONFIG").putString(scanInfo.getBssid().replaceAll(":", "").replaceAll("-", ""), scanInfo.getPassword());
                                timingEvent.stopTimingTask();
                                recordBindSuccess(bindTime);
                                onGaEventSent(timingEvent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Placed outside the try, so the name and icon are still sent if the
                            // bookkeeping above throws.
                            submitDeviceSettings();
                        }
                    }
                });
        // Runs checkWifiDeviceAndPrompt once, 20 s after polling starts; onResume also runs it
        // while waitingForDevice is set.
        Observable.timer(20000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseCallback<Long>() {
            @Override
            public void onFailure(int i, String s) {
            }

            @Override
            public void onSuccess(Long aLong) {
                checkWifiDeviceAndPrompt();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingForDevice) {
            checkWifiDeviceAndPrompt();
        }
    }

    /**
     * Only the first network state is read: true opens the Wi-Fi failure screen, false the
     * no-network screen.
     */
    private void checkNetworkAndNavigate() {
        NetMonitor.observeNetwork(this).first()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isWifiAvailable) {
                        if (isWifiAvailable) {
                            goToWifiFailScreen();
                        } else {
                            goToNoNetworkScreen();
                        }
                    }
                });
    }

    /**
     * 绑定成功后提交设备初始设置
     */
    private void submitDeviceSettings() {
        AppLogger.trace();
        // Choices saved earlier in preferences, with defaults: icon id "device001", icon type 1,
        // an empty file path, and the device type's default name.
        String deviceIconId = PrefsManager.getInstance().getString("deviceIcon", "device001");
        int iconType = PrefsManager.getInstance().getInt("TYPE", 1);
        String filePath = PrefsManager.getInstance().getString("EXTRA_URL", "");
        String deviceName = PrefsManager.getInstance().getString("deviceName", getString(deviceType.getDefaultName()));


        // Type 1 sends the name and preset icon in one renameDevice call; any other type sets the
        // name first and the icon after it.
        if (iconType == 1) {
            saveDeviceNameAndIcon(deviceIconId, deviceName);
        } else {
            uploadDeviceIconAndName(deviceIconId, iconType, filePath, deviceName);
        }
    }

    /**
     * 修改设备名字和图标
     */
    private void saveDeviceNameAndIcon(String deviceIconId, final String deviceName) {
        // Best effort. After up to four attempts, both success and failure stop the spinner and
        // open the done screen.
        DeviceManager.getInstance().renameDevice(deviceUuid, deviceName, deviceIconId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        AppLogger.log(msg);
                        circular.clearAnimation();
                        goToDoneScreen();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        AppLogger.trace();
                        circular.clearAnimation();
                        goToDoneScreen();
                    }
                });
    }

    /**
     * 上传设备图标并修改设备名字
     */
    private void uploadDeviceIconAndName(final String deviceIconId, final int iconType,
                                         final String filePath, final String deviceName) {
        // The icon step runs only after the name is set. retry(3) comes after flatMap, so a
        // failing icon step resubscribes the whole chain and sets the name again.
        DeviceManager.getInstance().setDeviceName(deviceUuid, deviceName)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.executorToMain())
                .flatMap(aVoid -> {
                    Observable observable;
                    // A taken photo with a path is uploaded. Otherwise the preset icon id is set,
                    // which includes a photo type with an empty path.
                    if (iconType == DeviceHead.TYPE_TAKE_PHOTO && !StringUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // The new file name is the current millisecond time plus the suffix from
                        // the first dot of the name; e.g. "head.jpg" at time 12345 gives
                        // "12345.jpg", and "a.b.png" keeps ".b.png".
                        String customUri = System.currentTimeMillis() + file.getName().substring(file.getName().indexOf("."), file.getName().length());
                        // The upload path is "<uuid>/<new name>". After the upload, the device
                        // icon is set to the S3 prefix followed by that same path.
                        String path = buildDeviceIconPath(String.format("%s/%s", deviceUuid, customUri));

                        observable = uploadFile(file, path)
                                .compose(RxSchedulers.executorToMain())
                                .concatMap((Func1) object -> DeviceManager.getInstance().setUserDeviceIcon(deviceUuid, String.format("%s%s", awsHelper.getS3Prefix(), path)).compose(RxSchedulers.executorToMain()));
                    } else {
                        observable = DeviceManager.getInstance().setDeviceIcon(deviceUuid, deviceIconId).compose(RxSchedulers.executorToMain());
                    }
                    return observable;
                }).retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Object>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        AppLogger.log(msg);
                        circular.clearAnimation();
                        goToDoneScreen();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        AppLogger.trace();
                        circular.clearAnimation();
                        goToDoneScreen();
                    }
                });
    }

    /**
     * Sends the stop-timing event before leaving, and passes the device type on to DoneActivity.
     */
    private void goToDoneScreen() {
        this.onGaEventSent(GAEvent.stopTiming());
        circular.clearAnimation();
        Intent intent = new Intent(AlmostDoneActivity.this, DoneActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
        finish();
    }

    private void goToNoNetworkScreen() {
        circular.clearAnimation();
        Intent intent = new Intent(AlmostDoneActivity.this, SetWifiFailNoNetActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
        finish();
    }

    private void goToWifiFailScreen() {
        circular.clearAnimation();
        Intent intent = new Intent(AlmostDoneActivity.this, SetWifiFailActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
        finish();
    }

    /**
     * Back does nothing on this screen; the title bar's left icon is hidden as well.
     */
    @Override
    public void onBackPressed() {
    }
}
