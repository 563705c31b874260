/*
 * Lists scanned Wi-Fi networks for the chosen device type. When the user taps an open network
 * whose SSID fits that type, it joins the network, reads the device's system info over the LAN,
 * sends it the account key and server settings, and then opens NameDeviceActivity. connectWifi
 * builds that Rx chain. After the device answers, the code takes one of three branches: the
 * reported hardware model belongs to another type (ask to switch), the firmware needs an upgrade,
 * or the device can be configured directly. Failures go through handleConnectFailure, which opens
 * either the error page or ManualConnectWifiActivity; an OK result from the latter runs
 * configureDeviceAfterManualJoin, which repeats the query-and-configure steps without joining.
 * deviceType, originDevice and autoConnected are shared by these paths, and AutoConnectActivity's
 * static fields receive the chosen SSID and device.
 */
package com.branenia.branenia.ui.addDevice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.AppLogger;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.branenia.data.account.AccountManager;
import com.branenia.lan.LanClient;
import com.branenia.lan.LanGateway;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.adapter.ScanResultAdapter;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.GAEventTime;
import com.branenia.branenia.model.ga.enums.GAAction;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.base.MBaseInstallActivity;
import com.branenia.branenia.ui.fastInstall.NameDeviceActivity;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.reaper.rxwifi.WifiObservables;
import com.mivira.framework.utils.ClickFilter;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BraneniaWifiListActivity extends MBaseInstallActivity {

    @BindView(R.id.tv_bottom)
    View bottom;
    @BindView(R.id.desc)
    TextView description;
    private ResponseCallback<Void> connectListener;
    /**
     * Set to true whenever a firmware upgrade prompt is shown; while true,
     * connectListener.onSuccess skips the analytics, naming screen and toast. Nothing in this
     * class sets it back to false.
     */
    private boolean autoConnected = false;

    /**
     * Comes from the "list" intent extra; the adapter shows this same list and the item click
     * indexes into it.
     */
    private List<ScanResult> scanResults;
    private ScanResultAdapter wifiListAdapter;
    /**
     * The device accepted for configuration; null until a configure branch runs, so every
     * analytics call falls back to deviceType.getType() while it is null.
     */
    private OriginDevice originDevice;

    private DeviceType deviceType;


    /**
     * Saves deviceType so initViews can still find it when the activity is recreated and the
     * intent lacks the extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_DEVICE_TYPE", deviceType);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_wifilist);
        // Cleared on every start so a previous session's SSID is not left in the shared static
        // field before the user picks a network here.
        AutoConnectActivity.connectedSsid = "";
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());

        // The intent extra wins and saved state is only read when the extra is missing; deviceType
        // must end up non-null because the next lines dereference it.
        deviceType = (DeviceType) getIntent().getSerializableExtra("EXTRA_DEVICE_TYPE");
        if (deviceType == null && savedInstanceState != null) {
            deviceType = (DeviceType) savedInstanceState.getSerializable("EXTRA_DEVICE_TYPE");
        }
        getTitleLayout().setTitle(String.format(getString(R.string.step5title), getString(deviceType.getName())));
        description.setText(String.format(getString(R.string.step5sub), getString(deviceType.getName())));

        scanResults = getIntent().getParcelableArrayListExtra("list");

        mRvList.setHasFixedSize(true);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        wifiListAdapter = new ScanResultAdapter(R.layout.item_wifi_branenia, scanResults, deviceType);
        // A full-width view half a dp tall used as the list header, giving a thin line above the
        // first row.
        View view = new View(this);
        view.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_0_5)));
        wifiListAdapter.addHeaderView(view);
        mRvList.setAdapter(wifiListAdapter);
        mRvList.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider().sizeResId(R.dimen.dp_0_5).colorResId(R.color.div).build());
        mRvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                connectWifi(scanResults.get(position));
            }
        });
        // The bottom link stays visible only for device types that isMss110Or210 accepts.
        if (!isMss110Or210(deviceType)) {
            bottom.setVisibility(View.GONE);
        }

    }

    /**
     * ClickFilter.acceptClick drops repeated taps; the information page receives the same device
     * type.
     */
    @OnClick(R.id.tv_bottom)
    public void onClick(View v) {
        if (ClickFilter.acceptClick()) {
            Intent intent = new Intent(this, BraneniaInformationActivity.class);
            intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
            startActivity(intent);
        }
    }

    @BindView(R.id.rv_wifilist)
    RecyclerView mRvList;

    /**
     * Set only when ManualConnectWifiActivity is opened from this flow, so onActivityResult
     * ignores unrelated results.
     */
    boolean awaitingManualConnect = false;

    /**
     * Validates the tapped network, then joins it and configures the device; the outcome reaches
     * connectListener unless the type-switch dialog takes over.
     */
    private void connectWifi(final ScanResult scanResult) {
        // Two checks in order: the SSID must match the selected type, and the network must be
        // open, since no password is ever supplied to connectTo.
        if (!matchesSsid(deviceType, scanResult.SSID)) {
            showToast(String.format(getString(R.string.selectBraneniaWifiOnly), getString(deviceType.getSsid())));
        } else if (!WifiObservables.isOpenNetwork(scanResult)) {
            showToast(getString(R.string.selectOpenWifiOnly));
        } else {
            // Recorded before the join starts, so the static field holds this SSID even if the
            // join fails.
            AutoConnectActivity.connectedSsid = scanResult.SSID;
            // Created when the attempt starts; each callback then calls setAtTime with the end
            // time before reporting, so the event carries both moments.
            GAEventTime eventTime = new GAEventTime(new Date());
            connectListener = new ResponseCallback<Void>() {
                @Override
                public void onFailure(int code, String msg) {
                    // Analytics errors are caught so they cannot keep handleConnectFailure from
                    // running.
                    try {
                        eventTime.setAtTime(new Date());
                        trackGaEvent(originDevice == null ? deviceType.getType().toString() : originDevice.getDeviceType(), originDevice, code, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AppLogger.log(msg);
                    handleConnectFailure();
                }

                @Override
                public void onSuccess(Void response) {
                    // When an upgrade prompt has taken over, success does not open the naming
                    // screen here.
                    if (!autoConnected) {
                        try {
                            eventTime.setAtTime(new Date());
                            GAEvent gaEvent = new GAEvent(GACategory.CONNECT_DEVICE_WIFI,
                                    GAAction.SUCCESS, eventTime, originDevice == null ? deviceType.getType().toString() :
                                    originDevice.getDeviceType());
                            onGaEvent(gaEvent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        openNameDevice();
                        showToast(getString(R.string.connectBraneniaWifiSucceed));
                    }
                }
            };

            // Each operator in order: connectTo joins the network; a 30 s timeout fails the chain
            // if the join emits nothing; after a successful join the LAN client is rebuilt and the
            // device queried; then the branch below picks type switch, upgrade or configuration.
            // subscribeOn(Schedulers.newThread()) further down moves the subscription, and so this
            // doOnSubscribe, off the UI thread.
            WifiObservables.connectTo(this, scanResult)
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Posted to the UI thread because doOnSubscribe runs on the new thread
                            // chosen by subscribeOn.
                            BraneniaWifiListActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialogWithCancel(R.string.loading, false);
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .timeout(30 * 1000, TimeUnit.MILLISECONDS)
                    .concatMap(new Func1<Void, Observable<OriginDevice>>() {
                        @Override
                        public Observable<OriginDevice> call(Void aVoid) {
                            // Runs only after the join succeeds and before the device is queried.
                            LanClient.getInstance().rebuildClient();
                            // Operator order sets the budget: delaySubscription waits 2 s first,
                            // then one 10 s timeout covers all attempts together, up to four (one
                            // plus three retries).
                            return LanGateway.getInstance().getDeviceSystem().retry(3)
                                    .timeout(10 * 1000, TimeUnit.MILLISECONDS)
                                    .delaySubscription(2 * 1000, TimeUnit.MILLISECONDS);
                        }
                    }).concatMap(new Func1<OriginDevice, Observable<Void>>() {
                @Override
                public Observable<Void> call(final OriginDevice originDevice) {
                    // The hardware type the device reports is mapped to a DeviceModel and checked
                    // against the models of the type the user picked.
                    DeviceModel deviceModel = DeviceModel.find(originDevice.system.hardware.type);
                    // The device belongs to another type than the selected one: offer to switch to it
                    if (!deviceType.getModels().contains(deviceModel)) {
                        // The switch dialog's confirm listener runs later, outside this stream;
                        // the decline listener does nothing, and the stream below completes empty
                        // so the loading dialog is dismissed either way.
                        final DeviceType type = DeviceType.find(originDevice.getDeviceType());
                        showSwitchTypeDialog(type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the shared deviceType is replaced and the same
                                // upgrade-or-configure choice is made as in the matching branch.
                                // This configKey subscription is separate from the outer chain, so
                                // its callbacks repeat connectListener's analytics, failure and
                                // success handling.
                                deviceType = type;
                                deviceType.setType(deviceModel);
                                // needsUpgrade is given the phone's LAN address held in
                                // AutoConnectActivity.phoneLanIp.
                                if (needsUpgrade(originDevice, AutoConnectActivity.phoneLanIp)) {
                                    autoConnected = true;
                                    AutoConnectActivity.pendingDevice = originDevice;
                                    promptFirmwareUpdate(originDevice, deviceType, null);
                                } else {
                                    BraneniaWifiListActivity.this.originDevice = originDevice;
                                    AutoConnectActivity.connectedDevice = BraneniaWifiListActivity.this.originDevice;
                                    fetchTrace(BraneniaWifiListActivity.this.originDevice);
                                    // getServerUrl's result is passed as the third configKey
                                    // argument, alongside the user id, key, port, second host and
                                    // second port.
                                    final String serverUrl = getServerUrl(originDevice);
                                    // Here timeout comes before retry, so each of up to four
                                    // attempts gets its own 10 s, unlike the device query above
                                    // where one timeout spans all retries.
                                    LanGateway.getInstance().configKey(AccountManager.getInstance().getUserId(),
                                            AccountManager.getInstance().getKey(), serverUrl,
                                            AccountManager.getInstance().getPort(), AccountManager.getInstance().getSecondHost(),
                                            AccountManager.getInstance().getSecondPort())
                                            .timeout(10 * 1000, TimeUnit.MILLISECONDS)
                                            .retry(3).compose(RxSchedulers
                                            .<Void>executorToMain())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseCallback<Void>() {
                                                @Override
                                                public void onFailure(int code, String msg) {
                                                    try {
                                                        eventTime.setAtTime(new Date());
                                                        trackGaEvent(BraneniaWifiListActivity.this.originDevice == null ? deviceType.getType().toString() : BraneniaWifiListActivity.this.originDevice.getDeviceType(),
                                                                BraneniaWifiListActivity.this.originDevice, code, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    AppLogger.log(msg);
                                                    handleConnectFailure();
                                                }

                                                @Override
                                                public void onSuccess(Void response) {
                                                    try {
                                                        eventTime.setAtTime(new Date());
                                                        GAEvent gaEvent = new GAEvent(GACategory.CONNECT_DEVICE_WIFI,
                                                                GAAction.SUCCESS, eventTime, BraneniaWifiListActivity.this.originDevice == null ? deviceType.getType().toString() :
                                                                BraneniaWifiListActivity.this.originDevice.getDeviceType());
                                                        onGaEvent(gaEvent);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    openNameDevice();
                                                    showToast(getString(R.string.connectBraneniaWifiSucceed));
                                                }
                                            });
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        // Both the dialog path and the upgrade path return Observable.empty(). Only
                        // the config path hands the configKey stream to connectListener.
                        return Observable.empty();


                    } else {
                        // Records the exact model on the shared type object; openNameDevice later
                        // passes this object to NameDeviceActivity.
                        deviceType.setType(deviceModel);

                        if (needsUpgrade(originDevice, AutoConnectActivity.phoneLanIp)) {
                            autoConnected = true;
                            AutoConnectActivity.pendingDevice = originDevice;
                            promptFirmwareUpdate(originDevice, deviceType, null);
                            return Observable.empty();
                        } else {
                            AppLogger.log();
                            BraneniaWifiListActivity.this.originDevice = originDevice;
                            AutoConnectActivity.connectedDevice = BraneniaWifiListActivity.this.originDevice;
                            fetchTrace(BraneniaWifiListActivity.this.originDevice);
                            final String serverUrl = getServerUrl(originDevice);
                            // Per-attempt 10 s timeout with up to three retries; the error or
                            // completion of this stream is what connectListener receives.
                            return LanGateway.getInstance().configKey(AccountManager.getInstance().getUserId(),
                                    AccountManager.getInstance().getKey(), serverUrl,
                                    AccountManager.getInstance().getPort(), AccountManager.getInstance().getSecondHost(),
                                    AccountManager.getInstance().getSecondPort())
                                    .timeout(10 * 1000, TimeUnit.MILLISECONDS)
                                    .retry(3);
                        }
                    }

                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action0() {
                        // Runs on completion or error, including the empty completions of the
                        // switch and upgrade branches, so the loading dialog set up in
                        // doOnSubscribe always closes.
                        @Override
                        public void call() {
                            dismissDialog();
                        }
                    })
                    .compose(this.<Void>bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(connectListener);
        }
    }

    // Reads the device again after the user joined its Wi-Fi by hand
    private void configureDeviceAfterManualJoin() {
        // No join step here: the user has already joined, so the flow starts straight from the
        // device query.
        showLoadingDialog(false);
        final GAEventTime eventTime = new GAEventTime(new Date());
        // With retry(3), then delaySubscription, then timeout, the 10 s timeout also covers the 2
        // s wait, leaving about 8 s for up to four query attempts.
        LanGateway.getInstance().getDeviceSystem().retry(3)
                .delaySubscription(2 * 1000, TimeUnit.MILLISECONDS)
                .timeout(10 * 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .concatMap(new Func1<OriginDevice, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final OriginDevice originDevice) {
                        DeviceModel deviceModel = DeviceModel.find(originDevice.system.hardware.type);
                        // The device belongs to another type than the selected one: offer to switch to it
                        if (!deviceType.getModels().contains(deviceModel)) {
                            final DeviceType type = DeviceType.find(originDevice.getDeviceType());
                            showSwitchTypeDialog(type, (dialogInterface, i) -> {
                                deviceType = type;
                                deviceType.setType(deviceModel);

                                if (needsUpgrade(originDevice, AutoConnectActivity.phoneLanIp)) {
                                    autoConnected = true;
                                    AutoConnectActivity.pendingDevice = originDevice;
                                    promptFirmwareUpdate(originDevice, deviceType, null);
                                } else {
                                    BraneniaWifiListActivity.this.originDevice = originDevice;
                                    AutoConnectActivity.connectedDevice = BraneniaWifiListActivity.this.originDevice;
                                    fetchTrace(BraneniaWifiListActivity.this.originDevice);
                                    final String serverUrl = getServerUrl(originDevice);
                                    LanGateway.getInstance().configKey(AccountManager.getInstance().getUserId(),
                                            AccountManager.getInstance().getKey(), serverUrl,
                                            AccountManager.getInstance().getPort(), AccountManager.getInstance().getSecondHost(),
                                            AccountManager.getInstance().getSecondPort())
                                            .timeout(10 * 1000, TimeUnit.MILLISECONDS)
                                            .retry(3).compose(RxSchedulers
                                            .<Void>executorToMain())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new ResponseCallback<Void>() {
                                                @Override
                                                public void onFailure(int code, String msg) {
                                                    // This inner subscription has no doOnTerminate, so
                                                    // both callbacks close the loading dialog
                                                    // themselves; unlike connectWifi's copy, analytics
                                                    // errors here are not caught and would stop
                                                    // handleConnectFailure or openNameDevice.
                                                    BraneniaWifiListActivity.this.dismissDialog();
                                                    eventTime.setAtTime(new Date());
                                                    trackGaEvent(BraneniaWifiListActivity.this.originDevice == null ? deviceType.getType().toString() : BraneniaWifiListActivity.this.originDevice.getDeviceType(),
                                                            BraneniaWifiListActivity.this.originDevice, code, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                                                    AppLogger.log(msg);
                                                    handleConnectFailure();
                                                }

                                                @Override
                                                public void onSuccess(Void response) {
                                                    BraneniaWifiListActivity.this.dismissDialog();
                                                    eventTime.setAtTime(new Date());
                                                    GAEvent gaEvent = new GAEvent(GACategory.CONNECT_DEVICE_WIFI,
                                                            GAAction.SUCCESS, eventTime, BraneniaWifiListActivity.this.originDevice == null ? deviceType.getType().toString() :
                                                            BraneniaWifiListActivity.this.originDevice.getDeviceType());
                                                    onGaEvent(gaEvent);
                                                    openNameDevice();
                                                    showToast(getString(R.string.connectBraneniaWifiSucceed));
                                                }
                                            });
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            return Observable.empty();

                        } else {
                            deviceType.setType(deviceModel);
                            if (needsUpgrade(originDevice, AutoConnectActivity.phoneLanIp)) {
                                autoConnected = true;
                                AutoConnectActivity.pendingDevice = originDevice;
                                promptFirmwareUpdate(originDevice, deviceType, null);
                                return Observable.empty();
                            } else {
                                AppLogger.log();
                                // In this flow the LAN client is rebuilt after the device query
                                // and only on the direct-configure branch, whereas connectWifi
                                // rebuilds it before querying.
                                LanClient.getInstance().rebuildClient();
                                BraneniaWifiListActivity.this.originDevice = originDevice;
                                AutoConnectActivity.connectedDevice = BraneniaWifiListActivity.this.originDevice;
                                fetchTrace(originDevice);
                                final String serverUrl = getServerUrl(originDevice);
                                return LanGateway.getInstance().configKey(AccountManager.getInstance().getUserId(),
                                        AccountManager.getInstance().getKey(), serverUrl,
                                        AccountManager.getInstance().getPort(), AccountManager.getInstance().getSecondHost(),
                                        AccountManager.getInstance().getSecondPort())
                                        .timeout(10 * 1000, TimeUnit.MILLISECONDS)
                                        .retry(3).subscribeOn(Schedulers.newThread());
                            }
                        }

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        dismissDialog();
                    }
                })
                .compose(this.<Void>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onFailure(int code, String msg) {
                BraneniaWifiListActivity.this.dismissDialog();
                eventTime.setAtTime(new Date());
                trackGaEvent(BraneniaWifiListActivity.this.originDevice == null ? deviceType.getType().toString() : BraneniaWifiListActivity.this.originDevice.getDeviceType(),
                        BraneniaWifiListActivity.this.originDevice, code, msg, eventTime, GACategory.CONNECT_DEVICE_WIFI, GAAction.FAIL);
                AppLogger.log(msg);
                handleConnectFailure();
            }

            @Override
            public void onSuccess(Void response) {
                BraneniaWifiListActivity.this.dismissDialog();
                eventTime.setAtTime(new Date());
                GAEvent gaEvent = new GAEvent(GACategory.CONNECT_DEVICE_WIFI,
                        GAAction.SUCCESS, eventTime, BraneniaWifiListActivity.this.originDevice == null ? deviceType.getType().toString() :
                        BraneniaWifiListActivity.this.originDevice.getDeviceType());
                onGaEvent(gaEvent);
                openNameDevice();
                showToast(getString(R.string.connectBraneniaWifiSucceed));
            }
        });
    }

    /**
     * Closes the earlier add-device steps still in the activity stack, then opens naming with the
     * possibly switched deviceType; this activity itself stays open.
     */
    private void openNameDevice() {
        ActivityStack.getInstance().finishActivityByClass(AddStep1Activity.class);
        ActivityStack.getInstance().finishActivityByClass(AddStep2Activity.class);
        ActivityStack.getInstance().finishActivityByClass(AddStep3Activity.class);
        Intent intent = new Intent(BraneniaWifiListActivity.this, NameDeviceActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
    }

    /**
     * Double quotes are stripped from the current SSID before it is matched against the selected
     * type.
     */
    private boolean isStillOnDeviceWifi() {
        String ssid = WifiObservables.getCurrentSsid(this).replaceAll("\"", "");
        return matchesDeviceSsid(deviceType, ssid);

    }

    // Still on the device's Wi-Fi: show the error page, else let the user join it by hand
    private void handleConnectFailure() {
        if (isStillOnDeviceWifi()) {
            openConnectError();
            return;
        } else {
            openManualConnect();
        }
    }

    /**
     * The flag is set before starting, and request code 1000 is what onActivityResult matches.
     */
    private void openManualConnect() {
        awaitingManualConnect = true;
        Intent intent = new Intent(this, ManualConnectWifiActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; the flag is cleared only after an OK result, so a
        // cancelled result leaves it set and a later OK with code 1000 still triggers
        // configuration.
        if (awaitingManualConnect && requestCode == 1000 && resultCode == RESULT_OK) {
            configureDeviceAfterManualJoin();
            awaitingManualConnect = false;
        }
    }

    /**
     * Reached from handleConnectFailure when the phone is still joined to the device's Wi-Fi.
     */
    private void openConnectError() {
        Intent intent = new Intent(this, ConnectErrorActivity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", deviceType);
        startActivity(intent);
    }
}
