/*
 * Declares the contract between the device list screen and its presenter. Presenter loads,
 * refreshes and toggles devices and checks for firmware updates. View2 exposes the list, per-item
 * state, dialogs, the top notice bar and analytics that the presenter drives. The int argument of
 * the item methods is the adapter position of the device.
 */
package com.branenia.branenia.ui.main.device;

import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.model.protocol.OriginDevice;
import com.mivira.framework.base.BasePresenter;
import com.mivira.framework.base.BaseView;

import java.util.List;

interface DeviceContract {
    abstract class Presenter extends BasePresenter<View2> {
        public abstract void loadDevices();

        public abstract void toggleDevice(OriginDevice originDevice, int i);

        protected abstract void checkFirmwareUpdate();

        public abstract void refreshDevices();
    }

    interface View2 extends BaseView {
        void showFirmwareAlert();

        void stopItemLoading(int i);

        void refreshList();

        void startItemLoading(int i);

        void showDeviceDisabledDialog();

        void onToggleDone();

        void setRefreshing(boolean refresh);

        void showDevices(List<OriginDevice> deviceList);

        void showEmptyList();

        void setItemOperable(int position, boolean can);

        void onSnackDismiss(int snackType);

        void trackEvent(GAEvent event);
    }
}
