/*
 * Drives the device screen. It loads devices from DeviceManager, toggles a device and reports back
 * through View2, and checks cached firmware updates against online devices. Each Rx subscription
 * goes into the inherited subscriptions collection, and attach must run first because it sets
 * deviceManager and listens on RxBus for BooleanEvent. Results come back on the main thread before
 * the view is touched.
 */
package com.branenia.branenia.ui.main.device;

import android.content.Context;
import android.content.Intent;

import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.data.update.UpdateRepository;
import com.branenia.enums.DeviceModel;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.event.BooleanEvent;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.remote.RUpdateConfig;
import com.mivira.framework.base.rx.RxBus;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.NetworkUtils;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DevicePresenter extends DeviceContract.Presenter {

    private DeviceManager deviceManager;
    /**
     * Set true when a refresh starts and false when it ends; the code here only writes it.
     */
    private boolean firstLoad = true;
    private Subscription listSubscription;
    /**
     * Guards against overlapping firmware checks. Only a failure clears it, so after one completed
     * check later calls are skipped.
     */
    private boolean checkingUpdate;

    @Override
    public void attach(Context context, DeviceContract.View2 view) {
        super.attach(context, view);
        deviceManager = DeviceManager.getInstance();

        Subscription subscription = RxBus.getInstance().toObservable(BooleanEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // A true BooleanEvent asks the view to hide the firmware notice (type 1).
                    if (event.data)
                        this.view.onSnackDismiss(1);
                });
        subscriptions.add(subscription);
    }

    @Override
    public void loadDevices() {
        // The spinner is cleared in both the success and failure callbacks.
        view.setRefreshing(true);

        listSubscription = deviceManager
                .getAllDevices()
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<List<OriginDevice>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        AppLogger.trace();
                        view.showToast(message);
                        view.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(final List<OriginDevice> devices) {
                        AppLogger.trace();
                        view.setRefreshing(false);

                        // An empty result shows the empty layout and skips the firmware check; a
                        // non-empty one triggers the check before the list is shown.
                        if (devices.size() == 0) {
                            view.showEmptyList();
                        } else {
                            checkFirmwareUpdate();
                            view.showDevices(devices);
                        }
                    }
                });

        subscriptions.add(listSubscription);
    }

    @Override
    public void refreshDevices() {
        firstLoad = true;
        // The success handler only stops the spinner and resets firstLoad; it does not push the
        // new list to the view.
        Subscription subscription = DeviceManager.getInstance()
                .refreshAllDevices()
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<List<OriginDevice>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        view.showToast(message);
                        view.setRefreshing(false);
                        firstLoad = false;
                    }

                    @Override
                    public void onSuccess(final List<OriginDevice> devices) {
                        view.setRefreshing(false);
                        firstLoad = false;
                        AppLogger.trace();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void toggleDevice(OriginDevice detail, int position) {
        // Offline devices are never toggled; the user gets the disabled-device dialog instead.
        if (detail.isOnline()) {
            view.startItemLoading(position);
            // Blocks further taps on this position until the request ends.
            view.setItemOperable(position, false);

            // The event is created before the request so that stopTimingTask on success can
            // measure the toggle's response time.
            final GAEvent event = new GAEvent(GACategory.RESPONSE_TIME_DEVICE,
                    DeviceModel.find(detail.getDeviceType()));

            Subscription subscription = DeviceManager.getInstance()
                    .setToggle(detail.getUuid(), !DeviceUtils.isPoweredOn(detail), 0)
                    .compose(RxSchedulers.executorToMain())
                    .doOnTerminate(() -> {
                        view.stopItemLoading(position);
                        view.setItemOperable(position, true);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<Void>() {
                        @Override
                        public void onFailure(int code, String message) {
                            AppLogger.trace();
                            view.showToast(message);
                        }

                        @Override
                        public void onSuccess(Void success) {
                            view.onToggleDone();
                            event.stopTimingTask();
                            view.trackEvent(event);
                            view.refreshList();
                        }
                    });

            subscriptions.add(subscription);
        } else {
            view.showDeviceDisabledDialog();
        }
    }

    @Override
    protected void checkFirmwareUpdate() {
        // Checks only when connected and no check is already running.
        if (!checkingUpdate && NetworkUtils.isConnected()) {
            checkingUpdate = true;
            Observable<List<RUpdateConfig>> source2 = UpdateRepository.getInstance().getCachedUpdates()
                    .compose(RxSchedulers.executorToMain());
            // emits true when any online device has a matching firmware update
            Subscription subscription = deviceManager.getAllDevices()
                    .subscribeOn(RxSchedulers.executorScheduler())
                    .takeFirst(s -> s != null && s.size() > 0)
                    .zipWith(source2, (devices, updates) -> {
                        for (OriginDevice device : devices) {
                            // Offline devices are skipped, and the first online device with any
                            // matching update returns true.
                            if (!device.isOnline()) continue;

                            for (RUpdateConfig update : updates) {
                                if (DeviceUtils.isUpdateAvailable(device, update))
                                    return true;
                            }
                        }
                        return false;
                    })
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseCallback<Boolean>() {
                        @Override
                        public void onFailure(int error, String msg) {
                            checkingUpdate = false;
                        }

                        @Override
                        public void onSuccess(Boolean available) {
                            if (available) {
                                view.showFirmwareAlert();
                            }
                        }
                    });

            subscriptions.add(subscription);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
