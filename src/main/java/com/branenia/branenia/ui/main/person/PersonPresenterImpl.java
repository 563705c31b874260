/*
 * Works out whether any device has a firmware update and runs logout, telling the view through
 * showNewBadge and onLogoutSuccess. Both streams go into the inherited subscriptions collection so
 * they end with the presenter.
 */
package com.branenia.branenia.ui.main.person;

import com.branenia.data.account.AccountManager;
import com.branenia.data.device.sync.DeviceUtils;
import com.branenia.data.devices.DeviceManager;
import com.branenia.data.update.UpdateRepository;
import com.branenia.branenia.ResponseCallback;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.remote.RUpdateConfig;
import com.mivira.framework.base.rx.RxSchedulers;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PersonPresenterImpl extends PersonContract.Presenter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkFirmwareUpdates() {

        // combineLatest waits for both sources, then recomputes on every new device list or update
        // list. The result is true at the first device and config pair that DeviceUtils accepts,
        // and false when either list is empty or nothing matches.
        Subscription subscription = Observable.combineLatest(DeviceManager.getInstance().getAllDevices().subscribeOn(RxSchedulers.executorScheduler()), UpdateRepository.getInstance().getCachedUpdates().subscribeOn(RxSchedulers.executorScheduler()), (devices, updates) -> {
            for (OriginDevice device : devices) {
                for (RUpdateConfig config : updates) {
                    if (DeviceUtils.isUpdateAvailable(device, config)) {
                        return true;
                    }
                }
            }

            return false;
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(hasUpdate -> view.showNewBadge(hasUpdate));

        // Stored so the stream is cancelled together with the presenter's other subscriptions.
        subscriptions.add(subscription);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logout() {
        // The server logout result is ignored; local data is cleared and the view notified right
        // away without waiting for it.
        Subscription subscription = AccountManager.getInstance().logoutRemote().compose(RxSchedulers.executorToMain()).subscribe(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });

        subscriptions.add(subscription);

        //Removes local data
        AccountManager.getInstance().logout();

        //User has logged out
        view.onLogoutSuccess();
    }
}
